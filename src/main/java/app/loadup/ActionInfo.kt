/*
 * Holds the text, optional image resource, text size, gravity and horizontal padding for one
 * action; only text can be reassigned.
 */
package app.loadup

import android.view.Gravity

data class ActionInfo(
    var text: CharSequence,
    val imageRes: Int? = 2131165474,
    val textSize: Float = 12f,
    val textGravity: Int = Gravity.START or Gravity.CENTER_VERTICAL,
    val horizontalPadding: Int = 0,
)
