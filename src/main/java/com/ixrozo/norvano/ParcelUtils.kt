/*
 * Writes and reads booleans and nullable dates on a Parcel using int flags: a boolean becomes 1 or
 * 0 and reads back true for any nonzero int, while a date becomes a presence flag followed, when
 * present, by its millisecond time. Each read must happen at the same position as its write.
 */
package com.ixrozo.norvano

import android.os.Parcel
import java.util.Date

fun Parcel.readBoolean() = (readInt() != 0)
fun Parcel.writeBoolean(value: Boolean) {
    when(value) {
        true -> {
            writeInt(1)
        }
        else -> {
            writeInt(0)
        }
    }
}

fun Parcel.readDate(): Date? = when(readInt()) {
    0 -> null
    else ->  {
        Date(readLong())
    }
}

fun Parcel.writeDate(date: Date?) = when(date) {
    null -> {
        writeInt(0)
    }
    else -> {
        writeInt(1)
        writeLong(date.time)
    }
}
