package app.onboardingitem

import com.ixrozo.norvano.fragments.OnBoardingFragment

/**
 * The pages of the "what's new" screen are the onboarding pages.
 */
class OnboardingItemModel private constructor() {

    object OnboardingItemFactory {
        fun create(imageRes: Int, title: String, text: String): OnBoardingFragment =
            OnBoardingFragment.newInstance(imageRes, title, text)
    }
}
