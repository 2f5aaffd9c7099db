/*
 * Builds a one-step spotlight tutorial for the assessment history screen and hands it to the
 * activity when invoked as a no-argument function. It reads the highlighted view bounds from the
 * fragment, pairs them with localized title and body text, and sets AddBlockObservation as the
 * page that follows the spotlight.
 */
package com.ixrozo.norvano.activity

import androidx.fragment.app.Fragment
import app.model2.SpotlightModel
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.R
import com.ixrozo.norvano.resolveString
import com.ixrozo.norvano.fragments.BlockAssessmentHistoryFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment

internal class AssessmentSpotlightAction(
    private val fragment: Fragment,
    private val activity: BlockActivity
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException if the fragment passed in is of any other type.
        val viewBounds = (fragment as BlockAssessmentHistoryFragment).viewBounds
        val title = resolveString(R.string.tutorial_assessment_title)
        val message = resolveString(R.string.tutorial_assessment_body)
        val nextPage = AppScreen.AddBlockObservation
        val data = listOf(
            SpotlightModel(
                viewBounds = viewBounds,
                title = title,
                message = message,
                nextPage = nextPage
            )
        )
        val spotlightData = NorvanoSpotlightFragment.Data(
            data = data,
            onRightHandSide = false
        )
        // The same nextPage is stored in the step and also passed directly, together with the
        // header layout's view id.
        activity.showSpotlightData(spotlightData, nextPage, activity.binding.headerLayout.id)
    }
}
