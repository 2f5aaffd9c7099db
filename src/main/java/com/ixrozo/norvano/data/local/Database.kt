/*
 * A Room database whose single abstract member exposes a WorkOrderDao.
 */
package com.ixrozo.norvano.data.local

import workorder.WorkOrderDao
import androidx.room.RoomDatabase

abstract class Database : RoomDatabase() {
    abstract val dao: WorkOrderDao
}
