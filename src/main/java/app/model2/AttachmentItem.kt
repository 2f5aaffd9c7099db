/*
 * Shows a Task as a FastAdapter list row with a name, a status line, a thumbnail and a hidden
 * confirmation row. Each view holder is created once per view and wires the more button to fade
 * the confirmation row in and the left button to fade it out. bindView then fills the row from
 * each task and fetches a place name or an icon asynchronously where needed. The geocode result is
 * written only while the status text still carries the same task as its tag. The icon load reaches
 * the binding through a weak reference.
 */
package app.model2

import android.app.Activity
import android.content.Context
import android.location.Address
import android.view.View
import android.widget.Button
import app.data.LocationHelper
import app.model.site.SiteAddress
import app.ui.binding.ProgressItemBinding2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import java.lang.ref.WeakReference
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.getLocalizedString

class AttachmentItem(model: Task) : ModelAbstractItem<Task, AttachmentItem.AttachmentViewHolder>(model) {
    override val type: Int get() = R.id.task_list_item

    override val layoutRes: Int get() = R.layout.progress_item

    override fun getViewHolder(v: View): AttachmentViewHolder {
        val binding = ProgressItemBinding2.bind(v)
        return AttachmentViewHolder(binding)
    }

    class AttachmentViewHolder(private val binding: ProgressItemBinding2) : FastAdapter.ViewHolder<AttachmentItem>(binding.root) {
        val confirmButton: Button = binding.rightButton

        init {
            binding.progressBar.setGoneWhen(true)
            binding.progressBar.indeterminateDrawable

            binding.moreButton.setOnClickListener(::onDeleteClicked)
            binding.leftButton.setOnClickListener(::onCancelClicked)

            // The confirmation row starts transparent and hidden, and swallows clicks
            binding.actionRow.alpha = 0f
            binding.actionRow.setInvisibleWhen(true)
            binding.actionRow.isClickable = true
        }

        private fun hideConfirmation() {
            setConfirmationVisible(show = false, animated = true)
        }

        private fun onDeleteClicked(@Suppress("UNUSED_PARAMETER") view: View) {
            setConfirmationVisible(show = true, animated = true)
        }

        private fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View) {
            hideConfirmation()
        }

        /**
         * When animated, alpha is first set to the opposite end and the row made visible, then it
         * fades to the target over 180 ms. Only when the fade ends does the row become invisible
         * for show = false. For example, hiding goes from alpha 1 to 0 and then invisible. When
         * not animated, alpha and visibility jump straight to their final values.
         */
        private fun setConfirmationVisible(show: Boolean, animated: Boolean) {
            val targetAlpha = if (show) 1f else 0f

            if (animated) {
                binding.actionRow.alpha = 1 - targetAlpha
                binding.actionRow.setInvisibleWhen(false)
                binding.actionRow.animate()
                    .alpha(targetAlpha)
                    .setDuration(180)
                    .withEndAction { applyConfirmationVisibility(binding, show) }
                    .start()
            } else {
                binding.actionRow.alpha = targetAlpha
                binding.actionRow.setInvisibleWhen(!show)
            }
        }

        private fun applyConfirmationVisibility(binding: ProgressItemBinding2, show: Boolean) {
            binding.actionRow.setInvisibleWhen(!show)
        }

        /**
         * The address is looked up only when the given context is an Activity. For any other
         * context the callback is never called, so the status text keeps whatever it showed
         * before. The callback gets the requested coordinates, not the ones the helper reports.
         */
        private fun reverseGeocode(lat: Double, lon: Double, context: Context, callback: (Double, Double, Address?) -> Unit) {
            if (context is Activity) {

                LocationHelper(itemView.context).reverseGeocode(lat, lon) { _, _, address ->
                    callback(lat, lon, address)
                }
            }
        }

        override fun bindView(
            item: AttachmentItem,
            payloads: List<Any>
        ) {
            val task = item.model

            val binding = binding
            binding.nameText.text = task.owner.name
            // Archived tasks show the confirmation row at once and without animation, so binding a
            // recycled view never plays a fade.
            setConfirmationVisible(task.isArchived, animated = false)

            binding.moreButton.setInvisibleWhen(!task.isActive)
            binding.coverImage.setInvisibleWhen(!task.isOverdue)
            val w = WeakReference(binding)
            // Tagging the status text with the current task lets the geocode callback check by
            // identity that the view has not been rebound to another task before it writes.
            binding.statusText.tag = task

            // Done tasks show a status line. It is a fixed uploaded text when there is no
            // location, the geocoded locality and region when there is a location but no notes,
            // and the notes otherwise.
            if (task.isDone) {

                val location = task.location
                val notes = task.notes
                binding.statusText.setGoneWhen(false)

                if (location == null) {
                    binding.statusText.text = getLocalizedString(R.string.uploaded)
                }
                else if (notes == null) {

                        // A null address shows the location-not-specified text instead of a place
                        // name.
                        reverseGeocode(location.latitude, location.longitude, itemView.context, callback = { _, _, address ->
                            val lastComponent = if (address == null)
                                ResourceUtils.getString(R.string.location_not_specified)
                            else SiteAddress(address).localityAndRegion
                            if (binding.statusText.tag === task) binding.statusText.text = lastComponent
                        })

                }
                else {
                    binding.statusText.text = notes
                }

            } else {
                binding.statusText.setGoneWhen(true)
            }

            // Downloadable files that have no icon yet show the progress bar while loading. Every
            // other task shows its icon, or the shared placeholder, right away.
            if (task is DownloadableFile && task.icon == null) {
                binding.progressBar.setGoneWhen(false)

                task.load {
                    // If the binding has already been collected, the load result is dropped.
                    val binding = w.get() ?: return@load
                    binding.progressBar.setGoneWhen(true)

                    // A null result from load shows the task's icon. Any non-null result shows the
                    // placeholder.
                    val icon = if (it == null) task.icon else DownloadableFile.placeholder
                    binding.thumbImage.setImageDrawable(icon)
                }
            } else {
                val icon = task.icon ?: DownloadableFile.placeholder
                binding.thumbImage.setImageDrawable(icon)
                binding.progressBar.setGoneWhen(true)
            }
        }

        /**
         * Nothing is released or cancelled on unbind.
         */
        override fun unbindView(item: AttachmentItem) {}
    }
}
