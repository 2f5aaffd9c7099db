/*
 * Builds a FastAdapter section header cell that shows a title over a background and holds an
 * action button that can be highlighted. getViewHolder styles each new holder once, bindView then
 * sets the title and dp top padding on every bind, and the holder's updateState swaps background
 * and button alpha either at once or through a posted 180 ms animation.
 */
package app.pager

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ButtonTextBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.animateBackgroundColorRes
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * Section header cell whose action button fades in while the header is highlighted.
 */
class SectionHeaderItem(
    private var title: CharSequence,
    private val textSize: Float = 18F,
    private val topPadding: Int = 15,
    private val backgroundId: Int = 2131034186,
) : AbstractItem<SectionHeaderItem.HeaderViewHolder>(), IFieldsFormModelItem {

    override val layoutRes: Int
        get() = R.layout.button_text_fullwidth

    /**
     * Shared by every instance, so FastAdapter treats all section headers as one view type and can
     * reuse holders among them.
     */
    override val type: Int
        get() = R.id.container_section_header

    fun bindCell(viewHolder: HeaderViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)

        viewHolder.binding.textView6.text = title
        // A blank title removes the text view from layout rather than leaving an empty line.
        viewHolder.binding.textView6.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        viewHolder.itemView.run {
            // top padding is given in dp
            var top = topPadding
            // Without resources topPadding is used as raw pixels; otherwise e.g. the default 15dp
            // becomes 45px at density 3.
            val resources: Resources? = App.appContext.resources
            if (resources != null) {
                top = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    top.toFloat(),
                    resources.displayMetrics
                ).toInt()
            }
            // Only the top padding changes; the other sides are kept from the view.
            setPadding(
                paddingLeft,
                top,
                viewHolder.itemView.paddingRight,
                viewHolder.itemView.paddingBottom
            )
        }
    }

    override fun bindView(viewHolder: HeaderViewHolder, payloads: List<Any>) {
        bindCell(viewHolder, payloads)
    }

    override fun getViewHolder(v: View): HeaderViewHolder {
        val binding = ButtonTextBinding.bind(v)
        return HeaderViewHolder(backgroundId, binding).apply {
            // Background, text size and colour are set only when a holder is made, from the item
            // that made it, so a reused holder keeps them.
            binding.buttonTextContainer.background = ContextCompat.getDrawable(v.context, backgroundId)
            binding.textView6.textSize = textSize
            binding.textView6.setTextColor(ContextCompat.getColor(v.context, 2131035400))
        }
    }

    class HeaderViewHolder(
        private val defaultBackgroundId: Int,
        val binding: ButtonTextBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        val actionButton: ImageButton = binding.button

        init {
            // The button starts transparent and is shown only through updateState.
            actionButton.alpha = 0f
        }

        /**
         * Returns post's Boolean result when animating and Unit otherwise.
         */
        fun updateState(visible: Boolean, animate: Boolean): Any {
            if (animate) {
                // Queued on the button's message queue instead of running now, so the animation
                // starts later on the UI thread.
                return actionButton.post {
                    animateHeader(binding, visible, this)
                }

            } else {
                binding.buttonTextContainer.background = ContextCompat.getDrawable(
                    itemView.context,
                    if (visible) 2131034240 else defaultBackgroundId
                )

                actionButton.alpha = if (visible) 1f else 0f
            }
            return Unit
        }

        companion object {
            /**
             * Background and button fade run together over 180 ms; only alpha changes, so the
             * button stays in the layout.
             */
            private fun animateHeader(binding: ButtonTextBinding, visible: Boolean, header: HeaderViewHolder) {
                binding.buttonTextContainer.animateBackgroundColorRes(
                    if (visible) 2131034240 else header.defaultBackgroundId,
                    180L,
                )

                header.actionButton.animate()
                    .alpha(if (visible) 1f else 0f)
                    .setDuration(180L)
                    .start()
            }
        }
    }
}
