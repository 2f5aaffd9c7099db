// Stand-in for Compose's animation-graphics (androidx.compose.animation:animation-graphics, not
// served here): the opt-in marker of its API.
package androidx.compose.animation.graphics

@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalAnimationGraphicsApi
