/*
 * Caches the component from a ComponentSupplier. The first generatedComponent call runs
 * supplier.get() under the lock, and later calls read the volatile field without locking. A null
 * result is not cached, so the supplier is asked again.
 */
package hilt.internal;

import dagger.hilt.android.internal.managers.ComponentSupplier;

public final class SingletonComponentManager implements dagger.hilt.internal.GeneratedComponentManager {
    private volatile Object component;
    private final Object lock = new Object();
    private final ComponentSupplier supplier;

    public SingletonComponentManager(ComponentSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public Object generatedComponent() {
        if (this.component == null) {
            synchronized (this.lock) {
                if (this.component == null) {
                    this.component = this.supplier.get();
                }
            }
        }

        return this.component;
    }
}
