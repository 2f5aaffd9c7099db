package com.ixrozo.norvano

import android.os.Parcel
import java.util.Date

/** ParcelUtils.kt's parcel helpers under the names their Java-style callers use. */
object ParcelUtils {
    fun writeBoolean(dest: Parcel, value: Boolean) = dest.writeBoolean(value)
    fun readBoolean(parcel: Parcel) = parcel.readBoolean()
    fun writeDate(dest: Parcel, date: Date?) = dest.writeDate(date)
    fun readDate(parcel: Parcel) = parcel.readDate()
}
