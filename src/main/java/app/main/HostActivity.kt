package app.main

import android.view.ViewGroup

/**
 * A screen that hosts step or form pages: the overlay they open searches in, and what they report
 * back (scrolling, a tracked action, a changed page, a new title).
 */
interface HostActivity {
    fun getOverlayViewGroup(): ViewGroup
    fun onFragmentScrolled(fragment: BaseFragment2, scrollY: Int) {}
    fun onBlockFragmentScrolled(fragment: BaseFragment2, scrollY: Int) = onFragmentScrolled(fragment, scrollY)
    fun onScrollChanged(position: Int, isAtTop: Boolean, scrollY: Int, isAtBottom: Boolean) {}
    fun onActionTracked() {}
    fun refreshActionBarTitle() {}
    fun onFragmentChanged(fragment: BaseFragment2, index: Int) {}
}
