package domain

import kotlinx.coroutines.flow.Flow
import workorder.WorkOrderParams

/**
 * The work orders saved on the device for offline use.
 */
interface WorkOrderRepository {
    fun observeWorkOrders(): Flow<List<WorkOrderParams>>

    suspend fun insertWorkOrder(id: Int, tenantId: String)
}
