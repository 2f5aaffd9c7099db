package viewmodel.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.ViewModelStoreOwner

internal object CurrentViewModelStoreOwner {
    /**
     * The CompositionLocal containing the current [ViewModelStoreOwner].
     */
    private val LocalStoreOwner =
        compositionLocalOf<ViewModelStoreOwner?> { null }

    // Falls back to the default owner when none was provided
    val current: ViewModelStoreOwner?
        @Composable
        get() = LocalStoreOwner.current ?: defaultStoreOwner()

}
