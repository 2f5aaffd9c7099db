/*
 * Picks a ViewModelProvider for the owner: an explicit factory first, then the owner's default
 * factory, and otherwise the plain owner-based provider, which ignores extras. The provider then
 * returns the instance held in the owner's store, creating it only when none exists.
 */
package viewmodel.compose

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

public fun ViewModelStoreOwner.createViewModel(
    modelClass: KClass<out ViewModel>,
    key: String?,
    factory: ViewModelProvider.Factory?,
    extras: CreationExtras
): ViewModel {
    val provider = when {
        factory != null -> ViewModelProvider.create(
            viewModelStore,
            factory,
            extras
        )
        this is HasDefaultViewModelProviderFactory -> ViewModelProvider.create(
            viewModelStore,
            defaultViewModelProviderFactory,
            extras
        )
        else -> ViewModelProvider.create(this)
    }
    // With a key, instances of one class are kept apart under separate keys; without one, the
    // provider uses its default key for the class.
    return key?.let { provider[key, modelClass] } ?: provider[modelClass]
}
