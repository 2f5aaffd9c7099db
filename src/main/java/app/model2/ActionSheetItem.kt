package app.model2

import android.graphics.drawable.Drawable

/** A row of DialogHelper.itemActionSheet: an icon, a title and a description under it. */
class ActionSheetItem(val icon: Drawable?, val title: String, val description: String)
