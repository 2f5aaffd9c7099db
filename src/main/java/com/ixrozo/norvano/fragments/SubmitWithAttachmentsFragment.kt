/*
 * Uploads, one at a time, those attachments of an operation that have no id yet, and lists them as
 * progress rows. The host activity must implement OnFragmentInteractionListener. In
 * onActivityCreated the attachments of its submitResult are loaded, and uploadNext starts a chain
 * in which each upload's callback moves currentIndex on and calls uploadNext again. Callbacks
 * reach the fragment through a WeakReference and are dropped once the activity is finishing. When
 * the last item is done, any failure turns the button into Retry, and resetToSubmit answers it by
 * resetting unfinished files and starting again from index 0; with no failure, finishSubmission
 * runs.
 */
package com.ixrozo.norvano.fragments

import app.model2.FileUploadResult
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResultStatus
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.disableItemAnimator
import app.model2.Operation2
import app.model2.TransferState
import app.model2.UploadableFile
import network.RequestHandle
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import java.lang.ref.WeakReference

class SubmitWithAttachmentsFragment : SubmitFragment() {

    /**
     * Set in onAttach and cleared in onDetach; its submitResult supplies the operation whose
     * attachments are uploaded.
     */
    private var listener3: OnFragmentInteractionListener? = null
    /**
     * Position in items of the file being handled; it also drives the progress maths and goes back
     * to 0 on retry.
     */
    private var currentIndex: Int = 0
    /**
     * Set by any failed upload in the current pass; at the end of the pass it chooses Retry over
     * finishing.
     */
    private var retryRequested: Boolean = false

    // state for the upload operation
    private var uploadJob: RequestHandle? = null

    /**
     * The mapper uses !!, so a null model would throw; loadAttachments fills the list with
     * mapNotNull, so it holds no nulls.
     */
    private val models: ModelAdapter<UploadableFile?, SubmitFileUploadViewItem> =
        ModelAdapter.models { SubmitFileUploadViewItem(it!!) }

    private val adapter: GenericFastAdapter
            = FastAdapter.with(listOf(models))

    /**
     * Rows wrap these same file objects, so changing a file's state and notifying its position
     * redraws that row.
     */
    private var items: List<UploadableFile?> = ArrayList()


    interface OnFragmentInteractionListener : SubmitFragmentListener {
        val submitResult: Operation2?
    }

    /**
     * Every file that is not Finished becomes NotStarted, so a new pass uploads the failed files
     * again and skips the finished ones.
     */
    private fun markPendingUploads() {
        items.forEach { file ->
            if (file?.state != TransferState.Finished) {
                file?.state = TransferState.NotStarted
            }
        }
    }

    override fun onPreInflate() {
    }

    override val navIconRes: Int?
        get() = titleResId

    override fun shouldShowOptionsMenu(): Boolean {
        return true
    }

    override val submitEnabled: Boolean
        get() = false

    override val screenTitle: String?
        get() = arguments?.getCharSequence(TITLE_KEY)?.toString()

    /**
     * Only attachments that are UploadableFile and have a null id are kept; an attachment with an
     * id, or of another type, is dropped.
     */
    private fun loadAttachments(operation: Operation2) {
        // attachments that already have an id are skipped
        this.items = operation.attachments
            .mapNotNull { (if (it.id != null) null else it) as? UploadableFile }
            .toMutableList()
        markPendingUploads()
        models.set(items)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no listener or a null submitResult nothing is loaded and no upload starts.
        listener3?.submitResult?.let {
            loadAttachments(it)
            setSubmitButtonState(shouldAnimate = false, type = ButtonType.Submit, enabled = false)

            uploadNext()
        }
    }

