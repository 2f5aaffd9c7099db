package listitems

import androidx.annotation.DrawableRes

/** One summary row's content: an icon, a title, an amount and a count. */
data class IconTextItem(@DrawableRes val iconRes: Int, val title: CharSequence, val volume: CharSequence, val count: String)
