/*
 * Firebase component factory that, on each create call, builds a new CloseGuard.Factory around the
 * Cleaner resolved from the container. It holds no state, so the single INSTANCE can serve every
 * call.
 */
package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ServiceAccessProvider implements ComponentFactory {
    public static final ServiceAccessProvider INSTANCE = new ServiceAccessProvider();

    private ServiceAccessProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // Throws ClassCastException if the resolver returns anything other than a Cleaner.
        return new com.google.mlkit.common.sdkinternal.CloseGuard.Factory(resolver.get(com.google.mlkit.common.sdkinternal.Cleaner.class));
    }
}
