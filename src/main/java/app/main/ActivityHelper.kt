/*
 * Hosts a single page inside a shared scaffold with a header area, a fragment container, a
 * floating barcode button and a bottom submit bar, leaving the page content and exit rules to
 * subclasses. onCreate inflates the binding, lets the subclass restore state, maps binding views
 * to fields and then runs setupViews. A search flag switches the options menu between a search
 * icon and apply/reset items, and it drives the action bar style and the bottom bar position. Back
 * and up presses first close any top search fragment and then reach the exit-confirmation path.
 */
package app.main

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.SimpleBarcodeScannerActivity
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showConfirmDialog
import app.ui.binding.ScaffoldBinding
import app.model2.SimpleSearchResult
import androidx.navigation.NavController
import app.permission.CameraPermission
import network.RequestHandle
import theme.ColorResolver
import app.ui.applyFragmentOps
import com.ixrozo.norvano.postWithDelay

/**
 * Abstract base activity.
 *
 * Provides unified fragment container, bottom action buttons (barcode + submit),
 * action bar management, and scanner/permission handling.
 * Subclasses must implement [onSubmit], [getSubmitLabel], [getTitleText],
 * [isCompactLayout], [shouldConfirmExit], [cleanUpBeforeFinish], and [restoreState].
 */
abstract class ActivityHelper : SpotlightActivity(),
    HostActivity,
    LiveSearchFragment.OnLiveSearchInteractionListener{

    /**
     * Lazy keeps the first value it reads, so this must first be read after setSupportActionBar in
     * onCreate; an earlier read would cache null for the activity's lifetime.
     */
    protected val supportActionBarCompat by lazy { supportActionBar }

    protected val supportFragmentManagerCompat: FragmentManager by lazy { supportFragmentManager }

    private val navController: NavController by lazy {
        currentNavHostFragment.navController
    }

    /**
     * The fragment with id nav_host must be a NavHostFragment, or the first access throws a
     * ClassCastException.
     */
    protected val currentNavHostFragment: NavHostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
    }


    protected lateinit var binding: ScaffoldBinding
    protected lateinit var rootContainer: androidx.constraintlayout.widget.ConstraintLayout
    protected lateinit var fragmentContainer: android.widget.FrameLayout
    protected lateinit var btnBarcode: com.google.android.material.floatingactionbutton.FloatingActionButton
    protected lateinit var btnSubmit: androidx.appcompat.widget.AppCompatButton
    protected lateinit var overlayViewGroup: androidx.constraintlayout.widget.ConstraintLayout
    protected lateinit var midCustomLayout: androidx.constraintlayout.widget.ConstraintLayout
    protected lateinit var midCustomFrameLayout: android.widget.FrameLayout
    protected lateinit var bottomContainer: androidx.constraintlayout.widget.ConstraintLayout

    protected var searchState: RequestHandle? = null
    private var searchActive = false
    /**
     * Only enterSearchMode and exitSearchMode change the flag, and onCreateOptionsMenu reads it
     * when the menu is rebuilt.
     */
    protected val isSearchActive: Boolean get() = searchActive

    protected abstract fun getSubmitLabel(): String

    protected abstract fun getTitleText(): String

    abstract fun onSubmit()

    protected abstract fun isCompactLayout(): Boolean

    protected abstract fun shouldConfirmExit(): Boolean

    protected abstract fun cleanUpBeforeFinish()

    protected abstract fun restoreState(savedInstanceState: Bundle?)

    /**
     * Hiding slides the bar down by its own current height, for example 0 to 180 px for a 180 px
     * bar. Before the first layout the height is 0, so hiding has no visible effect.
     */
    protected fun setBottomButtonsVisibility(visible: Boolean, animate: Boolean = true) {
        val height = bottomContainer.height.toFloat()

        if (animate) {
            bottomContainer.animate()
                .translationY(if (visible) 0f else height)
                .setDuration(250)
                .start()
        } else {
            bottomContainer.translationY = if (visible) 0f else height
        }
    }

    protected open fun setupViews() {
        btnSubmit.text = getSubmitLabel()
        btnSubmit.setOnClickListener { onSubmitClicked(it) }
        // The header is gone in compact layouts, and applyConstraints only moves the container
        // below it when the layout is not compact.
        midCustomLayout.setGoneWhen(isCompactLayout())
        applyConstraints()

        // Posting defers the barcode button setup until the views have been attached.
        fragmentContainer.post {
            setupBarcodeButton()
        }
    }
    private fun onSubmitClicked(view: View) { onSubmit() }
    private fun onBarcodeClicked(view: View) { handleBarcodeTap() }
    private fun setupBarcodeButton() {
        btnBarcode.setImageResource(
            BitmapUtils.scanIconRes()
        )
        btnBarcode.setOnClickListener { onBarcodeClicked(it) }
    }
    override fun refreshActionBarTitle() { supportActionBarCompat?.setTitle(getTitleText()) }
    private fun handleBarcodeTap() {
        // Enterprise devices show the scanner prompt instead of the camera. Otherwise the scanner
        // activity starts only when requestCameraPermission returns true.
        if (App.isEnterpriseDevice()) {
            ScannerController.showPromptIfNeeded(this)
        } else if (CameraPermission.requestCameraPermission(this)) {
            startBarcodeScanner()
        }
    }
    override fun getOverlayViewGroup(): ViewGroup = overlayViewGroup

    protected open fun dismissSearchIfOpen(): Boolean {
        // Only the last fragment in the activity's own manager is checked, not the nav host's
        // children.
        val top = supportFragmentManagerCompat.fragments.lastOrNull() ?: return false

        return when (top) {
            is LiveSearchFragment -> {
                closeLiveSearch(top)
                true
            }
            is NorvanoSpotlightFragment -> {
                true
            }

            else -> false
        }
    }

    override fun onBackPressed() {
        if (dismissSearchIfOpen()) return

        // Reads index 0, so the nav host must hold at least one child fragment. Super is not
        // called, so back closes the activity only through handleBackNavigation when a
        // BlankFragment is shown.
        val fragment = currentNavHostFragment.childFragmentManager.fragments[0]
        if (fragment is BlankFragment) {
            handleBackNavigation()
        }
    }
    protected fun getAddedFragment(): Fragment? {
        // The tag must match the one used when the page's fragment was added; the search overlay
        // and result forwarding both look it up here.
        return supportFragmentManagerCompat.findFragmentByTag("ADDED_FRAGMENT")
    }
    protected open fun applyConstraints(){
        if (!isCompactLayout()) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootContainer)
            constraintSet.connect(fragmentContainer.id, ConstraintSet.TOP, midCustomLayout.id, ConstraintSet.BOTTOM)
            // 15dp, or 15px when no resources are available
            val resources: Resources? = App.compositionRoot.resources
            // applyDimension multiplies dp by the display density: at density 2.625, 15 dp is
            // 39.375 px, and toInt truncates that to 39.
            val margin = if (resources != null) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()
            } else {
                15
            }
            constraintSet.setMargin(
                fragmentContainer.id,
                ConstraintSet.TOP,
                margin
            )
            // applyTo only rewrites the constraints that were cloned from rootContainer, so the
            // other children keep their layout.
            constraintSet.applyTo(rootContainer)
        }
    }

    protected open fun startBarcodeScanner() {
        val intent = Intent(this, SimpleBarcodeScannerActivity::class.java)
        startActivityForResult(intent, SimpleBarcodeScannerActivity.requestCode)
    }


    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        (getAddedFragment() as? LiveSearchHost)
            ?.onSearchResultSelected(result)
    }

    override fun onFragmentChanged(fragment: BaseFragment2, index: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated before restoreState so that it exists even on the failure path.
        binding = ScaffoldBinding.inflate(layoutInflater)

        try {
            restoreState(savedInstanceState)
            statusBarFlag = true
        } catch (e: IllegalArgumentException) {
            statusBarFlag = false
            showExitDialog()
            return
        }

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // The binding's fields are named after other views; by their ids' order they are:
        fragmentContainer = binding.sortFrame // the page's container
        btnBarcode = binding.addButton // the barcode button
        btnSubmit = binding.applyButton // the submit button
        overlayViewGroup = binding.filterLayout // the overlay container
        midCustomLayout = binding.listLayout // the header area
        midCustomFrameLayout = binding.filterFrame // the header's frame
        bottomContainer = binding.footerLayout // the submit button's container
        rootContainer = binding.mainLayout

        // setupViews reads the view fields, so it must run after all of them have been assigned
        // above.
        setupViews()
    }

    companion object {}

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        if (!isSearchActive) {
            midCustomLayout.alpha = 1f
            // The search icon appears only once the added overlay fragment reports that it is
            // ready.
            val searchReady = (getAddedFragment() as? SearchOverlayFragment)
                ?.isReady == true
            if(searchReady)menu.addMenuItemWithIcon(
                R.id.action_search, R.string.action_search,
                R.drawable.ic_magnify
            )
            applyActionBarStyle()
        }else{
            // In search mode the header is dimmed and the menu offers apply and reset in place of
            // the search icon.
            midCustomLayout.alpha = 0.4f
            menu.addMenuItemWithIcon(R.id.search_apply, R.string.apply, null)

            val itemReset = menu.addMenuItemWithIcon(R.id.search_reset, R.string.reset, null)

            val spannable = SpannableStringBuilder()
            spannable.appendSpannedText(
                getLocalizedString(R.string.reset),
                DialogHelper.typefaceSpan()
            )
            // The reset title is replaced by a spannable that carries the dialog typeface span.
            itemReset.title = spannable

        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean = when (item.itemId) {
        R.id.action_search -> { enterSearchMode(); true }
        // Apply commits the overlay's edits and reset discards them; both leave search mode.
        R.id.search_apply, R.id.search_reset -> { exitSearchMode(applyChanges = item.itemId == R.id.search_apply); true }
        else -> false
    }



    private fun applyActionBarStyle() {
        val bar = supportActionBarCompat ?: return
        bar.setBackgroundDrawable(ColorResolver.colorDrawable(R.attr.surface))
        bar.setHomeAsUpIndicator(R.drawable.ic_arrow_left.getTintedDrawable(R.attr.onSurface))
        bar.setDisplayHomeAsUpEnabled(true)
        bar.setTitle(getTitleText())
    }

    private fun enterSearchMode() {
        (getAddedFragment() as? SearchOverlayFragment)
            ?.takeIf { it.isReady }
            ?.startEditing(true)

        // The action bar is cleared of its title and home arrow while editing. When the menu is
        // rebuilt outside search mode, applyActionBarStyle restores them.
        resetActionBar()
        // The flag must be set before invalidateOptionsMenu, because the rebuilt menu reads it.
        searchActive = true
        invalidateOptionsMenu()
        hideBottomContainer(false)
    }

    private fun exitSearchMode(applyChanges: Boolean) {
        (getAddedFragment() as? SearchOverlayFragment)?.takeIf { it.isReady }
            ?.finishEditing(applyChanges, animated = true)

        searchActive = false
        invalidateOptionsMenu()
        hideBottomContainer(true)
    }

    private fun closeLiveSearch(frag: LiveSearchFragment) {
        // Marking the fragment as closing comes first, before the keyboard is hidden and before
        // the delayed close animation.
        frag.closing = true
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(window.decorView.windowToken, 0)

        this.postWithDelay(0.1f) {
            frag.animateClose {
                // The fragment is removed only after its close animation completes, and the title
                // is then refreshed for the page underneath.
                supportFragmentManagerCompat.applyFragmentOps { remove(frag) }
                refreshActionBarTitle()
            }
        }
    }

    private fun resetActionBar() {
        supportActionBarCompat?.let {
            it.setDisplayShowHomeEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
            it.setHomeButtonEnabled(false)
            it.setTitle("")
        }    }

    /**
     * The parameter means visible: true slides the bar back to 0, and false moves it down by its
     * height.
     */
    private fun hideBottomContainer(visible: Boolean, animate: Boolean = true) {
        val h = if (visible) 0f else bottomContainer.height.toFloat()

        if (animate) {
            bottomContainer.animate().translationY(h).setDuration(250).start()
        } else {
            bottomContainer.translationY = h
        }
    }
    override fun onSupportNavigateUp(): Boolean {
        // This method returns false on every path, while the dismiss and exit handling runs as a
        // side effect.
        if (dismissSearchIfOpen()) return false

        val fragment = currentNavHostFragment.childFragmentManager.fragments[0]
        if (fragment is BlankFragment) {
            handleBackNavigation()
        }
        return false
    }

    /**
     * Handle back navigation: asks for confirmation when [shouldConfirmExit] is true,
     * otherwise closes the activity directly.
     */
    protected open fun handleBackNavigation() {
        if (shouldConfirmExit()) {
            confirmExit()
        } else {
            closeActivity()
        }
    }

    /**
     * Shows the exit confirmation dialog; accepting it closes the activity.
     */
    protected open fun confirmExit() {

        showConfirmDialog(
            R.string.alert_confirm_exit_custom,
            { closeActivity() }
        )
    }

    protected fun closeActivity() {
        // Subclass cleanup runs before finish on every exit path, the confirmation dialog's accept
        // included.
        cleanUpBeforeFinish()
        finish()
    }
}
