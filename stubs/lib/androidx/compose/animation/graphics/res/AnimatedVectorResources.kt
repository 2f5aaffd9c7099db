// Stand-in for Compose's animation-graphics (androidx.compose.animation:animation-graphics, not
// served here): the image is loaded from its resource, and its painter draws that drawable still,
// at its start and its end alike.
package androidx.compose.animation.graphics.res

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.animation.graphics.vector.AnimatedImageVector

@Composable
fun AnimatedImageVector.Companion.animatedVectorResource(id: Int): AnimatedImageVector = AnimatedImageVector(id)

@Composable
fun rememberAnimatedVectorPainter(animatedImageVector: AnimatedImageVector, atEnd: Boolean): Painter =
    painterResource(animatedImageVector.resId)
