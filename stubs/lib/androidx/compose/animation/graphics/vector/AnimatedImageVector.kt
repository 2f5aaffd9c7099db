// Stand-in for Compose's animation-graphics (androidx.compose.animation:animation-graphics, not
// served here): an animated image is the drawable resource it is made from.
package androidx.compose.animation.graphics.vector

class AnimatedImageVector(val resId: Int) {
    companion object
}
