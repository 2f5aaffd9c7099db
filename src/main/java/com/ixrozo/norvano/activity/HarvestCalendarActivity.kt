/*
 * Shows the bookings for one selected date in a list, with a sliding filters panel, a full-screen
 * live search and barcode scanning that each lead to other screens. The filter and date state
 * lives in filterState, exposed as bookingsSource; changing the date or filters mutates it, and
 * the list fragment is then asked to reload. The Add menu installs a liveSearchHandler and then
 * shows the search fragment; onResultSelected runs that handler once and closes the search.
 * Barcode scans pass through register, which closes the barcodeEnabled gate until the lookup
 * succeeds or its error dialog calls back. Each network callback holds the activity only weakly
 * and drops its result once the activity is gone or finishing.
 */
package com.ixrozo.norvano.activity

import app.main.TabHostActivity
import app.ui.binding.DetailScreenBinding
import network.RequestHandle
import app.model2.Booking
import app.model2.ContentSource
import app.model2.ExtractionDetailsProcess2
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FilterState
import app.model2.Operation2
import app.model2.VineyardBlock
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BarcodeResultHandler
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.ToolbarAction
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.addMenuItemForType
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.animateFade
import com.ixrozo.norvano.fadeTo
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.fragments.BookingsListFiltersFragment
import com.ixrozo.norvano.fragments.BookingsSummaryListFragment
import app.permission.CameraPermission
import app.data.ErrorDialogs
import app.data.FeatureFlags
import app.features.ServerFeatures
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

/**
 * binding, progressBar and bottomTextView are used here as members but are not declared in this
 * class.
 */
