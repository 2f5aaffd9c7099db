/*
 * Shows a full-screen overlay that fades in a black scrim, plays an animated vector drawable at
 * its centre and blocks touches to content below. A remembered flag starts false and a one-shot
 * effect sets it true after first composition, so the scrim alpha and the painter both animate
 * forward from their starting state together.
 */
package app.ui.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.graphics.ExperimentalAnimationGraphicsApi
import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import com.ixrozo.norvano.R

@OptIn(ExperimentalAnimationGraphicsApi::class)
@Composable
fun LoadingOverlay(modifier: Modifier = Modifier) {
    val image = AnimatedImageVector.animatedVectorResource(id = R.drawable.loading)

    // Starting false makes the first frame show a clear scrim and the drawable at its start.
    val isLoading = remember { mutableStateOf(false) }

    // Once the flag is true, alpha eases from 0 to 0.5 over 400 ms, darkening the screen to
    // half-opaque black.
    val alphaAnimation = animateFloatAsState(
        targetValue = if (isLoading.value) 0.5F else 0.0F,
        animationSpec = tween(
            durationMillis = 400,
            easing = FastOutSlowInEasing
        ),
        label = ""
    )

    // A constant key runs this once on entering composition, not on each recomposition.
    LaunchedEffect(null) {
        isLoading.value = true
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = alphaAnimation.value))
            .alpha(1.0f)
            // Swallows clicks so content underneath the overlay can't be touched
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            )
    ) {
        // atEnd turning true plays the animated vector from start to end.
        Image(
            painter = rememberAnimatedVectorPainter(animatedImageVector = image, atEnd = isLoading.value),
            contentDescription = "Loading screen",
            modifier = Modifier.align(Alignment.Center)
        )
    }
}
