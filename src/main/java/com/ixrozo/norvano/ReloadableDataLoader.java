/*
 * Subtype of DataLoader that adds no methods and keeps the load, refresh and submit contract.
 */
package com.ixrozo.norvano;

public interface ReloadableDataLoader extends DataLoader {
}
