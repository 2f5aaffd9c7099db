/*
 * Shows note attachment entries as list rows. getLayoutId and createViewHolder supply
 * ListingAdapter with the row layout and the holder factory. Each NoteViewHolder then fills the
 * row's texts and attachment badge from one NoteAttachmentModel.
 */
package app.pager

import android.view.View
import app.model.note.NoteAttachmentModel
import app.tabs.ListingAdapter
import app.ui.binding.AttachmentItemBinding2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.setInvisibleWhen
import java.lang.ref.WeakReference
import java.text.DateFormat

class NoteListAdapter(val noteListing: MutableList<NoteAttachmentModel>, reference: WeakReference<RecyclerItemListener>?)
    : ListingAdapter<NoteAttachmentModel, NoteListAdapter.NoteViewHolder>(noteListing, reference) {

    override fun getLayoutId() = R.layout.attachment_item2

    /**
     * AttachmentItemBinding2 is the view binding for the attachment_item2 layout named by
     * getLayoutId, so the view passed in must be inflated from that layout.
     */
    override fun createViewHolder(view: View): NoteViewHolder = NoteViewHolder(AttachmentItemBinding2.bind(view))

    class NoteViewHolder(private val binding: AttachmentItemBinding2) : ListingAdapter.ItemViewHolder<NoteAttachmentModel>(binding.root) {
        override fun bindData(item: NoteAttachmentModel) {
            binding.attachmentPostedSubTitle.text = item.who
            // A null date shows empty text. Otherwise the date is formatted in the default
            // locale's short date style.
            binding.attachmentPostedTitle.text = item.date?.let { DateFormat.getDateInstance(DateFormat.SHORT).format(it) } ?: ""
            binding.attachmentTitle.text = item.detail
            with(binding.attachmentImage) {
                // The image is hidden when the attachment list is null or empty. When it is shown,
                // the badge below carries the attachment count, with maxNumber set to 9 first.
                setInvisibleWhen(item.attachments.isNullOrEmpty())
                numberedBadge.maxNumber = 9
                numberedBadge.number = item.attachments.size
            }
        }
    }

}