class HarvestCalendarActivity : BaseCalendarActivity()
	,BookingsSummaryListFragment.OnInteractionListener
	,BookingsListFiltersFragment.OnListFragmentInteractionListener
	,Navigator
	,BarcodeResultHandler.Listener
{

	private lateinit var listFragment: BookingsSummaryListFragment
	private lateinit var fragmentContainer: ViewGroup
	private lateinit var barcodeButton: FloatingActionButton
	// Set by one of the two search actions in the Add menu. While it is null, onResultSelected
	// falls through to the interface default; hideQuickSearch clears it, so a handler serves only
	// one picked result.
	private var liveSearchHandler: ((r: ExtractionDetailsProcess2) -> Unit)? = null
	// A scan gate. register closes it when it forwards a scan, and it reopens only on a lookup's
	// success path, in an error dialog's callback or on confirming showMessage. Scans that arrive
	// in between are dropped.
	private var barcodeEnabled = true

	// The latest barcode request. Each new scan cancels the previous request before starting its
	// own, and onDestroy cancels whatever is still pending.
	private var barcodeLookup: RequestHandle? = null

	// Loaded from saved filters when the activity is constructed. It is a val, so later changes go
	// through copyFiltersFrom and selectedDate rather than replacing the object.
	private val filterState = FilterState.loadSaved()

	private val barcodeScanner = BarcodeResultHandler()

	companion object {
		fun createIntent(context: Context): Intent {
			return Intent(context, HarvestCalendarActivity::class.java)
		}
	}

	// Always true, so back and up finish the screen once no panel is left to dismiss.
	fun canClose() = true

	// Back first closes the quick search or the filters panel; the screen finishes only when
	// neither is open.
	override fun onBackPressed() {
		if (dismissOpenPanels()) return

		if (canClose()) {
			finishScreen()
		}
	}

	// Follows the same order as back, but returns false in every branch; closing is done through
	// finishScreen.
	override fun onSupportNavigateUp(): Boolean {
		if (dismissOpenPanels()) return false

		if (canClose()) {
			finishScreen()
		}
		return false
	}

	override fun getContainer(): ViewGroup = fragmentContainer

	override val bookingsSource get() = filterState

	// Null when no filters panel is attached, or when the fragment under that tag is of another
	// type.
	override fun getFragment() = supportFragmentManager.findFragmentByTag("filtersFragment") as? BookingsListFiltersFragment

	// -----------------------------------------------------------------------------------------------------------------
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The toolbar must be the action bar before updateTitle reads supportActionBar.
		setSupportActionBar(binding.toolbar)

		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		updateTitle()

		// Must run before barcodeButton is configured below and before getContainer is called.
		bindViews()

		// The initial state shows the indeterminate progress with an empty count, set without
		// animation because the views are new.
		progressBar.isIndeterminate = true
		bottomTextView.text = null
		animateSearchIcons(true, animate = false)

		// The date resets to now on every creation, including recreation, since it is not restored
		// from savedInstanceState.
		bookingsSource.selectedDate = Date()

		// Reattach fragments
		val existingFragment = supportFragmentManager.findFragmentByTag("bookingsListFragment") as? BookingsSummaryListFragment
		// After recreation the fragment manager restores the list fragment under its tag; adding
		// another one would put two lists in the container, so the restored one is reused.
		if (existingFragment == null) {
			listFragment = BookingsSummaryListFragment.newInstance()
			supportFragmentManager.beginTransaction()
				.add(R.id.bookingsSummaryListFragmentContainer, listFragment, "bookingsListFragment")
				.commit()
		}
		else {
			listFragment = existingFragment
		}

		barcodeButton.setImageResource(R.drawable.barcode)
		barcodeButton.setGoneWhen(!FeatureFlags.isCameraOrExtra())
		barcodeButton.setOnClickListener { onBarcodeButtonClicked(it) }
	}

	fun updateTitle() {
		supportActionBar?.setTitle(getLocalizedString(2131952146))
	}

	fun bindViews() {
		val binding: DetailScreenBinding = binding
		fragmentContainer = binding.listContainer
		barcodeButton = binding.fab
	}

	// With default filters the Filters item gets an explicit icon, otherwise its standard look.
	// refreshAfterChange calls invalidateOptionsMenu, so this choice follows each filter change.
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		if (bookingsSource.isDefault()) {
			val filters = ToolbarAction.Filters
			menu.addMenuItemWithIcon(filters.textResId, filters.descriptionResId, 2131165574)
		}
		else {
			menu.addMenuItemForType(ToolbarAction.Filters)
		}

		menu.addMenuItemForType(ToolbarAction.Add)

		return true
	}

	// Items are matched by textResId, the same value passed as the item text for Filters in
	// onCreateOptionsMenu.
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			ToolbarAction.Add.textResId -> {
				showAddMenu()
				return true
			}
			ToolbarAction.Filters.textResId -> {
				toggleFilters()
				return true
			}
		}

		return super.onOptionsItemSelected(item)
	}

	//region hooks

	override fun onResume() {
		super.onResume()

		// Both listeners are registered here and removed in onPause, so scan and app callbacks
		// arrive only while the screen is resumed.
		barcodeScanner.setListener(this)


		App.addListener(this)

		// Reloads on every resume, including the first one, which also picks up changes made on
		// screens opened from here.
		listFragment.loadBookings(false)
	}

	override fun onPause() {
		barcodeScanner.clearListener()

		super.onPause()

		App.removeListener(this)
	}

	override fun onDestroy() {
		// Only barcode lookups are stored; the other requests rely on their weak reference and
		// isFinishing check instead.
		barcodeLookup?.cancel()

		super.onDestroy()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only resultCode 100 is handled. Both receival and booking results carry KEY_BLOCK_ID;
		// missing data returns early, and a missing extra yields -1, which is ignored.
		if (resultCode == 100) {
			when (requestCode) {
				NewFruitReceivalActivity.requestCode -> {
					val blockId = data?.getIntExtra("KEY_BLOCK_ID", -1) ?: return
					if (blockId == -1) return
					openBlock(blockId)
				}

				BookingsActivity.requestCode -> {
					val blockId = data?.getIntExtra("KEY_BLOCK_ID", -1) ?: return
					if (blockId == -1) return
					openBlock(blockId)
				}

			}
		}
	}

	private fun openBlock(blockId: Int) {
		// The weak reference keeps the pending request from holding the activity alive.
		val weakActivity = WeakReference(this@HarvestCalendarActivity)

		showFadingOverlay(ApiClient.getBlockTab(blockId, VineyardBlock.Section.Received) { block, error ->
			val activity = weakActivity.get() ?: return@getBlockTab

			if (activity.isFinishing) {
				return@getBlockTab
			}

			// A null block shows the error dialog, even if the error itself is null.
			if (block == null) {
				ErrorDialogs.showError(activity, error)
				return@getBlockTab
			}

			activity.startActivity(BlockActivity.getIntent(activity, block, BlockActivity.Tab.Received))
		})
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		when {
			// CameraPermission decides from the grant results whether the scanner may open.
			CameraPermission.matchesRequestCode(requestCode) -> {
				if (CameraPermission.onActivityPermissionsResult(this, requestCode, permissions, grantResults, getLocalizedString(2131952032))) {
					startBarcodeScanner()
				}
			}
		}
	}
	//endregion

	//region filters panel

	private fun toggleFilters() {
		// The tag lookup is the only record of whether the panel is open; no separate flag is
		// kept.
		if (supportFragmentManager.findFragmentByTag("filtersFragment") == null) {
			showFiltersFragment()
		}
		else {
			hideFiltersFragment()
		}
	}

	private fun showFiltersFragment() {
		// Guards against adding a second panel when this is called while one is already attached.
		if (supportFragmentManager.findFragmentByTag("filtersFragment") != null) {
			return
		}

		val fragment = BookingsListFiltersFragment.newInstance(bookingsSource)

		supportFragmentManager.beginTransaction().apply{
			setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
			add(R.id.filtersFragmentContainer, fragment, "filtersFragment")
		}.commit()
	}

	private fun hideFiltersFragment() {
		// Uses the same animations as showing; does nothing when no panel is attached.
		val fragment = supportFragmentManager.findFragmentByTag("filtersFragment") ?: return

		supportFragmentManager.beginTransaction().apply {
			setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
			remove(fragment)
		}.commit()
	}
	//endregion

	//region events
	override fun onDateSelected(date: Date) {
		bookingsSource.selectedDate = date

		// Switches to the progress state until onBookingsCountChanged reports the new count.
		listFragment.loadBookings(true)

		animateSearchIcons(true, animate = true)
	}

	override fun onBookingsCountChanged(count: Int) {
		// A count of 0 clears the text. A count of 3 passes 3 both as the plural quantity and as
		// the format argument; the progress then fades out and the text fades in.
		bottomTextView.text = if (count > 0) getLocalizedQuantityString(2131820549, count, count) else null

		animateSearchIcons(false, animate = true)
	}
	//endregion

	//region options menu handlers

	private fun showAddMenu() {
		// The two search actions are always offered; fruit processing is added only when the
		// server session supports planned extraction.
		val options = mutableListOf(
			Pair(getLocalizedString(2131952156)) {setQuickSearchReceivalHandler()},
			Pair(getLocalizedString(2131952153)) {setLiveSearchHandler()}
		)

		if (SessionManager.supports(ServerFeatures.FeatureKey.PLANNED_EXTRACTION)) {
			options.add(Pair(getLocalizedString(2131952155)) {openFruitProcessing()})
		}

		DialogHelper.actionSheet(this, getLocalizedString(2131952703), actions = options).show()
	}

	private fun refreshAfterChange() {
		// Rebuilding the menu updates the Filters icon for isDefault. The panel is then closed
		// after the reload starts.
		invalidateOptionsMenu()
		animateSearchIcons(true, animate = true)
		listFragment.loadBookings(false)
		hideFiltersFragment()
	}

	override fun onUp() {
		hideFiltersFragment()
	}

	override fun onResetFilters() {
		// Clears the filters both in memory and in the saved preferences (null), then confirms
		// with an info dialog.
		bookingsSource.copyFiltersFrom(FilterState.createEmpty())

		PrefsStore.setBookingsFilters(PrefsStore.getPreferences(this) , null)

		refreshAfterChange()

		DialogHelper.infoDialog(this, getLocalizedString(2131951914), getLocalizedString(2131952199)).show()
	}

	override fun onRememberChanged(apply: Boolean) {
		// apply filter state
		getFragment()?.filterModel?.let {
			bookingsSource.copyFiltersFrom(it)
		}

		// persist
		if (apply) {
			PrefsStore.setBookingsFilters(PrefsStore.getPreferences(this), bookingsSource.toJson())
		}

		refreshAfterChange()
	}
	//endregion

	//region search handling for receivals and processing

	private fun setQuickSearchReceivalHandler() {
		// The handler is installed after the fragment is added; results arrive only once the user
		// picks one. Modes other than Normal, Bin or Unknown drop the pick, but the search still
		// closes.
		showQuickSearchFragment()

		liveSearchHandler = { result: ExtractionDetailsProcess2 ->
			when (fruitMode) {
				Operation2.OperationMode.NormalMode,
				Operation2.OperationMode.BinMode -> openReceival(result.id(), fruitMode)

				Operation2.OperationMode.Unknown -> start(result)

				else -> {}
			}
		}
	}

	private fun start(result: ExtractionDetailsProcess2) {
		// The result returns under NewFruitReceivalActivity.requestCode and may open the chosen
		// block.
		startActivityForResult(
			NewFruitReceivalActivity.createIntent(this, result.id(), result.name(), fruitMode.value),
			NewFruitReceivalActivity.requestCode
		)
	}

	//region processing

	private fun setLiveSearchHandler() {
		// The picked result's id is used as the block id for a booking on the selected date.
		showQuickSearchFragment()

		liveSearchHandler = { result: ExtractionDetailsProcess2 ->
			openBlockOnDate(result.id())
		}
	}

	private fun openFruitProcessing() {
		val weakActivity = WeakReference(this)

		showFadingOverlay(ApiClient.startExtraction { categories, error ->
			val activity = weakActivity.get() ?: return@startExtraction

			if (activity.isFinishing) {
				return@startExtraction
			}

			if (categories == null || error != null) {
				ErrorDialogs.showError(activity, error)
				return@startExtraction
			}

			// An empty parcels list shows an info dialog instead of opening the processing screen.
			if (categories.parcels.isEmpty()) {
				DialogHelper.infoDialog(activity, getLocalizedString(2131952062), getLocalizedString(2131952145)).show()
				return@startExtraction
			}

			activity.startActivityForResult(
				NewFruitProcessActivity.createIntent(activity, categories, true),
				NewFruitProcessActivity.REQUEST_CODE
			)
		})
	}

	private fun openBlockOnDate(blockId: Int) {
		val weakActivity = WeakReference(this)

		// Bookings are looked up at 9:00 on the selected day
		val toDate = bookingsSource.selectedDate
		// For example, a selected time of 14:37:12.500 becomes 09:00:00.000 on the same day, in
		// the device's default time zone.
		val c = Calendar.getInstance()
		c.time = toDate
		c.set(Calendar.HOUR_OF_DAY, 9)
		c.set(Calendar.MINUTE, 0)
		c.set(Calendar.SECOND, 0)
		c.set(Calendar.MILLISECOND, 0)
		val selectedDate = c.time

		showFadingOverlay(ApiClient.startBooking(blockId, selectedDate) { block, error ->
			val activity = weakActivity.get() ?: return@startBooking

			if (activity.isFinishing) {
				return@startBooking
			}

			if (block == null || error != null) {
				ErrorDialogs.showError(activity, error)
				return@startBooking
			}

			activity.openBookings(block)
		})
	}

	private fun openBookings(block: Booking) {
		// The result comes back to onActivityResult under BookingsActivity.requestCode and may
		// open a block.
		startActivityForResult(BookingsActivity.createIntent(this, block), BookingsActivity.requestCode)
	}

	private fun showQuickSearchFragment() {
		// Check if fragment is already in the stack
		if (supportFragmentManager.findFragmentByTag("QUICK_SEARCH_FRAGMENT_TAG") != null) {
			return
		}

		// Both search actions share this one fragment; only the installed liveSearchHandler
		// differs.
		val fragment = LiveSearchFragment2.create(FieldModel(FieldType.LiveSearch, getLocalizedString(2131952143)).apply {
			fieldUniqueName = "BlockDetails"
			// The receival and booking handlers open the picked result as a block
			dataType = "Block"
			placeholder = getLocalizedString(2131952142)
		}, null)

		val transaction = supportFragmentManager.beginTransaction()
		transaction.add(R.id.fullscreenFragmentContainer, fragment, "QUICK_SEARCH_FRAGMENT_TAG")
		transaction.commit()
	}

	override fun onResultSelected(result: ExtractionDetailsProcess2) {
		// The handler runs before hideQuickSearch, which clears it.
		if (liveSearchHandler != null) {
			liveSearchHandler!!(result)
			hideQuickSearch()
			return
		}

		// Explicitly selects the filters listener's default, since more than one interface
		// declares onResultSelected.
		super<BookingsListFiltersFragment.OnListFragmentInteractionListener>.onResultSelected(result)
	}

	private fun hideQuickSearch() {
		val fragment = supportFragmentManager.findFragmentByTag("QUICK_SEARCH_FRAGMENT_TAG") as? LiveSearchFragment2 ?: return

		// Clearing the handler right away means a second pick during the delay reaches the
		// interface default instead. After the delay, the fragment's dismiss finishes before it is
		// removed and the title restored.
		fragment.setTransitionInProgress(true)

		val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
		inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)

		liveSearchHandler = null

		this.postWithDelay(0.1f) {
			fragment.dismiss {
				supportFragmentManager.beginTransaction().remove(fragment).commit()

				updateTitle()
			}
		}
	}

	// The search takes priority over the filters panel.
	private fun dismissOpenPanels(): Boolean {
		if (supportFragmentManager.findFragmentByTag("QUICK_SEARCH_FRAGMENT_TAG") != null) {
			hideQuickSearch()
			return true
		}

		val filters = getFragment() ?: return false
		// hasPendingChanges closes a search open inside the filters panel; the panel closes on the
		// next back.
		if (!filters.hasPendingChanges()) {
			hideFiltersFragment()
		}
		// Returns true whenever a filters panel exists, even if it stays open, so the caller does
		// not finish the screen.
		return true
	}
	//endregion

	private fun openReceival(blockId: Int, fruitMode: Operation2.OperationMode) {
		// The callback follows the same weak-reference and isFinishing pattern as openBlock.
		val weakActivity = WeakReference(this)

		showFadingOverlay(ApiClient.startIntake(blockId, mode = fruitMode) { activeBlock, error ->
			val activity = weakActivity.get() ?: return@startIntake

			if (activity.isFinishing) {
				return@startIntake
			}

			if (activeBlock == null || error != null) {
				ErrorDialogs.showError(activity, error)
				return@startIntake
			}

			val intent: Intent
			// Both screens are launched with NewFruitReceivalActivity.requestCode, so
			// onActivityResult treats their results alike. A missing blockId is sent as -1 and a
			// missing name as an empty string.
			if (!SessionManager.hasFruitIntakeBinMode()) {
				intent = FruitReceivalActivity.newInstance(activity, activeBlock)
			}
			else {
				intent = NewFruitReceivalActivity.createIntent(
					activity,
					activeBlock.blockId ?: -1,
					activeBlock.blockName ?: "",
					activeBlock.mode.value,
					activeBlock
				)
			}
			activity.startActivityForResult(intent, NewFruitReceivalActivity.requestCode)
		})
	}

	//-----------------------------------------------------------------------------------------------------------------

	override fun onListScrolled(recycler: RecyclerView, isScrolledToListEnd: Boolean) {
		// Nothing happens unless the button is enabled by the flag. At the list end a shown button
		// hides, and a hidden one stays hidden. Any scroll away from the end shows it again.
		if (!FeatureFlags.isCameraOrExtra()) {
			return
		}

		if (isScrolledToListEnd && barcodeButton.isOrWillBeShown) {
			barcodeButton.hide()
			return
		}

		if (isScrolledToListEnd && recycler.canScrollVertically(1)) {
			return
		}

		if (isScrolledToListEnd && barcodeButton.isOrWillBeHidden) {
			return
		}

		barcodeButton.show()
	}

	@Suppress("UNUSED_PARAMETER")
	private fun onBarcodeButtonClicked(view: View) {
		startBarcodeScan()
	}

	private fun animateSearchIcons(isKeywordSearch: Boolean, animate: Boolean) {
		// The two flags are always complements. true shows the progress and fades the count text;
		// false does the reverse. Without animation the alphas are set directly: progress 1 and
		// text 0 for true, and the opposite for false.
		val showBarcodeButton = isKeywordSearch
		val hideBarcodeButton = !isKeywordSearch

		if (animate) {
			when (showBarcodeButton) {
				true -> {
					progressBar.fadeTo(to = 1f, duration = 180L)
					bottomTextView.animateFade(duration = 180L)
				}
				false -> {
					progressBar.animateFade(duration = 180L)
					bottomTextView.fadeTo(to = 1f, duration = 180L)
				}
			}
		}
		else {
			progressBar.alpha = if (showBarcodeButton) 1.0f else 0.0f
			bottomTextView.alpha = if (hideBarcodeButton) 1.0f else 0.0f
		}
	}

	//region routing handlers

	override fun onPartNumber(barcode: String) {
		// Only a null result counts as a failure here. A null error is reported as OfflineError,
		// and the gate reopens when the dialog calls back.
		barcodeLookup?.cancel()

		val weakActivity = WeakReference(this)
		barcodeLookup = showFadingOverlay(ApiClient.getBookingsByBarcode(barcode) { result, error ->
			val activity = weakActivity.get() ?: return@getBookingsByBarcode

			if (activity.isFinishing) {
				return@getBookingsByBarcode
			}

			if (result == null) {
				DialogHelper.showScanErrorBooking(activity, error ?: AppError.OfflineError(), barcode) {
					activity.barcodeEnabled = true
				}
				return@getBookingsByBarcode
			}

			activity.barcodeEnabled = true
			activity.openBookings(result)
		})
	}

	override fun onPrefixedCode(barcode: String, displayedName: String) {
		barcodeLookup?.cancel()

		val weakActivity = WeakReference(this)
		// Lookup and open appropriate screen for the barcode
		barcodeLookup = showFadingOverlay(ApiClient.getStock(barcode) { result, error ->
			val activity = weakActivity.get() ?: return@getStock

			if (activity.isFinishing) {
				return@getStock
			}

			if (result == null || error != null) {
				DialogHelper.showScanErrorBasic(activity, error ?: AppError.OfflineError(), displayedName) {
					activity.barcodeEnabled = true
				}
				return@getStock
			}

			activity.barcodeEnabled = true
			// Opens the stock screen with the default header and tint.
			val config = StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, result)
			activity.startActivity(StockActivity.newIntent(activity, config))
		})
	}

	override fun onQuantityCode(i: Int, displayedName: String) {
		// The scanned number is used directly as a block id. Unlike openBlock, no tab section is
		// requested.
		barcodeLookup?.cancel()

		val weakActivity = WeakReference(this)
		barcodeLookup = showFadingOverlay(ApiClient.getBlockTab(i) { result, error ->
			val activity = weakActivity.get() ?: return@getBlockTab

			if (activity.isFinishing) {
				return@getBlockTab
			}

			if (result == null || error != null) {
				DialogHelper.showScanErrorNoData(activity, error ?: AppError.OfflineError(), displayedName) {
					activity.barcodeEnabled = true
				}
				return@getBlockTab
			}

			activity.barcodeEnabled = true
			activity.startActivity(BlockActivity.getIntent(activity, result))
		})
	}

	override fun showMessage(title: String, prompt: String) {
		// Confirming the message reopens the scan gate.
		DialogHelper.confirmDialog(this, title, prompt) {
			barcodeEnabled = true
		}.show()
	}

	override fun register(newBarcode: String, barcodeResult: BarcodeNameResolver?) {
		// Scans are dropped while the gate is closed. With a null resolver the gate stays open and
		// the scan is ignored; otherwise the scan goes to barcodeScanner, whose listener is this
		// activity while resumed.
		if (!barcodeEnabled) {
			return
		}

		if (barcodeResult != null) {
			barcodeEnabled = false

			barcodeScanner.onBarcodeScanned(newBarcode, barcodeResult, ContentSource.HarvestCalendar)
		}
	}

	private fun startBarcodeScan() {
		// Enterprise devices get the scanner prompt instead of the camera. Otherwise the scanner
		// opens immediately if permission is already granted; if not, onRequestPermissionsResult
		// continues the flow.
		if (App.isEnterpriseDevice()) {
			ScannerController.showPromptIfNeeded(this)
			return
		}

		if (CameraPermission.requestCameraPermission(this)) {
			startBarcodeScanner()
		}
	}

	private fun startBarcodeScanner() {
		startActivity(BarcodeScannerActivity.createIntent(this, "HarvestCalendar"))
	}
	//endregion

	//region private helpers

	private val fruitMode: Operation2.OperationMode
		get() {
			// Recomputed on every read: NormalMode without bin-mode support, otherwise the mode
			// parsed from the saved scale type.
			if (!SessionManager.hasFruitIntakeBinMode()) {
				return Operation2.OperationMode.NormalMode
			}

			val extractionMode = PrefsStore.getScaleType(PrefsStore.getPreferences(this))

			return Operation2.OperationMode.fromRawValue(extractionMode)
		}

	private fun finishScreen() {
		// The single exit point used by both back and up.
		finish()
	}
	//endregion

}
