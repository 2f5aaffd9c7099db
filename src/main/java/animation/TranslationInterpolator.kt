package animation

import android.view.animation.Interpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/** The easing of views that slide into place: quick start, gentle stop. */
class TranslationInterpolator : Interpolator by FastOutSlowInInterpolator()
