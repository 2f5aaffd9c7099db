/*
 * Runs an onboarding flow whose page title, button text and page data all come from intent extras
 * set by launch. In restoreState the extras are read on first use and passed to the presenter,
 * which drives the pages. A back press goes to the presenter's skip handling instead of closing
 * the screen directly.
 */
package com.ixrozo.norvano.screens.onBoarding

import activity.BaseScreenActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import app.feature.OnBoardingFragmentData
import di.ControllerCompositionRoot

class NewOnBoardingActivity : BaseScreenActivity() {
    private val presenter by lazy { ControllerCompositionRoot(activityHelper).createOnBoardingPresenter() }
    private val router by lazy { getViewModel().createFooterHolder() }
    /**
     * A missing extra gives an empty list, so restoreState still calls showPages with no pages.
     */
    private val fragmentData by lazy {
        intent.getParcelableArrayListExtra<ParcelableItem>(KEY_ON_BOARDING_FRAGMENT_DATA)
            ?.toList() ?: emptyList()
    }
    /**
     * Missing title or button extras become empty strings instead of null.
     */
    private val pageTitle by lazy { intent.getStringExtra(KEY_PAGE_TITLE).orEmpty() }
    private val buttonText by lazy { intent.getStringExtra(KEY_BUTTON_TEXT).orEmpty() }

    override fun getScreenView() = router
    override fun getPresenter3() = presenter

    override fun restoreState(savedInstanceState: Bundle?) {
        // Only items that are OnBoardingFragmentData reach the presenter, and other ParcelableItem
        // types are dropped without an error.
        presenter.showPages(pageTitle, buttonText, fragmentData.filterIsInstance<OnBoardingFragmentData>())
    }

    /**
     * super is not called, so the activity stays open unless the presenter's skip handling closes
     * it.
     */
    override fun onBackPressed() {
        presenter.onSkip()
    }

    companion object {
        const val KEY_BUTTON_TEXT = "KEY_BUTTON_TEXT"
        const val KEY_PAGE_TITLE = "KEY_PAGE_TITLE"
        const val KEY_ON_BOARDING_FRAGMENT_DATA = "KEY_ON_BOARDING_FRAGMENT_DATA"

        /**
         * Computed lazily, and it falls back to -1 when the composition root has no resources.
         */
        val requestCode by lazy {
            App.compositionRoot.resources?.getInteger(R.integer.item_span_count_on_boarding) ?: -1
        }

        fun launch(
            context: Activity,
            pageTitle: String,
            buttonText: String,
            data: ArrayList<ParcelableItem>
        ) {
            val intent = Intent(context, NewOnBoardingActivity::class.java).apply {
                putExtra(KEY_PAGE_TITLE, pageTitle)
                putExtra(KEY_BUTTON_TEXT, buttonText)
                putExtra(KEY_ON_BOARDING_FRAGMENT_DATA, data)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }
}
