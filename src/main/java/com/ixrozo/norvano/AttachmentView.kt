/*
 * Lays out a fixed paperclip icon and a NumberBadge side by side in one row; callers set the count
 * through numberedBadge.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/** A paperclip with the number of attachments in a badge beside it. */
class AttachmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val numberedBadge = NumberBadge(context)

    init {
        // Lines the icon and the badge up on a shared centre when their heights differ.
        gravity = Gravity.CENTER_VERTICAL
        addView(ImageView(context).apply { setImageResource(R.drawable.ic_attachment) },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(numberedBadge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
