package app.tabs

import androidx.fragment.app.FragmentActivity
import app.pager.DynamicPagerAdapter

/**
 * Makes the pager adapter of a screen's pages, on the screen's fragment manager.
 */
class TabPageAdapterFactory(private val activity: FragmentActivity) {
    fun create(): DynamicPagerAdapter = DynamicPagerAdapter(activity, activity.supportFragmentManager)
}
