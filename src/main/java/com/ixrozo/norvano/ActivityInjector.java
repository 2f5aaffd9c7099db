/*
 * Declares inject(SpotlightActivity). ActivityComponent inherits it, and ActivityComponentImpl
 * sets the activity's preference store.
 */
package com.ixrozo.norvano;

public interface ActivityInjector {
    void inject(SpotlightActivity activity);
}
