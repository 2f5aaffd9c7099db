package app.workorder.repository

import cb.d_2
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
    override fun observeWorkOrders(): d_2 {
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
