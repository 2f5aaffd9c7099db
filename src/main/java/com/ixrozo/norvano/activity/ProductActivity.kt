/*
 * Shows one wine batch as a header plus tabbed pages, and lets the user act on it from this
 * screen. onCreate reads the batch from the intent, builds the pager and binds the header;
 * `product` is then read by the header, the operation list and every server call, and
 * `forwardProductUpdate` replaces it. The header button opens the operation list for a result, and
 * the chosen operation starts through an ApiClient call whose handler holds only a weak reference
 * to this screen. Notes, attachments and searches open over the pages in `binding.frame`, which
 * holds a navigation host. A note save uploads new files one at a time, then saves the note, then
 * reloads the notes.
 */
package com.ixrozo.norvano.activity

import app.barrel4.TransferOperation
import app.dipping.ToppingOperation
import app.operation.AdditionOperation
import bottling.BottlingOperation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import app.data.ErrorDialogs
import app.form.MapCallback
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.NoteItem
import app.model2.NotePage
import app.model2.ProductBatch
import app.model2.ProductMetric
import app.model2.SimpleSearchResult
import app.model2.Task
import app.model2.UploadableFile
import app.pager.ProductPagerAdapter
import app.ui.binding.ToolbarScreenBinding2
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DataLoader
import com.ixrozo.norvano.FragmentActionListener
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.JobListFragment
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.ProductDetailsFragment
import com.ixrozo.norvano.fragments.ProductNotesFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.ui.evdeVex.EvdeVexActivity
import featureflags.FeatureFlagRepository
import kotlinx.coroutines.launch
import loading.LoadingIndicator
import java.lang.ref.WeakReference

/**
 * A wine batch in tabs: details (fields and tags), job history, analysis results, notes and
 * composition. The header shows the batch; its button opens the cellar operations that the server
 * allows. Opened with the batch under the "Product" extra.
 */
