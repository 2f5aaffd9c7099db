package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

/** A paperclip with the number of attachments in a badge at its corner. */
class AttachmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val numberedBadge = NumberBadge(context)

    init {
        addView(ImageView(context).apply { setImageResource(R.drawable.ic_attachment) },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(numberedBadge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }
}
