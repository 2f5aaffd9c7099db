package com.ixrozo.norvano

import android.os.Parcel
import java.util.Date

/** Parcel's readBoolean/writeBoolean and ParcelUtils.kt's readDate/writeDate under the names SubscriptionInfo's Java-style parcel code uses. */
object ParcelUtils {
    fun writeBoolean(dest: Parcel, value: Boolean) = dest.writeBoolean(value)
    fun readBoolean(parcel: Parcel) = parcel.readBoolean()
    fun writeDate(dest: Parcel, date: Date?) = dest.writeDate(date)
    fun readDate(parcel: Parcel) = parcel.readDate()
}
