/*
 * A horizontal icon-and-label row whose icon, text and text colour are set together by setContent.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.ui.binding.IconTextRowBinding2
import app.ui.setTextViewColorRes

/**
 * A reusable custom view element that pairs an icon (ImageView) with descriptive text.
 */
class ImageTextCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr){

    /**
     * Inflated eagerly and public, so callers can reach the inner views directly.
     */
    val binding  = IconTextRowBinding2.inflate(LayoutInflater.from(context), this, true)

    fun setContent(@DrawableRes iconRes: Int,@ColorRes textColorRes: Int, text: String) {
        with(binding) {
            iconView.setImageResource(iconRes)
            labelText.text = text
            // textColorRes is a colour resource id, not a colour value.
            labelText.setTextViewColorRes(textColorRes)
        }
    }
}
