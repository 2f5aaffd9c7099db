/*
 * Wraps a URL span so that a click passes the stored URL to a listener set by the caller instead
 * of opening it, and the link is drawn without an underline.
 */
package com.ixrozo.norvano

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

// Highlight URLs in text views and enable them to be clicked
class ClickableUrlSpan(private val url: String): URLSpan(url) {

    private var clickListener: ( (String)->Unit )? = null

    fun setClickListener(action: ((String) ->Unit)?) {
        this.clickListener = action
    }

    override fun onClick(widget: View) {

        clickListener?.invoke(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
