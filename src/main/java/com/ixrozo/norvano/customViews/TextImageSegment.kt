/*
 * A ConstraintLayout that inflates an image-and-two-texts layout on first use and fills it from a
 * Parcelable Config.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ImageTextPairBinding
import kotlinx.parcelize.Parcelize

class TextImageSegment
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ImageTextPairBinding by lazy {
        ImageTextPairBinding.inflate(LayoutInflater.from(context), this, true)
    }

    // midText goes to the subtitle and bottomText to the title.
    fun setViewState(config: Config) {
        binding.imageView.setImageResource(config.iconRes)
        binding.subtitleText.setText(config.midText)
        binding.titleText.setText(config.bottomText)
    }

    // Parcelable, so a Config can travel in a Bundle.
    @Parcelize
    data class Config(val iconRes: Int, val midText: String, val bottomText: String) :
        Parcelable
}
