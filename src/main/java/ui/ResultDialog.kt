package ui

import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getStringRes

/**
 * Shows the outcome of a submit: [icon], [title] and [message], closed by OK; with more than one
 * button it also offers cancel.
 */
fun showResultDialog(context: Context, title: String, message: String, icon: Drawable?, buttons: Int): AlertDialog =
    AlertDialog.Builder(context)
        .setIcon(icon)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(getStringRes(R.string.ok), null)
        .apply { if (buttons > 1) setNegativeButton(getStringRes(R.string.cancel), null) }
        .show()