class ProductActivity : ProductActivityBase(),
    FragmentActionListener,
    ProductDetailsFragment.OnProductFragmentListener,
    ProductNotesFragment.ProductNoteListener,
    JobListFragment.IJobListListener,
    NorvanoNoteFragment.INorvanoNoteFragmentListener,
    LiveSearchFragment.OnLiveSearchInteractionListener {

    lateinit var featureFlagRepository: FeatureFlagRepository
    /**
     * Set in onCreate from the intent extra and replaced by forwardProductUpdate; reading it
     * before onCreate has run throws.
     */
    lateinit var product: ProductBatch
    /**
     * Built in onCreate; `getPositionFragments` reaches the pages by position, and pages not
     * created yet are absent from it.
     */
    lateinit var pageAdapter: ProductPagerAdapter
    private lateinit var binding: ToolbarScreenBinding2

    /** The note being edited, null for a new one. */
    private var editingNote: NoteItem? = null
    /**
     * The container id given with the last onNoteSelected call, sent with the next note save; it
     * is not cleared between notes.
     */
    private var noteContainerId: Int? = null

    /**
     * Found by id in the frame whose id onCreate changes; a fragment there of any other type makes
     * the cast throw.
     */
    private val navHost: NavHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * Both containers are the same frame that hosts the note editor.
     */
    override val fragmentContainer: ViewGroup get() = binding.frame
    override val notesContainer: ViewGroup get() = binding.frame

    companion object {
        /**
         * The request code that onActivityResult checks to tell a chosen operation apart from
         * other results.
         */
        private const val OPERATIONS_REQUEST = 200
        private const val OPERATION_REQUEST = 1000

        /** Shows a failed request's error; the screen stays open. */
        fun launch(context: Context, error: AppError?) {
            ErrorDialogs.showError(context, error)
        }

        /** A note list read after a save: handed to the notes page, or its error shown. */
        fun forwardSubmitResult(activity: ProductActivity, error: AppError?, page: NotePage?) {
            // On an error nothing is forwarded.
            if (error != null) return launch(activity, error)
            // Only notes pages that already exist receive the list; each gets the list's first
            // note as "newNote", which is null when the page is null.
            val notes = activity.pageAdapter.getPositionFragments().values.filterIsInstance<ProductNotesFragment>()
            notes.forEach { it.onNotesResult(page, mapOf("newNote" to page?.getNoteAt(0))) }
        }

        /** A reloaded product: shown in the header and handed to every page, which reload. */
        fun forwardProductUpdate(activity: ProductActivity, product: ProductBatch) {
            // Set before bindHeader, which reads the batch from the field.
            activity.product = product
            activity.bindHeader()
            activity.pageAdapter.refreshProduct(product)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the screen closes before the binding is inflated, so nothing below
        // runs.
        product = intent.getParcelableExtra("Product") ?: return finish()
        binding = ToolbarScreenBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.backButton.setOnClickListener { finish() }

        // Loading is posted so that it runs after the pager has attached the new page's view.
        pageAdapter = ProductPagerAdapter(supportFragmentManager, product)
        binding.pager.adapter = pageAdapter
        binding.tabs.setupWithViewPager(binding.pager)
        binding.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                binding.pager.post { loadCurrentPage(false) }
            }
        })
        // The first page gets no onPageSelected call, so it is loaded here.
        binding.pager.post { loadCurrentPage(false) }

        // The note editor opens over the pages, in a navigation host that starts on a blank page.
        binding.frame.id = R.id.nav_host_fragment
        // The host is created only on a first start; after recreation the fragment manager
        // restores it. commitNow makes it findable at once.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.note_graph)
            supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, host).setPrimaryNavigationFragment(host).commitNow()
        }
        // Kept hidden until a note, tag search or attachment view opens.
        binding.frame.visibility = View.GONE

        binding.addButton.setOnClickListener { openOperations() }
        binding.valueTwo.setOnClickListener { openBarrelGroup() }
        binding.valueOne.setOnClickListener { openNewVolume() }
        bindHeader()
    }

    private fun bindHeader() {
        binding.titleText.text = product.batchCode
        binding.subtitleText.text = product.displayName
        // A null status shows as empty text.
        binding.captionText.text = product.statusCode ?: ""
        binding.labelOne.text = getLocalizedString(R.string.volume)
        binding.valueOne.text = "${product.volume.value} ${product.volume.unit}"
        binding.labelTwo.text = product.vesselType
        binding.valueTwo.text = product.subtype ?: ""
        // With a capacity of 225.0 and unit "L" this shows "/ 225.0 L"; a null capacity shows
        // nothing.
        binding.valueThree.text = product.capacity?.let { "/ $it ${product.volume.unit}" } ?: ""
        binding.icon.setImageResource(product.vesselIconRes)
        binding.icon.setColorFilter(product.color)
        // The button is hidden when no operation is allowed.
        binding.addButton.visibility = if (availableOperations().isEmpty()) View.GONE else View.VISIBLE
        // Tab titles are set again here because they depend on the jobs feature and on notes
        // access, which can change with a reloaded batch.
        for (i in 0 until binding.tabs.tabCount) binding.tabs.getTabAt(i)?.text = pageTitle(i)
    }

    /** Page titles in the order ProductPagerAdapter builds its pages. */
    private fun pageTitle(position: Int): String {
        // With jobs off and notes allowed the titles are Details, Analysis, Notes, Composition; a
        // position past the end gives "".
        val titles = mutableListOf(R.string.details)
        if (SessionManager.supports(app.features.ServerFeatures.FeatureKey.PRODUCT_JOBS_LIST)) titles.add(R.string.jobs)
        titles.add(R.string.analysis)
        if (product.canAccessNotes) titles.add(R.string.notes)
        titles.add(R.string.composition)
        return titles.getOrNull(position)?.let { getLocalizedString(it) } ?: ""
    }

    private fun loadCurrentPage(fresh: Boolean) {
        // Only a page that implements DataLoader is loaded; any other page is skipped.
        val fragment = pageAdapter.getPositionFragments()[binding.pager.currentItem] as? DataLoader ?: return
        // A page whose view does not exist yet is not loaded.
        if ((fragment as? Fragment)?.view == null) return
        fragment.loadData(fresh)
    }

    /** The operations the server allows on this batch, for the operation menu. */
    private fun availableOperations(): ArrayList<ProductActionListActivity.CellarOperation> {
        val ops = ArrayList<ProductActionListActivity.CellarOperation>()
        // An empty list here hides the header button and gives the operation list nothing to show.
        if (!product.canSubmitOperations || SessionManager.hasNoLiveOperations()) return ops
        // The order of these checks is the order of the operations in the menu.
        if (SessionManager.hasLiveOperationAdditions()) ops.add(ProductActionListActivity.CellarOperation.Addition)
        if (SessionManager.hasLiveOperationBottling()) ops.add(ProductActionListActivity.CellarOperation.Bottling)
        if (SessionManager.hasLiveOperationBulkDispatch()) ops.add(ProductActionListActivity.CellarOperation.BulkDispatch)
        // The dip calculator depends only on the batch having an endpoint, not on a session
        // setting.
        if (product.quameNexEndpoint != null) ops.add(ProductActionListActivity.CellarOperation.DipCalculator)
        if (SessionManager.hasLiveOperationFermentActivity()) ops.add(ProductActionListActivity.CellarOperation.FermentActivity)
        // Needs both the session setting and movable vessels in the batch.
        if (SessionManager.hasMireVel() && product.batchHasMovableVessels) ops.add(ProductActionListActivity.CellarOperation.MireVel)
        if (SessionManager.hasLiveOperationPress()) ops.add(ProductActionListActivity.CellarOperation.PressMust)
        if (SessionManager.hasLiveOperationTopping()) ops.add(ProductActionListActivity.CellarOperation.Topping)
        if (SessionManager.hasLiveOperationTransfers()) ops.add(ProductActionListActivity.CellarOperation.Transfer)
        return ops
    }

    private fun openOperations() {
        // The chosen operation comes back in onActivityResult as its enum name.
        startActivityForResult(ProductActionListActivity.createIntent(this, availableOperations()), OPERATIONS_REQUEST)
    }

    /** A batch in one vessel takes a new volume or dip: the loss reasons, then the dip table, then the editor. */
    private fun openNewVolume() {
        // When volume adjustment is off the tap does nothing.
        if (!product.isVolumeAdjustmentEnabled) return
        // The weak reference lets the callback find nothing if the screen has gone.
        val ref = WeakReference(this)
        showFadingOverlay(ApiClient.searchList(null, app.model2.SearchResults, max = 0, type = "LossReason") { results, error ->
            ProductPickResultHandler(ref)(results, error)
        })
    }

    /** A batch in a barrel group lists the group's barrels. */
    private fun openBarrelGroup() {
        // The group id is the text after the endpoint's last '/', so "a/b/42" gives "42"; with no
        // endpoint nothing opens.
        val groupId = product.barrelGroupEndpoint?.substringAfterLast('/') ?: return
        showFadingOverlay(ApiClient.getBarrelGroupDetails(groupId, DetailListLauncher(WeakReference(this))))
    }

    /** Reads the batch again, as after an operation; a batch that is gone closes the screen. */
    fun reloadProduct() {
        // The batch is found again by its batch code.
        showFadingOverlay(ApiClient.searchProductByBarcode(product.batchCode, ErrorDialogHandler(WeakReference(this))))
    }

    fun handleFermentActivity(product: ProductBatch) {
        // Starts the ferment activity operation on the screen's own batch.
        startOperation(ProductActionListActivity.CellarOperation.FermentActivity)
    }

    /** Starts an operation: its form comes from <op>/start, then its screen opens (or the error shows). */
    private fun startOperation(operation: ProductActionListActivity.CellarOperation) {
        val ref = WeakReference(this)
        // Captured so the handlers get the batch as it was when the operation started, even if a
        // reload replaces `product`.
        val batch = product
        when (operation) {
            // Each start result is cast to the type its handler takes; a result of another type
            // reaches the handler as null.
            ProductActionListActivity.CellarOperation.Addition -> showFadingOverlay(ApiClient.startAddition(batch) { result, error ->
                AdditionResultHandler(ref, batch)(result as? AdditionOperation, error)
            })
            ProductActionListActivity.CellarOperation.Transfer -> showFadingOverlay(ApiClient.startTransfer(batch) { result, error ->
                OperationTransferResultHandler(ref, batch)(result as? TransferOperation, error)
            })
            ProductActionListActivity.CellarOperation.Topping -> showFadingOverlay(ApiClient.startTopping(batch) { result, error ->
                ToppingResultHandler(ref, batch)(result as? ToppingOperation, error)
            })
            ProductActionListActivity.CellarOperation.Bottling -> showFadingOverlay(ApiClient.startBottling(batch) { result, error ->
                BottlingResultHandler(ref, batch)(result as? BottlingOperation, error)
            })
            ProductActionListActivity.CellarOperation.BulkDispatch -> showFadingOverlay(ApiClient.startBulkDispatch(batch) { result, error ->
                BulkDispatchResultHandler(ref, batch)(result as? BottlingOperation, error)
            })
            ProductActionListActivity.CellarOperation.PressMust -> showFadingOverlay(ApiClient.startPress(batch) { result, error ->
                PressResultHandler(ref, batch)(result as? operation.press.PressOperation, error)
            })
            ProductActionListActivity.CellarOperation.FermentActivity -> showFadingOverlay(ApiClient.startFermentActivity(batch) { result, error ->
                FermentResultHandler(ref, batch)(result as? app.ferment.FermentOperation, error)
            })
            // This operation sends only the batch id and shows no overlay while it waits.
            ProductActionListActivity.CellarOperation.MireVel -> ApiClient.startMireVel(batch.id) { result, error ->
                MireVelResultHandler(ref)(result as? app.mirevel.model.MireVelOperation, error)
            }
            // The calculator reads the tank's dip table from the cache, so the table is fetched first.
            ProductActionListActivity.CellarOperation.DipCalculator -> showFadingOverlay(QuameNexRepository.fetchIfMissing(batch.quameNexEndpoint ?: "") {
                // If the screen is gone by the time the table arrives, nothing opens.
                ref.get()?.let { a -> a.startActivity(Intent(a, EvdeVexActivity::class.java).putExtra(EvdeVexActivity.KEY_ENDPOINT, batch.quameNexEndpoint)
                    .putExtra(EvdeVexActivity.KEY_VOLUME_UNIT, batch.volume.unit).putExtra(EvdeVexActivity.KEY_CAPACITY, batch.capacity ?: -1.0)) }
            })
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with code 100 and data are handled; a cancelled screen changes nothing.
        if (resultCode != 100 || data == null) return
        when {
            // The returned name is turned back into the operation it came from and started.
            requestCode == OPERATIONS_REQUEST -> data.getStringExtra("RETURN_ACTION")
                ?.let { ProductActionListActivity.CellarOperation.valueOf(it) }
                ?.let { startOperation(it) }
            // Any other result that asks for it reloads the batch.
            data.getBooleanExtra("FETCH_PRODUCT", false) -> reloadProduct()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes through the back handling so that an open editor closes first.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // An open note editor closes first.
        if (binding.frame.visibility == View.VISIBLE && navHost.navController.navigateUp()) {
            // The frame hides only when the navigation stepped back; if the host is already at its
            // start page, back falls through and closes the screen.
            binding.frame.visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    // ---- pages ---------------------------------------------------------------------------------

    override fun onFragmentResult(fragment: Fragment, result: MutableMap<Any?, Any?>) {
        // A new analysis result chosen on the analysis page is saved here.
        val metric = result["metric"] as? ProductMetric ?: return
        // A result without a metric or a value saves nothing.
        val value = result["value"] as? String ?: return
        // The back date is optional and passed on as null when absent.
        val date = result["NEW_BACK_DATE"] as? Long
        // The fragment that reported the result must implement MapCallback, since the handler
        // reports to it.
        val handler = ProductSubmitHandler(WeakReference(this), DeferredResult(), metric, fragment as MapCallback)
        showFadingOverlay(ApiClient.saveAnalysis(value, metric, product, date) { response, error ->
            handler(response as? ErrorResponse, error)
        })
    }

    /**
     * Tab selection needs no action here; page loading follows the pager instead.
     */
    override fun onTabSelected(tabIndex: Int) {}

    override fun onEvent(productMetric: ProductMetric) {
        // A live metric on the details page opens its row on the analysis page.
        val analysis = (0 until pageAdapter.count).firstOrNull { pageTitle(it) == getLocalizedString(R.string.analysis) } ?: return
        // The analysis tab is found by its title because its position depends on whether the jobs
        // tab exists; no match leaves the page unchanged.
        binding.pager.currentItem = analysis
    }

    /**
     * Tag changes need no action here.
     */
    override fun onTagsChanged() {}

    /**
     * Changed details are read back by reloading the whole batch.
     */
    override fun onDetailsChanged() = reloadProduct()

    override fun onAddTagRequested() {
        // The tag search shows in the same frame as the note editor.
        binding.frame.visibility = View.VISIBLE
    }

    override fun onSearchHidden() {
        binding.frame.visibility = View.GONE
    }

    override fun onFilesSelected(files: ArrayList<Task>) {
        // A job's attachments open read-only in the note editor.
        openNote(NorvanoNoteFragment.Config(
            "", NorvanoNoteFragment.NoteMeta(false, null, null, null), files,
            NorvanoNoteFragment.AttachmentMeta(), NorvanoNoteFragment.LocationMeta(false, false, false, false),
            isReadOnly = true))
    }

    // ---- notes ---------------------------------------------------------------------------------

    override fun onNoteSelected(note: NoteItem?, page: NotePage?, containerName: String?, id: Int?) {
        editingNote = note
        noteContainerId = id
        // A new note is always editable; an existing one only when the page allows note edits, and
        // a null page makes it read-only.
        val canEdit = note == null || page?.noteDetails?.canEditNotes == true
        openNote(NorvanoNoteFragment.Config(
            note?.detail ?: "",
            NorvanoNoteFragment.NoteMeta(canEdit, containerName, note?.who, note?.date),
            ArrayList<Task>(note?.attachments ?: emptyList()),
            NorvanoNoteFragment.AttachmentMeta(),
            NorvanoNoteFragment.LocationMeta(false, false, SessionManager.hasFileGeolocation(), SessionManager.hasFileGeolocation()),
            isReadOnly = !canEdit,
            noteId = note?.id))
    }

    private fun openNote(config: NorvanoNoteFragment.Config) {
        // The frame is shown first; the editor opens only if the host's current fragment is the
        // blank start page.
        binding.frame.visibility = View.VISIBLE
        (navHost.childFragmentManager.fragments.firstOrNull() as? BlankFragment)?.navigateToNote(config)
    }

    /**
     * New attachments are uploaded first (file/upload), then the note is saved with their ids and
     * the editor closes. An edited note is read back and the page reloads; after a new note the
     * list is read again and the new note is shown.
     */
    override fun saveNote(config: NorvanoNoteFragment.Config, navigateBack: () -> Unit) {
        // Only files not uploaded yet are sent; files that already have an id are kept as they
        // are.
        val pending = config.attachments.filterIsInstance<UploadableFile>().filter { it.id == null }
        val ref = WeakReference(this)
        // The callback runs once: after the last file, or at the first failed upload.
        uploadNext(pending, 0) { error ->
            val activity = ref.get() ?: return@uploadNext
            // A screen that is closing does not start the save.
            if (activity.isFinishing) return@uploadNext
            if (error != null) return@uploadNext launch(activity, error)
            // A null editingNote saves a new note; the container id comes from the last selection.
            activity.showFadingOverlay(ApiClient.updateProductNote(activity.product, activity.editingNote, config.text,
                config.attachments, activity.noteContainerId) { _, e ->
                val current = ref.get() ?: return@updateProductNote
                if (current.isFinishing) return@updateProductNote
                if (e != null) return@updateProductNote launch(current, e)
                // The editor closes before the notes are read again.
                navigateBack()
                // An edited note is read back under the header overlay; a new note makes the whole
                // list load again.
                if (config.noteId != null) current.lifecycleScope.launch {
                    with(SaveNoteCoroutine(config, current.noteIndicator, current) {}) { invoke() }
                } else {
                    current.showFadingOverlay(ApiClient.getProductNoteList(current.product, ProductErrorHandler(ref)))
                }
            })
        }
    }

    private fun uploadNext(files: List<UploadableFile>, index: Int, done: (AppError?) -> Unit) {
        // Past the last file, or with no files at all, the chain ends with no error.
        val file = files.getOrNull(index) ?: return done(null)
        ApiClient.uploadFileAsync(file, {}, {}) { result, error ->
            if (error != null) return@uploadFileAsync done(error)
            // The id is stored on the file object itself, so the attachments list passed to the
            // save carries it.
            file.id = (result as? app.model2.FileUploadResult)?.fileGuid
            // Files are uploaded one after another, in list order, each starting after the
            // previous one finishes.
            uploadNext(files, index + 1, done)
        }
    }

    override fun onNoteClosed() {
        // Closing the editor only hides the frame; the host stays where it is.
        binding.frame.visibility = View.GONE
    }

    /** The header overlay shows while a saved note is read back. */
    private val noteIndicator = object : LoadingIndicator {
        // Only show and hide change anything; the lifecycle calls do nothing.
        override fun show() { binding.overlay.visibility = View.VISIBLE }
        override fun hide() { binding.overlay.visibility = View.GONE }
        override fun onStart() {}
        override fun onPause() {}
    }

    // ---- live search (tags on the details page, barrels on the notes page) ---------------------

    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        (pageAdapter.getPositionFragments()[binding.pager.currentItem] as? LiveSearchHost)?.onSearchResultSelected(item)
        (supportFragmentManager.findFragmentByTag("FieldInputLiveSearchFragmentTag") as? LiveSearchFragment)
            ?.let { HideSearchAction(this, it)() }
        // The frame is hidden after the result is handed to the current page and the search is
        // removed.
        binding.frame.visibility = View.GONE
    }
}
