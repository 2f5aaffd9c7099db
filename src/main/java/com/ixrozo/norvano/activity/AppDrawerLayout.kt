/*
 * Extends DrawerLayout so callers can attach plain open and close callbacks. Each callback runs
 * both when openDrawer or closeDrawer is called directly and from the drawer listener once the
 * slide finishes, so it can fire twice for one open or close.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

class AppDrawerLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
  DrawerLayout(context, attrs, defStyleAttr) {

  var openListener: (() -> Unit)? = null

  var closeListener: (() -> Unit)? = null

  /**
   * Passes 0 as the default style attribute.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  override fun openDrawer(visibility: Int) {
    super.openDrawer(visibility)

    openListener?.invoke()
  }

  init {
    addDrawerListener(object : DrawerLayout.DrawerListener {

      override fun onDrawerOpened(drawerView: View) {
        openListener?.invoke()
      }

      override fun onDrawerClosed(drawerView: View) {
        closeListener?.invoke()
      }

      override fun onDrawerStateChanged(newState: Int) {}

      override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    })
  }

  override fun closeDrawer(visibility: Int) {
    super.closeDrawer(visibility)

    closeListener?.invoke()
  }

}
