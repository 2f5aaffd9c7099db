package workorder

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A work order saved for offline use: a row of the local table work_order, the work order's id and
 * its JSON.
 */
@Entity(tableName = "work_order")
data class WorkOrderParams(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "work_order_json")
    val tenantId: String,
)
