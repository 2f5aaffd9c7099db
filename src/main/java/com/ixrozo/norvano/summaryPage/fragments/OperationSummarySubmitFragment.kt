/*
 * Runs a queued transfer screen: it gathers tasks from the host activity, sends metadata updates
 * for changed downloaded files one at a time, then uploads new files one at a time, and shows
 * per-row state and overall progress in a two-span grid. The host must implement
 * OnProcessSummaryListener (checked in onAttach), and the arguments must carry a Config (checked
 * in onPreInflate). onBindingCreated builds the list. resetToSubmit starts or retries the chain
 * uploadNextSummary → uploadNextFile, which ends in showProgress or a Retry button. Index counters
 * and failure flags are shared between the chain steps and their network callbacks, which re-enter
 * the chain.
 */
package com.ixrozo.norvano.summaryPage.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResultStatus
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.fragments.SubmitFileUploadViewItem
import com.ixrozo.norvano.fragments.SubmitFragment
import com.ixrozo.norvano.fragments.SubmitFragmentListener
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.ListLoadingBinding
import app.item.DetailItem
import app.item.TitleItem
import app.items.SectionHeaderItem2
import kotlinx.parcelize.Parcelize
import app.model2.DownloadableFile
import app.model2.FileUploadResult
import grid.GridItem
import app.model2.Task
import app.model2.TransferState
import app.model2.UploadableFile
import network.RequestHandle
import app.ui.list.IconTextItem
import app.ui.list.LossRowItem
import app.ui.list.SubmitSummaryItem
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.GenericModelAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import theme.ColorResolver
import app.ui.setTextSizeSp
import java.lang.ref.WeakReference

/**
 * Also serves as the divider filter for its own list through accepts; setupRecycler registers it
 * with the decoration through a weak reference.
 */
class OperationSummarySubmitFragment : SubmitFragment(), DividerDecoration.ViewFilter {

    /**
     * Combines fileAdapter first and summaryAdapter second. Metadata tasks sit before uploads
     * inside fileAdapter, so the row of the task in progress is summaryIndex + fileIndex.
     */
    private lateinit var fastAdapter: FastAdapter<GenericItem>
    /**
     * Set in onAttach to the host context and cleared in onDetach, so every call through it is
     * null-safe.
     */
    private var listener4: OnProcessSummaryListener? = null
    private lateinit var summaryAdapter: GenericModelAdapter<GenericItem>
    /**
     * Holds new uploads (UploadableFile with no id), and summaryItems holds changed
     * DownloadableFile tasks. prepareUploads rebuilds both.
     */
    private var fileItems = mutableListOf<Task>()
    private var summaryItems = mutableListOf<Task>()
    /**
     * Positions of the next task to handle in each list; they only advance in the chain steps and
     * callbacks, and only resetToSubmit puts them back to 0.
     */
    private var fileIndex = 0
    private var summaryIndex = 0
    /**
     * Set when any task fails and cleared only in the retry branch of resetToSubmit; the last step
     * of the chain reads them to choose between showProgress and Retry.
     */
    private var fileFailed = false
    private var summaryFailed = false
    /**
     * Latest upload handle. uploadNextFile cancels the earlier handle before storing a new one,
     * and onDetach cancels this one.
     */
    private var pendingTask: RequestHandle? = null
    /**
     * Set in onPreInflate, which throws without it, so screenTitle and onBindingCreated can read
     * it.
     */
    private lateinit var config: Config

    private val usesDefaultLayout = true
    private val fileAdapter: GenericModelAdapter<Task> = ModelAdapter.models { item: Task -> createFileItem(item) }

