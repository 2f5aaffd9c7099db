/*
 * Firebase component factory that returns Cleaner.create() on every create call. Its private
 * constructor leaves the shared INSTANCE as the only instance.
 */
package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ServiceFactoryProvider implements ComponentFactory {
    public static final ServiceFactoryProvider INSTANCE = new ServiceFactoryProvider();

    private ServiceFactoryProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // Delegates to the static Cleaner.create(); the resolver is never used.
        return com.google.mlkit.common.sdkinternal.Cleaner.create();
    }
}
