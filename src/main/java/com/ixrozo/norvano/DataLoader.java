/*
 * Declares a loader with load, refresh and submit calls. DataLoaderDefaults.loadData imitates a
 * default argument: a flag of 1 calls loadData(false) whatever isReload was, while a flag of 0
 * passes isReload through.
 */
package com.ixrozo.norvano;

public interface DataLoader {
    void loadData(boolean isReload);
    void refresh();
    void submit(Object confirmBeforeClose);
    public abstract class DataLoaderDefaults {
        // Bit 0 of flag means isReload was omitted and defaults to false.
        public static void loadData(DataLoader data, boolean isReload, int flag, Object obj) {
            if (obj != null) {
                // A non-null obj throws UnsupportedOperationException before loadData is reached.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadData");
            }
            data.loadData((flag & 1) != 0? false:isReload);
        }
    }
}
