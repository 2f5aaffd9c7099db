package app.onboarding2

import androidx.viewpager.widget.ViewPager
import app.pager.DynamicPagerAdapter
import views.ItemSet
import views.MvpView

/**
 * The onboarding pages with their title, page dots and primary button, as the presenter drives
 * them; a tap on the button goes to the [OnboardingListener]s.
 */
interface FooterHolder : MvpView, ItemSet<FooterHolder.OnboardingListener> {
    fun setPages(boardingPageAdapter: DynamicPagerAdapter, viewPageListener: ViewPager.OnPageChangeListener)
    fun updateDots(currentPage: Int, selectedDotResId: Int, defaultDotResId: Int)
    fun setTitleAndButton(pageTitle: String, buttonText: String)
    fun addDot(dotResId: Int)

    interface OnboardingListener {
        fun onFinish()
    }
}
