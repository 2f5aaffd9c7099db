/*
 * Asks a factory for a ViewModel through the KClass-with-extras create, then steps down to the
 * Class-with-extras overload and finally to the Class-only overload.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

internal abstract class ViewModelFactoryHelper {
    companion object {
        fun <T : ViewModel> createViewModel(
            factory: ViewModelProvider.Factory,
            modelClass: KClass<T>,
            extras: CreationExtras
        ): T {
            // Fall back to the older `create` overloads when the factory doesn't implement this one.
            return try {
                factory.create(modelClass, extras)
            } catch (e: AbstractMethodError) {
                // The JVM throws AbstractMethodError when the factory's class has no body for the
                // invoked method, so each catch tries the next older overload.
                try {
                    factory.create(modelClass.java, extras)
                } catch (e: AbstractMethodError) {
                    // This last fallback drops the extras, so a factory reached here never
                    // receives them.
                    factory.create(modelClass.java)
                }
            }
        }
    }
}
