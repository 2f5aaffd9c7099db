/*
 * register takes a string that may be null and a resolver. reset defaults to
 * NavigatorDefaults.reset, which does nothing unless an implementor overrides it.
 */
package com.ixrozo.norvano;

public interface Navigator {
    void register(String mayBeNull, BarcodeNameResolver barcodeNameResolver);

    default void reset() {
        NavigatorDefaults.reset(this);
    }
    public abstract class NavigatorDefaults {
        public static void reset(Navigator navigator) {

        }
    }
}
