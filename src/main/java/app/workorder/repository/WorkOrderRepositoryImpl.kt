/*
 * Implements WorkOrderRepository by passing reads and writes straight to WorkOrderDao, with no
 * mapping beyond building the insert parameters.
 */
package app.workorder.repository

import kotlinx.coroutines.flow.Flow
import workorder.WorkOrderDao
import workorder.WorkOrderParams
import domain.WorkOrderRepository

class WorkOrderRepositoryImpl(
    private val workOrderDao: WorkOrderDao,
) : WorkOrderRepository {
    override fun observeWorkOrders(): Flow<List<WorkOrderParams>> {
        return workOrderDao.observeWorkOrders()
    }

    /**
     * Wraps id and tenantId in a WorkOrderParams so that callers never construct the DAO's type
     * themselves.
     */
    override suspend fun insertWorkOrder(
        id: Int,
        tenantId: String,
    ) {
        workOrderDao.insertWorkOrder(
            workOrder =
                WorkOrderParams(
                    id = id,
                    tenantId = tenantId,
                ),
        )
    }
}
