package workorder

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * The work orders kept for offline use. Saving one again replaces the row with the same id.
 */
@Dao
interface WorkOrderDao {
    @Query("SELECT * FROM work_order")
    fun observeWorkOrders(): Flow<List<WorkOrderParams>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWorkOrder(workOrder: WorkOrderParams)
}
