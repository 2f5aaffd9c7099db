/*
 * Creates one ScannerController on construction and returns that same instance from getStore for
 * the holder's lifetime.
 */
package com.ixrozo.norvano;

public final class StoreHolder {
    private final ScannerController store;

    public final ScannerController getStore() {
        return this.store;
    }

    public StoreHolder() {
        this.store = new ScannerController();
    }
}
