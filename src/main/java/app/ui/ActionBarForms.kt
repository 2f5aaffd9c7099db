package app.ui

import android.graphics.drawable.Drawable
import androidx.appcompat.app.ActionBar

/*
 * ActionBar calls under the short names the form screens use, each forwarding to the ActionBar
 * member it stands for.
 */

fun ActionBar.A(title: CharSequence?) = setTitle(title)

fun ActionBar.u(showHomeAsUp: Boolean) = setDisplayHomeAsUpEnabled(showHomeAsUp)

fun ActionBar.v(showHome: Boolean) = setDisplayShowHomeEnabled(showHome)

fun ActionBar.x(indicator: Drawable?) = setHomeAsUpIndicator(indicator)

fun ActionBar.y(enabled: Boolean) = setHomeButtonEnabled(enabled)
