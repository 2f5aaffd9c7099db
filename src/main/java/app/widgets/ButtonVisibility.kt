package app.widgets

import android.view.View

object ButtonVisibility {
    /** Takes the button out of the layout when gone is true (a sheet without that button). */
    @JvmStatic
    fun setVisible(gone: Boolean, button: View) {
        button.visibility = if (gone) View.GONE else View.VISIBLE
    }
}
