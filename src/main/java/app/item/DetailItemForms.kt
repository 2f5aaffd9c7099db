package app.item

import androidx.annotation.DrawableRes

/** A summary row as the press screen names its parts: icon, text, whether it leads back to its page. */
fun DetailItem(@DrawableRes icon: Int?, info: CharSequence?, canEdit: Boolean = false, page: String) =
    DetailItem(badge = icon, title = info, enabled = canEdit, tag = page)

/** A title row from its label and value. */
fun TitleItem(label: CharSequence?, value: CharSequence?) = TitleItem(title = label, subtitle = value)

/** A summary row as the move-barrels screen names its parts; [pageTag] names the page it leads back to. */
fun DetailItem(
    @DrawableRes badge: Int?,
    title: CharSequence?,
    subtitle: CharSequence? = null,
    isNavigable: Boolean = true,
    pageTag: String
) = DetailItem(badge, title, subtitle, isNavigable, pageTag as String?)
