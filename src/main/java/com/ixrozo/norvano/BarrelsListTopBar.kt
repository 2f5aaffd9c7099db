/*
 * Top bar that shows a title and a count, with an alert background whose visibility the count
 * drives.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ThumbnailOverlayBinding

class BarrelsListTopBar : ConstraintLayout {
    private val binding: ThumbnailOverlayBinding by lazy(TopBarBindingFactory(this))
    private val countLabel: TextView = binding.textView
    private val titleLabel: AutoSizeTextView = binding.sizedTextView
    private val alertBackground: FrameLayout = binding.frameLayout

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The alert background starts with its flag set, and edit-mode previews clear the flag and
        // fill in sample strings.
        alertBackground.setInvisibleWhenFlag(true)
        if (isInEditMode) {
            titleLabel.text = ResourceUtils.resolveString(R.string.barrels)
            countLabel.text = ResourceUtils.resolveString(R.string.barrel_count)
            alertBackground.setInvisibleWhenFlag(false)
        }
    }

    fun setLabel(text: String) {
        titleLabel.text = text
    }

    /**
     * A count of -1 shows only the total. Otherwise the bracketed count-of-total string is shown
     * and the flag is count <= total, so 5 of 3 passes false and 3 of 3 passes true.
     */
    fun setCount(count: Int, total: Int) {
        if (count == -1) {
            countLabel.text = total.toString()
        } else {
            alertBackground.setInvisibleWhenFlag(count <= total)
            countLabel.text = ResourceUtils.resolveString(R.string.count_out_of_bracket, count.toString(), total.toString())
        }
    }
}
