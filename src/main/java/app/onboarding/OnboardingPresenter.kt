/*
 * Runs the onboarding pager. showPages adds one page and one indicator dot for each
 * OnBoardingFragmentData, with the first dot selected. Page selection reaches onPageChanged, which
 * redraws the dots. Skip and finish both end in finishOnboarding.
 */
package app.onboarding

import app.data.FeatureFlags2
import app.feature.OnBoardingFragmentData
import navigation.ScreenNavigator
import app.onboarding2.FooterHolder
import app.onboardingitem.OnboardingItemModel
import app.tabs.TabPageAdapterFactory
import app.version.OnboardingUseCase
import com.ixrozo.norvano.R
import presenter.BasePresenter

class OnboardingPresenter(private val appOnBoardingUseCase: OnboardingUseCase, private val tabPageAdapterFactory: TabPageAdapterFactory, private val screenNavigator: ScreenNavigator):
    BasePresenter(), OnboardingView, FooterHolder.OnboardingListener {

    /**
     * Casts on every access, so it fails unless getView is a FooterHolder.
     */
    private val view get() = getView as FooterHolder

    /**
     * Made on the first showPages call. Later calls add more pages to the same adapter.
     */
    private val pageAdapter by lazy { tabPageAdapterFactory.create() }

    /**
     * Registers itself as the view's listener. onStop removes it.
     */
    override fun attach() {
        view.addItem(this)
    }

    /**
     * Indicator updates come through onPageChanged, so page selection forwards to it and scrolling is left empty.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        onPageChanged(position)
    }

    override fun onStop() {
        view.removeItem(this)
    }

    // Marks the page at index as current in the page indicator.
    override fun onPageChanged(index: Int) {
        view.updateDots(index, R.drawable.page_indicator_selected, R.drawable.page_indicator_unselected)
    }

    override fun onSkip() {
        finishOnboarding()
    }

    override fun onFinish() {
        finishOnboarding()
    }

    override fun showPages(pageTitle: String, buttonText: String, data: List<OnBoardingFragmentData>) {
        data.forEach {
            pageAdapter.addFragment(OnboardingItemModel.OnboardingItemFactory.create(it.imageRes, it.title, it.text))
        }
        view.apply {
            setTitleAndButton(pageTitle, buttonText)
            setPages(pageAdapter, this@OnboardingPresenter)
            // Marking the dot at index 0 as selected matches the first page shown.
            for (i in 0 until data.size) {
                addDot(if (i == 0) R.drawable.page_indicator_selected else R.drawable.page_indicator_unselected)
            }
        }
    }

    /**
     * Records the version and clears pending flags before leaving for home.
     */
    private fun finishOnboarding() {
        appOnBoardingUseCase.recordLastUsedVersion()
        FeatureFlags2.clearPending()
        screenNavigator.navigateHome()
    }
}
