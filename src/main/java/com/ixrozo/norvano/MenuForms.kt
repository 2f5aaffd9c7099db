package com.ixrozo.norvano

import android.view.Menu

/** Adds a menu item with its title and optional icon, in the form that names the menu first. */
fun addMenuItemWithIcon(menu: Menu, id: Int, titleRes: Int, iconRes: Int?) = menu.addMenuItemWithIcon(id, titleRes, iconRes)

/** The span that sets a title in the dialogs' primary typeface. */
fun DialogHelper.DialogBuilder.titleStyle() = typefaceSpan()
