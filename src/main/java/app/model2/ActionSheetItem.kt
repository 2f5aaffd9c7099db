package app.model2

import android.graphics.drawable.Drawable

/** One entry of an item action sheet: its icon, title and a description shown under it. */
class ActionSheetItem(val icon: Drawable?, val title: CharSequence, val description: CharSequence)
