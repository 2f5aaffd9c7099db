/*
 * Declares inject(App), which AppComponentImpl implements by setting App's feature flag
 * repository.
 */
package com.ixrozo.norvano;

public interface AppInjector {
    void inject(App app);
}
