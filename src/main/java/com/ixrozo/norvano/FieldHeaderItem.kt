/*
 * Renders a field's header row in a FastAdapter list. The constructor copies the title, subtitle,
 * suffix and badge from the model once. bindView then pushes those cached values into the text_row
 * binding and replaces only the top padding with a dp value converted to pixels.
 */
package com.ixrozo.norvano

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TextRowBinding
import com.mikepenz.fastadapter.items.AbstractItem
import app.model2.FieldModel

class FieldHeaderItem(
    field: FieldModel,
    private val icon: Drawable? = null,
    private val topPadding:Int = 20
) : AbstractItem<FieldHeaderItem.FieldHeaderViewHolder>() {

    private val title: String = field.fieldName
    /**
     * A null subtitle or suffix becomes an empty string, so bindView always passes a non-null
     * value.
     */
    private val subtitle: String = field.subTitle ?: ""
    private val suffix: String = field.fieldNameSuffix ?: ""
    /**
     * The badge is built once at construction. When groupKey is null the badge is null, and
     * bindView hides the image.
     */
    private val badgeDrawable: Drawable? = field.groupKey?.createIcon()

    /**
     * create ViewHolder
     */
    override fun getViewHolder(v: View): FieldHeaderViewHolder {
        return FieldHeaderViewHolder(TextRowBinding.bind(v))
    }

    override val layoutRes: Int get() {
        return R.layout.text_row
    }

    override val type: Int get() {
        // This view type id keeps FastAdapter from reusing holders of other item kinds for this
        // row.
        return R.id.field_header_item
    }

    /**
     * bind data to ViewHolder
     * @param viewHolder ViewHolder
     * @param payloads List<Object>
     */
    override fun bindView(viewHolder: FieldHeaderViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        val root = viewHolder.itemView
        root.background = root.background
        // Only the top padding is replaced; the other sides keep what the recycled view already
        // had.
        val paddingLeft = viewHolder.itemView.paddingLeft
        val paddingRight = viewHolder.itemView.paddingRight
        val paddingBottom = viewHolder.itemView.paddingBottom
        // If resources are unavailable, the raw dp number is used as pixels. With resources at
        // density 2.0, the default 20 dp becomes 40 px.
        var topPaddingPx = topPadding
        App.compositionRoot.getResources()?.let {
            topPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topPaddingPx.toFloat(), it.displayMetrics).toInt()
        }
        root.setPadding(paddingLeft,topPaddingPx,paddingRight, paddingBottom)

        val binding = viewHolder.binding
        binding.firstText.setTextOrHide(title.appendIfNotEmpty(":"))
        binding.secondText.setTextOrHide(subtitle)
        binding.autoSizeText.setTextOrHide(suffix)

        // Both branches set the drawable and visibility because holders are recycled; otherwise a
        // previous row's badge could stay visible.
        badgeDrawable?.let {
            binding.image.visibility = View.VISIBLE
            binding.image.setImageDrawable(badgeDrawable)
        }?: run {
            binding.image.setImageDrawable(null)
            binding.image.visibility = View.GONE
        }

    }

    class FieldHeaderViewHolder(val binding: TextRowBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object

}
