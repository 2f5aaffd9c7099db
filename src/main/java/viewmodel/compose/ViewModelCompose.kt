/*
 * Composable that returns a ViewModel for a Java class, taking the owner from
 * CurrentViewModelStoreOwner and failing with an IllegalStateException when none is available.
 */
package viewmodel.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

@Composable
public fun viewModel(
    modelClass: Class<out ViewModel>,
    viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(CurrentViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    },
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
    extras: CreationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        // Defaults to the owner's own creation extras when it has a default factory; otherwise no
        // extras are passed.
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
): ViewModel = viewModelStoreOwner.createViewModel(modelClass.kotlin, key, factory, extras)