    /**
     * Parcelable screen arguments read from the "DATA_CONFIG" key: the title feeds screenTitle,
     * midChar becomes the description text, and buttonText becomes the submit label.
     */
    @Parcelize
    class Config(
        private val title: CharSequence?,
        private val midChar: CharSequence? = null,
        private val buttonText: CharSequence? = null
    ) : Parcelable {

        fun getButtonText(): CharSequence? = buttonText

        fun getMidChar(): CharSequence? = midChar

        fun getTitle(): CharSequence? = title

        /**
         * Value equality over all three fields. hashCode combines the same fields with the factor
         * 31, so equal configs hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Config) return false

            if (title != other.title) return false
            if (midChar != other.midChar) return false
            if (buttonText != other.buttonText) return false
            return true
        }

        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (midChar?.hashCode() ?: 0)
            result = 31 * result + (buttonText?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Config(title=$title, midChar=$midChar, buttonText=$buttonText)"
        }
    }

    /**
     * Callbacks the host activity implements. The defaults give 13sp text, START gravity, no
     * summary and a visible description.
     */
    interface OnProcessSummaryListener : SubmitFragmentListener {
        /**
         * May return any tasks; prepareUploads keeps only new uploads and changed downloads and
         * ignores the rest.
         */
        fun getFileItemsList(): MutableList<Task>?
        fun getSummaryItemsList(): MutableList<GenericItem>?
        fun onTextSubmitted(text: String) {}
        fun onAddClicked() {}
        fun getTextSize2(): Float {
            return 13f
        }

        fun getGravity(): Int {
            return Gravity.START
        }

        /**
         * When true, onActivityCreated starts the transfers at once and screenTitle becomes empty.
         */
        fun hasSummary(): Boolean {
            return false
        }

        fun shouldShowDescription(): Boolean {
            return true
        }
    }

    private fun resetPendingStates() {
        // Finished tasks keep their state so that a rerun skips them; Failed or Transferring tasks
        // go back to NotStarted.
        if (fileItems.isNotEmpty()) fileItems
            .filter { it.state != TransferState.Finished }
            .forEach { it.state = TransferState.NotStarted }
        if (summaryItems.isNotEmpty()) summaryItems
            .filter { it.state != TransferState.Finished }
            .forEach { it.state = TransferState.NotStarted }
    }

    private fun setupRecycler(binding: ListLoadingBinding) {
        summaryAdapter = GenericModelAdapter<GenericItem> { item -> item.asSubmitItem() }
        fastAdapter = FastAdapter.with(listOf(fileAdapter, summaryAdapter))
        fastAdapter.setHasStableIds(true)

        recyclerView.apply {
            // Two spans per row. An item that is a GridItem gives its own spanSize, so a value of
            // 1 takes half a row, and any other item returns 2 and spans the full width.
            layoutManager = GridLayoutManager(this@OperationSummarySubmitFragment.context, 2).apply {

                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int =
                        (fastAdapter.getItem(position) as? GridItem)?.spanSize ?: 2
                }
            }

            val dec = DividerDecoration(binding.root.context, null, includeLast = false).apply {
                setTint(
                    ColorUtils.resolveColorWithAlpha(
                        binding.root.context, R.color
                            .neutral600, 0.40f
                    )
                )
                // Inset is 20dp converted to pixels (40px at density 2.0), or a plain 20 when the
                // resources are null.
                setInset(
                    App.compositionRoot.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 20f,
                            it.displayMetrics
                        ).toInt()
                    } ?: 20
                )
                setFilterRef(WeakReference(this@OperationSummarySubmitFragment))
            }

