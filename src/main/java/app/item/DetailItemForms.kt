package app.item

import androidx.annotation.DrawableRes

/** A summary row as the press screen names its parts: icon, text, whether it leads back to its page. */
fun DetailItem(@DrawableRes icon: Int?, info: CharSequence?, canEdit: Boolean = false, page: String) =
    DetailItem(badge = icon, title = info, enabled = canEdit, tag = page)

/** A title row from its label and value. */
fun TitleItem(label: CharSequence?, value: CharSequence?) = TitleItem(title = label, subtitle = value)
