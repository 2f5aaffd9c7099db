/*
 * A ViewModelProvider.Factory backed by a fixed set of initializer entries. Only the
 * Class-plus-extras create is implemented here, delegating to ViewModelFactories.createWith, while
 * the other two overloads fall back to the interface defaults.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.ViewModelFactories
import kotlin.reflect.KClass

class InitializerViewModelFactory(
    private vararg val initializers: AdditiveEntry,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        super.create(modelClass)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return ViewModelFactories.createWith(
            modelClass.kotlin,
            extras,
            *initializers,
        )
    }

    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        super.create(modelClass, extras)
}