            with(recyclerView) {
                // Removes only the first existing decoration, so rebinding the view does not stack
                // two dividers.
                if (itemDecorationCount > 0)
                    removeItemDecorationAt(0)

                addItemDecoration(dec)

                // mutate keeps the alpha of 25 from changing other users of the same color
                // drawable.
                background = ContextCompat.getDrawable(binding.root.context, R.color.neutral600)
                    ?.mutate()?.apply {
                        alpha = 25
                    }
                adapter = fastAdapter
            }
        }
    }

    private fun GenericItem.asSubmitItem(): GenericItem? {
        return if (this is GenericItem) this else null
    }

    private fun createFileItem(item: Task) = SubmitFileUploadViewItem(item)

    private fun setupClickListener() {

        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is GenericItem) {
                // A SubmitSummaryItem must carry a DetailItem model, or the cast throws. Its tag
                // is sent only when non-empty and the model is enabled, while IconTextItem needs
                // only a non-empty tag. Either path pops the screen through navigateTo, and the
                // listener returns true, so every click is consumed.
                when (item) {
                    is LossRowItem -> listener4?.onAddClicked()
                    is SubmitSummaryItem -> {
                        (item.tag as? String)?.takeIf { it.isNotEmpty() && (item.model as DetailItem).enabled }
                            ?.also {
                                listener4?.onTextSubmitted(it)
                                navigateTo()
                            }
                    }

                    is IconTextItem -> {
                        (item.tag as? String)?.takeIf { it.isNotEmpty() }?.also {
                            listener4?.onTextSubmitted(it)
                            navigateTo()
                        }

                    }
                }
            }
            true
        }
    }

    /**
     * Starts a fresh run from the host's current list. If listener4 is null, both lists stay empty
     * and the chain goes straight to showProgress.
     */
    private fun prepareUploads() {
        fileAdapter.clear()
        fileItems.clear()
        summaryItems.clear()
        fileIndex = 0
        summaryIndex = 0
        listener4?.apply {
            getFileItemsList()?.forEach { item ->
                when {
                    item.id == null && item is UploadableFile -> {
                        fileItems.add(item)
                    }

                    // Changed downloaded files are queued only while SessionManager reports that
                    // metadata updates apply; otherwise they are skipped.
                    SessionManager.hasFileMetadataUpdate() && item.id != null && item is DownloadableFile && item.isChanged -> {
                        summaryItems.add(item)
                    }

                    else -> {
                    }
                }
            }
        }
        // Tasks reused from an earlier run keep Finished and lose any other state.
        resetPendingStates()
        // summary items come first in the adapter, followed by the files
        if (summaryItems.isNotEmpty()) summaryItems.forEach { fileAdapter.add(it) }
        if (fileItems.isNotEmpty()) fileItems.forEach { fileAdapter.add(it) }
    }

    private fun loadSummaryItems() {
        // Adds to summaryAdapter without clearing it first.
        listener4?.getSummaryItemsList()?.also {
            summaryAdapter.add(it)
        }
    }

    /**
     * Recurses once per task. At the end it moves on to files unless a metadata update failed and
     * there are no files: two summaries, no files and one failure show Retry here. With files
     * present, uploadNextFile reaches the same Retry through summaryFailed.
     */
    private fun uploadNextSummary() {

        if (summaryIndex >= summaryItems.size) {
            when {
                !summaryFailed || fileItems.isNotEmpty() -> uploadNextFile()
                else -> {
                    backDateView?.hide()
                    setSubmitButtonState(true, ButtonType.Retry, true)
                }
            }
            return
        }

        // A missing task or one that is not a DownloadableFile ends the chain without reaching
        // files or the Retry button.
        val item = summaryItems.getOrNull(summaryIndex) as? DownloadableFile ?: return

        statusLabel.text = getLocalizedString(
            R.string.label_update_summary,
            summaryIndex + 1, summaryItems.size
        )
        // Skipping finished tasks: with 4 tasks and the first one finished, summaryIndex becomes 1
        // and the progress becomes 1/4*95 = 23.75.
        if (item.state == TransferState.Finished) {
            summaryIndex++
            progressBar.updateProgress(summaryIndex.toFloat() / summaryItems.size * 95f)
            uploadNextSummary()
            return
        }
        recyclerView.smoothScrollToPosition(summaryIndex)
        item.state = TransferState.Transferring
        // While this stage runs, summaryIndex is also the global row, because summary tasks open
        // fileAdapter and fileAdapter is the first sub-adapter.
        fastAdapter.notifyAdapterItemChanged(summaryIndex, true)

        val fragRef = WeakReference(this@OperationSummarySubmitFragment)

        ApiClient.updateFileMetadata(item) { _, error ->

            val frag = fragRef.get() ?: return@updateFileMetadata
            // Drops the result when the fragment or its activity is gone, which also stops the
            // chain.
            if (frag.activity == null || frag.requireActivity().isFinishing)
                return@updateFileMetadata

            when (error) {
                null -> {
                    item.state = TransferState.Finished
                    item.setHasChanged(false)
                }

                else -> {
                    frag.summaryFailed = true
                    item.state = TransferState.Failed
                }
            }
            frag.fastAdapter.notifyAdapterItemChanged(frag.summaryIndex)
            // The 1 is converted to a float before the addition, so finishing task 0 of 4 gives
            // 1/4*90 = 22.5.
            frag.progressBar.updateProgress((frag.summaryIndex + 1.toFloat()) / frag.summaryItems.size * 90)

            // Incremented after the row refresh so that the refresh targets the task just
            // completed.
            frag.summaryIndex++
            frag.uploadNextSummary()
        }
    }

    private fun uploadNextFile() {

        if (fileIndex >= fileItems.size) {
            // Only a run with no failures in either stage reaches showProgress.
            if (!fileFailed && !summaryFailed) {
                showProgress()
            } else {
                backDateView?.hide()
                setSubmitButtonState(true, ButtonType.Retry, true)
            }
            return
        }
        val item = fileItems.getOrNull(fileIndex) as? UploadableFile ?: return

        statusLabel.text = getLocalizedString(
            R.string.process_summary_uploading,
            fileIndex + 1, fileItems.size
        )
        // The same skip rule as for metadata tasks lets a retry pass over files that were already
        // uploaded.
        if (item.state == TransferState.Finished) {
            fileIndex++
            progressBar.updateProgress(fileIndex.toFloat() / fileItems.size * 95f)
            uploadNextFile()
            return
        }
        // By now summaryIndex equals summaryItems.size, so with 2 summaries the second file
        // (fileIndex 1) is row 3.
        recyclerView.smoothScrollToPosition(summaryIndex + fileIndex)
        item.state = TransferState.Transferring
        fastAdapter.notifyAdapterItemChanged(summaryIndex + fileIndex, true)

        // callbacks hold the fragment only weakly
        val fragRef = WeakReference(this@OperationSummarySubmitFragment)
        // Takes three callbacks in order: the request handle, progress updates and completion.
        ApiClient.uploadFileAsync(item, { handle ->
            fragRef.get()?.also { frag ->
                frag.pendingTask?.cancel()
                frag.pendingTask = handle
            }
        },
            { p ->
                fragRef.get()?.takeIf { frag -> frag.activity != null && !frag.requireActivity().isFinishing }
                    ?.also { frag ->
                        frag.context?.also { context ->
                            context.postWithDelay(0f) {
                                // Gives the overall progress inside this stage: with p at 0.5,
                                // fileIndex 1 and 4 files, it is 1.5/4*95 ≈ 35.6. The update is
                                // posted through postWithDelay with zero delay.
                                frag.progressBar.updateProgress(((p + frag.fileIndex) / frag.fileItems.size * 95f).toFloat())
                            }
                        }
                    }
            }) { result, error ->

            fragRef.get()?.takeIf { frag -> frag.activity != null && !frag.requireActivity().isFinishing }
                ?.also { frag ->
                    val state =
                        if ((result as? FileUploadResult)?.getStatus() == ResultStatus.Success && error == null) {
                            // Success needs a FileUploadResult with Success status and a null
                            // error; anything else marks the file Failed.
                            TransferState.Finished
                        } else {
                            TransferState.Failed
                        }
                    item.state = state
                    // On failure the id becomes null, so a later prepareUploads collects the same
                    // file as a new upload again.
                    item.id = (result as? FileUploadResult)?.fileGuid
                    if (state == TransferState.Failed)
                        frag.fileFailed = true
                    frag.fastAdapter.notifyAdapterItemChanged(frag.summaryIndex + frag.fileIndex)
                    frag.progressBar.updateProgress((frag.fileIndex + 1.toFloat()) / frag.fileItems.size * 90)

                    // The increment and recursion run only if the fragment is still attached;
                    // otherwise the chain stops here.
                    frag.fileIndex++
                    frag.uploadNextFile()
                }
        }
    }

    /**
     * Shows the description in errorLabel, with its text trimmed. Text size and gravity come from
     * the listener only while it is attached.
     */
    fun showDescription(text: CharSequence) {
        errorLabel.setGoneWhen(false)
        errorLabel.text = text.trim()
        listener4?.apply {
            errorLabel.setTextSizeSp(getTextSize2())
            errorLabel.gravity = getGravity()
        }
        submitIvInfo.setGoneWhen(false)

    }

    /**
     * Writes the text as the subtitle of every LossRowItem's TitleItem model. getGlobalPosition
     * adds the rows of fileAdapter before the index.
     */
    fun updateSummaryText(text: String) {
        summaryAdapter.adapterItems.forEachIndexed { index, item ->
            (item as? LossRowItem)?.also {
                (it.model as TitleItem).subtitle = text
                fastAdapter.notifyAdapterItemChanged(summaryAdapter.getGlobalPosition(index))
            }
        }
    }

    /**
     * With no actionId, pops a single entry. Otherwise it pops back to that destination and keeps
     * it. The given handle is cancelled after navigation.
     */
    fun navigateTo(requestHandle: RequestHandle? = null, actionId: Int? = null) {
        val navController = findNavController()
        when (actionId) {
            null -> {
                navController.popBackStack()
            }

            else -> {
                navController.popBackStack(actionId, false)
            }
        }
        requestHandle?.cancel()
    }

    override fun onPreInflate() {
        // Throws IllegalArgumentException when the Config is absent; buttonText, when present,
        // becomes submitLabel.
        this.arguments?.getParcelable<Config>("DATA_CONFIG")?.also {
            config = it
            submitLabel = it.getButtonText()?.toString()
        }
            ?: throw IllegalArgumentException("Must have data config")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadSummaryItems()

        if (listener4?.hasSummary() == true)
            resetToSubmit()
    }


    /**
     * The retry branch keeps the current lists, resets unfinished tasks and both counters, and
     * restarts from the first metadata task, so only unfinished work is sent again. The fresh
     * branch rebuilds the lists and starts after postWithDelay(0.5f).
     */
    override fun resetToSubmit() {
        setSubmitButtonState(false, ButtonType.Submit, true)

        if (fileFailed || summaryFailed) {
            resetPendingStates()
            fastAdapter.notifyAdapterDataSetChanged()
            recyclerView.scrollToPosition(0)
            setSubmitButtonState(false, ButtonType.Submit, true)

            fileFailed = false
            summaryFailed = false
            fileIndex = 0
            summaryIndex = 0
            uploadNextSummary()
        } else {
            prepareUploads()

            context?.also {
                it.postWithDelay(0.5f) {
                    uploadNextSummary()
                }
            }
        }
    }

    /**
     * Draws dividers under every child except section headers.
     */
    override fun accepts(view: View): Boolean {
        return recyclerView.getChildViewHolder(view) !is SectionHeaderItem2.SectionHeaderViewHolder
    }

    override val submitEnabled: Boolean
        get() = false

    /**
     * Empty when the host has a summary; otherwise it is the Config title, which needs config to
     * be set already.
     */
    override val screenTitle: String?
        get() = when (listener4?.hasSummary()) {
            true -> ""
            else -> config.getTitle()?.toString()
        }

    /**
     * Paints the support action bar lightningYellow after the base setup.
     */
    override fun updateActionBar(menu: Menu?, inflater: MenuInflater?) {
        super.updateActionBar(menu, inflater)

        val appCompatActivity = requireActivity() as AppCompatActivity
        appCompatActivity.supportActionBar?.also { actionBar ->
            actionBar.setBackgroundDrawable(ColorResolver.colorDrawable(R.color.lightningYellow))

        }
    }

    override fun shouldShowOptionsMenu(): Boolean {
        return usesDefaultLayout
    }

    override val navIconRes: Int?
        get() = R.drawable.ic_line_arrow_left

    override fun onBindingCreated(binding: ListLoadingBinding) {
        super.onBindingCreated(binding)
        // keep the content below the action bar
        val tv = TypedValue()
        // Pads the content by the theme's action bar height, and only when that attribute
        // resolves.
        if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            val actionBarHeight =
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            submitRootContainer.setPadding(0, actionBarHeight, 0, 0)
        }

        // Must run before setupClickListener, which sets the listener on the lateinit fastAdapter
        // created here.
        setupRecycler(binding)
        setupClickListener()

        config.getMidChar()?.also {
            if (it.isNotEmpty() && listener4?.shouldShowDescription() == true)
                showDescription(it)
        }
    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement the listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnProcessSummaryListener) {
            listener4 = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnProcessSummaryListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels any upload in flight; callbacks that still arrive are stopped by their
        // weak-reference and activity checks.
        pendingTask?.cancel()
        listener4 = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The home arrow pops one back-stack entry, just as a summary selection does.
        android.R.id.home -> {
            navigateTo()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }
}
