/*
 * Shows one upload Task as a list row whose look follows the task's TransferState. The item wraps
 * the Task, and its ViewHolder reads that model on each bind. Binding shows the progress bar only
 * while transferring, plays the status animation when finished and the fail animation when failed,
 * and sets the row's alpha and background colour for the state. A true first payload posts these
 * alpha and background changes as animations instead of setting them at once. The holder keeps the
 * posted Runnable so a later bind or an unbind can remove it first.
 */
package com.ixrozo.norvano.fragments

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.R
import com.ixrozo.norvano.animateBackgroundColor
import com.ixrozo.norvano.animateBackgroundColorRes
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import app.ui.binding.ProgressItemBinding
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IItem
import app.model2.Task
import app.model2.TransferState
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

/**
 * The Task passed in becomes the item's model; each bind reads its name and state again, so a
 * caller changes the Task and then notifies the row's position to redraw it.
 */
class SubmitFileUploadViewItem(
    model: Task
) : ModelAbstractItem<Task, SubmitFileUploadViewItem.ViewHolder>(model), IItem<SubmitFileUploadViewItem.ViewHolder> {

    override val layoutRes: Int get() {
        return R.layout.progress_item
    }

    /**
     * FastAdapter uses this value as the view type when it recycles holders between items.
     */
    override val type: Int get() {
        return R.id.model_id_message;
    }

    override fun getViewHolder(v: View): ViewHolder {
        val binding = ProgressItemBinding.bind(v)
        return ViewHolder(binding);
    }

    class ViewHolder(
        binding: ProgressItemBinding
    ) : FastAdapter.ViewHolder<SubmitFileUploadViewItem>(binding.root) {


        private val label: AutoSizeTextView = binding.messageText
        private val progressBar: ProgressBar = binding.progressBar
        private val status_icon: ImageView = binding.statusIcon
        private val icon_view: ImageView = binding.iconView
        /**
         * The Runnable posted by the last animated bind, kept so the next bind or unbind can
         * remove it from the view's queue before it runs.
         */
        private var pendingAnimation: Runnable? = null

        /**
         * Both animated drawables are built once per holder and set into their icons in init, so a
         * bind only restarts them; create may return null, hence the safe calls below.
         */
        private val transferDrawable: AnimatedVectorDrawableCompat? =
            AnimatedVectorDrawableCompat.create(binding.root.context, R.drawable.transferring_stroke)
        private val failAnimation: AnimatedVectorDrawableCompat? =
            AnimatedVectorDrawableCompat.create(binding.root.context, R.drawable.ic_blink)
        /**
         * Mutated before the alpha is set, so the 80% alpha (0.80 × 255 = 204) stays on this
         * holder's copy of the colour drawable; this is the static background for Failed rows.
         */
        private val dimmedBackground: Drawable? =
            ContextCompat.getDrawable(
                binding.root.context,
                R.color.red_on_dark_tint
            )
                ?.mutate()
                ?.also { it.alpha = (0.80f * 255).toInt() }

        init {
            status_icon.setImageDrawable(transferDrawable)
            icon_view.setImageDrawable(failAnimation)
        }


        /**
         * Fades the row to 0.7 for NotStarted and to 1.0 for any other state over 400 ms; the
         * parameter named drawable is the Task.
         */
        private fun animateAlpha(holder: ViewHolder, drawable: Task) {
            holder.itemView
                .animate()
                .alpha(if (drawable.state == TransferState.NotStarted) 0.7f else 1.0f)
                .setDuration(400L)
                .start()
        }

        /**
         * Picks the same colour per state as the direct branch of bindView, but animates to it;
         * Failed resolves the red with 0.80 alpha to match dimmedBackground.
         */
        private fun animateBackground(drawable: Task, holder: ViewHolder) {
            when (drawable.state) {
                TransferState.NotStarted,
                TransferState.Transferring,
                -> holder.itemView.animateBackgroundColorRes(R.color.iris_on_dark_tint, 250L)


                TransferState.Finished,
                -> holder.itemView.animateBackgroundColorRes(R.color.black_tint_30, 250L)

                TransferState.Failed,
                -> holder.itemView.animateBackgroundColor(ColorUtils.resolveColorWithAlpha(
                    holder.itemView.context, R.color.red_on_dark_tint, 0.80f))
            }
        }


        override fun bindView(item: SubmitFileUploadViewItem, payloads: List<Any>) {

            val drawable = item.model

            label.setText(drawable.name)
            progressBar.setGoneWhen(drawable.state != TransferState.Transferring)
            // Each state shows at most one indicator: the progress bar for Transferring, the
            // status icon for Finished, the fail icon for Failed, and none for NotStarted.
            when (drawable.state) {
                TransferState.NotStarted -> {
                    progressBar.setGoneWhen(true);
                    status_icon.setInvisibleWhen(true)
                    icon_view.setInvisibleWhen(true)
                }

                TransferState.Transferring -> {
                    progressBar.setGoneWhen(false);
                    status_icon.setInvisibleWhen(true)
                    icon_view.setInvisibleWhen(true)
                }

                TransferState.Finished -> {
                    progressBar.setGoneWhen(true);
                    status_icon.setInvisibleWhen(false)
                    icon_view.setInvisibleWhen(true)
                    // Stopping before starting makes the animation play again from its first frame
                    // on every bind into this state.
                    transferDrawable?.stop()
                    transferDrawable?.start()
                }

                TransferState.Failed -> {
                    progressBar.setGoneWhen(true);
                    status_icon.setInvisibleWhen(true)
                    icon_view.setInvisibleWhen(false)
                    failAnimation?.stop()
                    failAnimation?.start()
                }
            }

            // A Runnable left over from an earlier bind is removed first, so at most one deferred
            // transition is queued and an old one cannot animate the row after the state changes.
            pendingAnimation?.let { itemView.removeCallbacks(it) }
            pendingAnimation = null
            // Only the first payload counts: notifyAdapterItemChanged(i, true) gives [true] and
            // animates, while a plain change or a fresh bind gives an empty list and sets the
            // values at once.
            when (payloads.firstOrNull()) {
                true -> {
                    // a true payload asks for an animated transition
                    val pending = Runnable {
                        animateAlpha(this, drawable)
                        animateBackground(drawable, this)
                    }
                    pendingAnimation = pending
                    itemView.post(pending)
                }
                else -> {
                    // rebind the view
                    itemView.alpha = if (drawable.state == TransferState.NotStarted) 0.7f else 1.0f
                    // Failed reuses the prebuilt dimmedBackground; the other states fetch a colour
                    // drawable on each bind.
                    itemView.background  = when (drawable.state) {
                        TransferState.NotStarted,
                        TransferState.Transferring,
                        -> ContextCompat.getDrawable(itemView.context, R.color.iris_on_dark_tint)

                        TransferState.Finished,
                        -> ContextCompat.getDrawable(itemView.context, R.color.black_tint_30)

                        TransferState.Failed,
                        -> dimmedBackground
                    }
                }
            }
        }

        override fun unbindView(item: SubmitFileUploadViewItem) {
            // A row recycled for another item drops the old item's pending and running
            // animations, so they don't override the new item's alpha and background.
            pendingAnimation?.let { itemView.removeCallbacks(it) }
            pendingAnimation = null
            itemView.animate().cancel()
        }

    }


}
