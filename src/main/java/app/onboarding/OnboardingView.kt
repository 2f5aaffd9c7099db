package app.onboarding

import androidx.viewpager.widget.ViewPager
import app.feature.OnBoardingFragmentData

/**
 * What the onboarding screen asks of its presenter: its pages shown, page changes followed, and
 * onboarding ended by skip or finish.
 */
interface OnboardingView : ViewPager.OnPageChangeListener {
    fun showPages(pageTitle: String, buttonText: String, data: List<OnBoardingFragmentData>)
    fun onPageChanged(index: Int)
    fun onSkip()

    override fun onPageScrollStateChanged(state: Int) {}
}
