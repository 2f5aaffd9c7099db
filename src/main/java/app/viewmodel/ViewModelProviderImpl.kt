package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.viewmodel2.ViewModelFactories
import kotlin.reflect.KClass

class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras,
) {

    /**
     * Returns an existing ViewModel or creates a new one and keeps it in [store].
     *
     * If an existing ViewModel is associated with provided key, it would be
     * returned.
     *
     * @param key           The key to identify the ViewModel.
     * @param modelClass    The class of the ViewModel to create an instance of it if it is not
     * present.
     * @return A ViewModel that is an instance of the given type `T`.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelFactories.keyFor(modelClass),
    ): T {
        val viewModel = store[key]
        // isInstance is false for null, so a missing key or a ViewModel of another class leads to
        // creation, and store.put then replaces it under the same key.
        if (modelClass.isInstance(viewModel)) {
            (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(viewModel!!)
            return viewModel as T
        }
        // A fresh copy on each call, so the key added below stays out of the shared extras.
        val extras = MutableCreationExtras(extras)
        extras[ViewModelFactories.ViewModelKeys.VIEW_MODEL_KEY] = key
        val newVm = ViewModelFactoryHelper.createViewModel(factory, modelClass, extras)
        store.put(key, newVm)
        return newVm
    }
}
