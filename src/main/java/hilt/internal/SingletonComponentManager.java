package hilt.internal;

import Da.e_2;

public final class SingletonComponentManager implements Fa.b_2 {
    private volatile Object component;
    private final Object lock = new Object();
    private final e_2 supplier;

    public SingletonComponentManager(e_2 supplier) {
        this.supplier = supplier;
    }

    @Override
    public Object y() {
        // The volatile field plus double-checked locking calls the supplier once; a null result
        // makes the next call retry.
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
