/*
 * Shows a list of Task attachments in a RecyclerView and reports edits back to a host that
 * implements NoteAttachmentListener. The initial list comes from the arguments bundle that
 * newInstance builds. The listener is taken from the host activity in onAttach, then replaced by
 * the parent fragment in onCreateView when one exists. Tapping an attachment opens a full-screen
 * ImageViewer over all Task rows, with an overlay card that shows the name, date and location. The
 * host then changes the list through updateAttachment, removeAttachment, replaceAttachments and
 * addPhoto, and every change that alters the count is reported through onAttachmentCountChanged.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.analytics2.ErrorLogger
import app.analytics2.TrackingEvent
import app.data.LocationHelper
import app.data.MyLocation
import app.form.formatAddress
import app.model.site.ReportBlock
import app.model.site.SiteAddress
import app.model2.AttachmentItem
import app.model2.AttachmentSource
import app.model2.DownloadableFile
import app.model2.ItemCategory
import app.model2.Task
import app.model2.UploadableFile
import app.ui.binding.GuidedCardBinding
import app.ui.binding.RecyclerOnlyBinding

import com.stfalcon.frescoimageviewer.ImageViewer

import com.ixrozo.norvano.App
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.CollapsibleSectionItem
import com.ixrozo.norvano.formatDateRelaxed
import com.ixrozo.norvano.getLocalizedString
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.ixrozo.norvano.getTintedDrawable

class AttachmentFragment : Fragment() {
    private lateinit var binding: RecyclerOnlyBinding
    /**
     * Must be set before any click or public mutator runs, because every path below calls it
     * without a check.
     */
    lateinit var listener: NoteAttachmentListener
    /**
     * Holds only the list read from the arguments; later changes go to itemAdapter and never reach
     * this field.
     */
    lateinit var attachments: ArrayList<Task>

    /**
     * Callbacks to the host; each position passed is whatever the calling method had at hand,
     * which is an adapter position for onItemSelected and an image-list index for confirmRemove.
     */
    interface NoteAttachmentListener {
        fun onItemSelected(position: Int)
        fun confirmRemove(
            location: MyLocation?,
            currentBlock: ReportBlock,
            position: Int
        ): Boolean
        fun onAttachmentAdded(attachment: Task)
        fun onAttachmentCountChanged(count: Int)
    }

    lateinit var recyclerView: RecyclerView

    /**
     * Maps raw entries to list rows: a Task becomes an AttachmentItem, a String becomes a
     * collapsible section row, an existing GenericItem passes through unchanged, and any other type
     * maps to null.
     */
    private val itemAdapter = ModelAdapter<Any, IItem<*>>(
        { item ->
            when (item) {
                is Task -> AttachmentItem(item)
                is IItem<*> -> item
                is String -> CollapsibleSectionItem(item)
                else -> null
            } as IItem<*>?
        }
    )

    /**
     * Wraps only itemAdapter, so positions from fastAdapter and itemAdapter are the same.
     */
    private val fastAdapter = FastAdapter.with(
        listOf(itemAdapter)
    )

    private fun setupRecyclerView(binding: RecyclerOnlyBinding) {
        recyclerView = binding.recyclerView
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@AttachmentFragment.context)
            addItemDecoration(
                DividerDecoration(
                    requireContext(),
                    color = R.color.colorGrey
                )
            )
        }

        fastAdapter.apply {
            // Removes the row first and then reports its former position and the new count, so the
            // host sees the count after removal.
            addEventHook(object : ClickEventHook<IItem<*>>() {
                // Only a visible confirm button reacts to clicks
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is AttachmentItem.AttachmentViewHolder) {
                        val confirmButton = viewHolder.confirmButton
                        if (confirmButton.visibility == View.VISIBLE) confirmButton else null
                    } else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<IItem<*>>,
                    item: IItem<*>
                ) {
                    itemAdapter.remove(position)
                    listener.onItemSelected(position)
                    listener.onAttachmentCountChanged(itemAdapter.adapterItemCount)
                }
            })
            // Only AttachmentItem rows react, so section rows are ignored; returning true consumes
            // the click.
            onClickListener = { _, _, item, position ->
                if (item is AttachmentItem) onAttachmentClicked(item, position)
                true
            }
        }
        recyclerView.adapter = fastAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // An activity that does not implement the interface leaves listener unset unless a parent
        // fragment supplies it.
        if (context is NoteAttachmentListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecyclerOnlyBinding.inflate(inflater, container, false)
        // A missing bundle or key yields an empty list instead of failing.
        attachments = arguments?.getParcelableArrayList(ARG_ATTACHMENTS) ?: arrayListOf()
        setupRecyclerView(binding)

        itemAdapter.set(attachments)
        // A parent fragment takes precedence over the activity set in onAttach and must implement
        // the interface, or view creation throws.
        if (parentFragment != null) {
            this.listener = parentFragment as? NoteAttachmentListener
                ?: throw Exception("Parent fragment must implement NoteAttachmentListener")
        }
        return binding.root
    }

    private fun onAttachmentClicked(item: AttachmentItem, position: Int) {
        // Returns when the row has no model.
        val attachment = item.model as Task? ?: return

        // Only attachments whose isOverdue is true open the viewer; the others get an info dialog
        // and stop here.
        if (!attachment.isOverdue) {
            DialogHelper.infoDialog(
                requireContext(),
                getLocalizedString(R.string.location_not_required_title),
                getLocalizedString(R.string.location_not_required_message)
            ).show()
            return
        }

        ErrorLogger.track(TrackingEvent.ViewAttachmentEvent)
        val binding = GuidedCardBinding.inflate(layoutInflater, null, false)
        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val hierarchy = GenericDraweeHierarchyBuilder.newInstance(resources)
            .setPlaceholderImage(R.drawable.camera_fill.getTintedDrawable(R.color.colorWhite))

        // Section strings and other non-Task models are skipped, so an image index can differ from
        // the adapter position. For example, with one section row first, adapter position 1 is
        // image 0.
        val imageList = itemAdapter.models.filterIsInstance<Task>()
        // indexOf gives -1 when the task is not in the list, and maxOf clamps that to start at the
        // first image.
        val attachmentIndex = maxOf(0, imageList.indexOf(attachment))

        val imageViewer = ImageViewer.Builder(context, imageList)
            .setCustomDraweeHierarchyBuilder(hierarchy)
            .setFormatter { getImageUrl(it) }
            .setStartPosition(attachmentIndex)
            .setOverlayView(binding.root)
            .setImageChangeListener { position -> bindImageInfo(imageList, binding, position) }
            .show()

        // The close button is also the dismissal path for onRemoveClick, which triggers it through
        // callOnClick.
        binding.imageButton.setOnClickListener { imageViewer.onDismiss() }
    }

    private fun bindImageInfo(
        imageList: List<Task>,
        binding: GuidedCardBinding,
        position: Int
    ) {
        // An index outside the list gives a null task, which blanks both texts and takes the else
        // branch below.
        val task = imageList.getOrNull(position)
        binding.subtitleView.text = task?.name
        binding.titleView.text = task?.dueDate?.formatDateRelaxed()

        // The card's current constraints are copied, edited and written back by applyTo at the
        // end; edits made without clone would start from an empty set.
        ConstraintSet().run {
            clone(binding.contentLayout)

            if (task?.isDone == true) {
                val location = task.location

                if (location == null) {
                    binding.textView.text = getLocalizedString(R.string.select_location)
                } else {
                    // Runs asynchronously; the callback updates the label and also stores the
                    // formatted address on the shared MyLocation object.
                    LocationHelper(requireContext()).reverseGeocode(location.latitude, location.longitude) { lat, lon, address ->

                        if (address == null) {
                            binding.textView.text = getLocalizedString(R.string.location_failed)
                        } else {
                            val siteAddress = SiteAddress(address)
                            binding.textView.text = siteAddress.localityAndRegion
                            location.address = address.formatAddress()
                        }
                    }
                }

                // The index passed here is the image-list index, not the adapter position.
                binding.bottomLayout.setOnClickListener {
                    onRemoveClick(location, position = position, binding, it)
                }
            } else {
                // Without the location row the texts stretch to the parent's end
                setVisibility(binding.bottomLayout.id, View.GONE)
                connect(
                    binding.subtitleView.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
                )
                setMargin(
                    binding.subtitleView.id,
                    ConstraintSet.END,
                    App.appContext.resources?.let {
                        // Converts 32dp to pixels; without resources it falls back to a raw 32
                        // pixels.
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, it.displayMetrics).toInt()
                    } ?: 32
                )

                connect(
                    binding.titleView.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
                )
                setMargin(
                    binding.titleView.id,
                    ConstraintSet.END,
                    App.appContext.resources?.let {
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, it.displayMetrics).toInt()
                    } ?: 32
                )
            }

            applyTo(binding.contentLayout)
        }
        // Requests a redraw after the new constraints are applied.
        binding.root.invalidate()
    }

    /**
     * DownloadableFile yields the built API URL, or an empty string when buildUrl returns null;
     * UploadableFile yields its endpoint as text; any other type yields an empty string.
     */
    private fun getImageUrl(item: Any): String {
        var imageUrl = ""

        if (item is DownloadableFile) {
            imageUrl = ApiClient.buildUrl(item.viewEndpoint) ?: ""
        } else if (item is UploadableFile) {
            imageUrl = item.fileEndpoint.toString()
        }

        return imageUrl
    }

    private fun onRemoveClick(
        location: MyLocation?,
        position: Int,
        overlayBinding: GuidedCardBinding,
        view: View
    ) {
        // The viewer closes only when the host confirms; on refusal the overlay stays open.
        if (listener.confirmRemove(
            location,
            ReportBlock.AssessmentAttachmentBlock(),
            position
        )) {
            overlayBinding.imageButton.callOnClick()
        }
    }

    /**
     * Takes an adapter position. When updateLocation is true the location is overwritten even with
     * null, and then the viewer reopens for that row, subject to the same isOverdue check.
     */
    fun updateAttachment(position: Int, location: MyLocation?, updateLocation: Boolean) {
        val item = fastAdapter.getItem(position)
        if (item !is AttachmentItem) return

        if (updateLocation) {
            item.model.run {
                this.location = location
            }
        }
        onAttachmentClicked(item, position)
    }

    fun replaceAttachments(attachments: List<Task>) {
        // Both branches leave the adapter holding exactly the given list, and the count is
        // reported either way.
        if (attachments.isEmpty()) {
            itemAdapter.clear()
        } else {
            itemAdapter.set(attachments)
        }
        listener.onAttachmentCountChanged(itemAdapter.adapterItemCount)
    }

    /**
     * Keeps the row in place and only resets its location and clears its notes, then redraws that
     * row.
     */
    fun removeAttachment(position: Int, location: MyLocation?) {
        val item = fastAdapter.getItem(position)
        if (item !is AttachmentItem) return
        (item.model as? Task)?.run {
            this.location = location
            this.notes = null
        } ?: return
        fastAdapter.notifyAdapterItemChanged(position)
    }

    fun addPhoto(
        thumb: Bitmap,
        photoUri: Uri,
        fileContext: ItemCategory,
        isTracked: Boolean,
        isRequired: Boolean,
        location: MyLocation?,
        source: AttachmentSource,
    ) {
        // The number is one past the current row count, section rows included; with two rows the
        // label ends in 3.
        val index = itemAdapter.adapterItemCount + 1
        // The new file is created locally with its URI, and its thumbnail bitmap is used as the
        // row icon until the file is uploaded.
        val placeholderFile = UploadableFile(
            photoUri, "${fileContext.getLabel()} $index", context = fileContext
        ).apply {
            this.setPinned(isTracked)
            isActive = isRequired
            this.location = location
            icon = BitmapDrawable(resources, thumb)
        }

        itemAdapter.add(placeholderFile)
        listener.onAttachmentAdded(placeholderFile)
        // The delay lets the new row be laid out before the list scrolls to it.
        recyclerView.postDelayed({ scrollToBottom() }, 180)
        ErrorLogger.run {
            track(TrackingEvent.CameraAttachmentEvent)
            track(TrackingEvent.AddAttachmentEvent(fileContext, source))
        }
        // Reported after onAttachmentAdded, so the count already includes the new file.
        listener.onAttachmentCountChanged(itemAdapter.adapterItemCount)
    }

    private fun scrollToBottom() {
        // Targets the last row of the whole adapter, so it should run only after an item has been
        // added.
        binding.recyclerView.smoothScrollToPosition(fastAdapter.itemCount - 1)
    }

    /**
     * Counts every row, so section rows also make the list non-empty.
     */
    val isAdapterEmpty get() = itemAdapter.adapterItems.isEmpty()

    companion object {
        const val ARG_ATTACHMENTS = "ARG_ATTACHMENTS"

        // The host should create the fragment this way, because onCreateView reads the list back
        // from ARG_ATTACHMENTS.
        fun newInstance(attachments: ArrayList<Task>): Fragment = AttachmentFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ARG_ATTACHMENTS, attachments)
            }
        }
    }
}
