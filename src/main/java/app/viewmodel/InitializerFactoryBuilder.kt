/*
 * Collects one ViewModel initializer per class, kept in insertion order, and turns them into a
 * ViewModelProvider.Factory through ViewModelFactories.fromEntries.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.ViewModelFactories
import app.viewmodel2.className
import kotlin.reflect.KClass

class InitializerFactoryBuilder {

    private val initializers: MutableMap<KClass<*>, AdditiveEntry> = LinkedHashMap()

    fun addInitializer(clazz: KClass<*>, initializer: (CreationExtras) -> ViewModel) {
        // Adding the same class twice throws IllegalArgumentException, so each class maps to
        // exactly one initializer.
        require(!initializers.containsKey(clazz)) {
            "A `initializer` with the same `clazz` has already been added: ${clazz.className()}."
        }
        initializers[clazz] = AdditiveEntry(clazz, initializer)
    }

    fun build(): ViewModelProvider.Factory {
        return ViewModelFactories.fromEntries(initializers.values)
    }
}