    /**
     * Handles the item at currentIndex; callbacks and skipped items call it again, so the list is
     * processed strictly in order.
     */
    private fun uploadNext() {

        // All items processed: offer Retry after any failure, otherwise finish
        if (currentIndex >= items.size) {
            if (retryRequested) {
                setSubmitButtonState(shouldAnimate = true, type = ButtonType.Retry, enabled = true)
            } else {
                finishSubmission()
            }
            return
        }

        val item = items.getOrNull(currentIndex) ?: return

        // Shows a 1-based position, e.g. the first of 3 files reads 1 of 3.
        statusLabel.text = getLocalizedString(
            R.string.uploading_attachment_progress, currentIndex + 1, items.size)

        // Skip Attachments with previously finished state
        if (item.state == TransferState.Finished) {
            currentIndex += 1
            // Skipped files still advance the bar: skipping index 0 of 3 gives 1 / 3 × 95 ≈ 31.7.
            progressBar.updateProgress((currentIndex.toFloat() / items.size) * 95f)
            uploadNext()
            return
        }

        // Begin the upload
        recyclerView.smoothScrollToPosition(currentIndex)
        item.state = TransferState.Transferring
        // The true payload makes the row animate its alpha and background to the Transferring
        // look.
        adapter.notifyAdapterItemChanged(currentIndex, true)

        // capture fragment entity in a weak pointer
        val that = WeakReference(this)

        val client = ApiClient

        client.uploadFileAsync(item,
            requestCreationHandler = { task ->
                that.get()?.let {
                    // Cancels any earlier request handle and keeps the new one, so onDetach can
                    // cancel the upload in flight.
                    it.uploadJob?.cancel()
                    it.uploadJob = task
                }
            },
            progressHandler = { progress ->
                // don't pass progress if activity is destroyed
                that.get()?.takeIf { it.activity?.isFinishing == false }?.let { ref ->
                    val progressAction: () -> Unit = {
                        ref.progressBar.updateProgress(
                            (((progress + ref.currentIndex) / ref.items.size) * 95.0f).toFloat()
                        )
                    }

                    // note, it won't run instantly even if the delay
                    // period is zero
                    ref.context?.let {
                        // The bar shows (progress + currentIndex) / size × 95, e.g. progress 0.5
                        // on index 1 of 4 gives 1.5 / 4 × 95 ≈ 35.6.
                        it.postWithDelay(0F, progressAction)
                    }
                }
            },
            callback = { result, appError ->

                that.get()?.takeIf { it.activity?.isFinishing == false }?.let { ref ->

                    val status = when {
                        (result as? FileUploadResult)?.getStatus() == ResultStatus.Success && appError == null ->
                            TransferState.Finished
                        else ->
                            TransferState.Failed
                    }

                    // A file is Finished only if the result is a FileUploadResult with Success
                    // status and there is no error; anything else, a null result included, is
                    // Failed.
                    item.state = status
                    // The id is overwritten with the result's fileGuid, or null when the result is
                    // not a FileUploadResult.
                    item.id = (result as? FileUploadResult)?.fileGuid

                    if (status == TransferState.Failed) {
                        ref.retryRequested = true
                    }

                    // No payload here, so the row jumps straight to its final look without
                    // animating.
                    ref.adapter.notifyAdapterItemChanged(ref.currentIndex)
                    // Completed files scale to 90, e.g. finishing index 1 of 4 gives 2 / 4 × 90 =
                    // 45.
                    ref.progressBar.updateProgress(
                        ((ref.currentIndex + 1) / ref.items.size.toFloat()) * 90
                    )

                    // Incremented only after the row was notified, so the notify above targets the
                    // file that just finished.
                    ref.currentIndex++
                    // Call upload on the next item
                    ref.uploadNext()
                }
            }
        )
    }

    /**
     * After a failed pass the retry is run here instead of in the base reset.
     */
    override fun resetToSubmit() {
        if (retryRequested) {
            markPendingUploads()
            // A full refresh, because the reset may have changed any number of rows.
            adapter.notifyAdapterDataSetChanged()
            recyclerView.scrollToPosition(0)

            setSubmitButtonState(
                shouldAnimate = false,
                type = ButtonType.Submit,
                enabled = true
            )

            retryRequested = false
            currentIndex = 0
            uploadNext()
        } else super.resetToSubmit()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the listener fails at attach time.
        if (context is OnFragmentInteractionListener) listener3 = context
        else throw RuntimeException("$context must implement OnOperationFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()

        // Stops an upload still in flight when the fragment leaves its activity.
        uploadJob?.cancel()
        listener3 = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(view.context)
        // With the item animator off, a row changes only through the holder's own alpha and
        // background animations.
        recyclerView.disableItemAnimator()
        onPrepareViews()

        recyclerView.setAdapter(adapter)

        // The inset is 20 dp converted to pixels, or 20 raw pixels if resources are unavailable.
        val dividerDecoration = DividerDecoration(view.context, null, includeLast = false).apply {
            setTint(ColorUtils.resolveColorWithAlpha(view.context, R.color.list_divider, 0.4f))
            setInset(App.compositionRoot.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f,
                    it.displayMetrics
                ).toInt()
            } ?: 20)
        }

        recyclerView.addItemDecoration(dividerDecoration)

        // Mutated so that the alpha of 25 (0.10 × 255 = 25.5, truncated) applies only to this
        // list's background.
        recyclerView.background =
            ContextCompat
                .getDrawable(view.context, R.color.list_divider)
                ?.mutate()
                ?.also { it.alpha = (0.10f * 255).toInt() }
    }

    private var titleResId: Int? = null

    fun onPrepareViews () { }


    companion object {

        /**
         * Key shared by newInstance, which stores the title, and screenTitle, which reads it back.
         */
        private const val TITLE_KEY = "TITLE"

        /**
         * Creates a new instance of this fragment showing the given title.
         */
        fun newInstance(title: CharSequence?): SubmitWithAttachmentsFragment =
                SubmitWithAttachmentsFragment()
                    .apply {
                        val args = Bundle()
                        args.putCharSequence(TITLE_KEY, title)
                        arguments = args
                    }
    }
}
