package app.workorder.repository

import kotlinx.coroutines.flow.Flow
import database.WorkOrderDao
import database.WorkOrderParams
import domain.WorkOrderRepository

/**
 * Only forwards to the DAO; an insert wraps id and tenantId in WorkOrderParams and does no checks
 * here.
 */
class WorkOrderRepositoryImpl(
    private val workOrderDao: WorkOrderDao,
) : WorkOrderRepository {
    override fun observeWorkOrders(): Flow {
        return workOrderDao.observeWorkOrders()
    }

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
