/*
 * Extends Parcelable so that describeContents defaults to 0 through ParcelableItemDefaults.
 * Implementors then only need to write the parcel contents.
 */
package com.ixrozo.norvano;

import android.os.Parcelable;

public interface ParcelableItem extends Parcelable {
    @Override
    default int describeContents() {
        return ParcelableItemDefaults.describeContents(this);
    }

    public abstract class ParcelableItemDefaults {
        public static int describeContents(ParcelableItem item) {
            return 0;
        }
    }
}
