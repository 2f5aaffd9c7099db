/*
 * Saves three work orders, id 7 twice, through the repository that the module's provider builds on
 * an in-memory Room database. Observing the table must then give one row per id, with the later
 * JSON kept for id 7.
 */
package app.workorder

import androidx.room.Room
import com.ixrozo.norvano.data.local.Database
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import providers.WorkOrderModule_ProvideWorkOrderRepositoryFactory

/** The offline copies of work orders (Room table work_order) that the jobs screen saves. */
@RunWith(RobolectricTestRunner::class)
class WorkOrderRepositoryTest {

    @Test
    fun savingAWorkOrderAgainReplacesItsOfflineCopy() = runBlocking {
        // Main-thread queries are allowed because under Robolectric the test runs on the main
        // looper's thread.
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), Database::class.java)
            .allowMainThreadQueries()
            .build()
        val repository = WorkOrderModule_ProvideWorkOrderRepositoryFactory.provideWorkOrderRepository(database)

        repository.insertWorkOrder(7, """{"id":7,"status":"NotStarted"}""")
        repository.insertWorkOrder(8, """{"id":8}""")
        repository.insertWorkOrder(7, """{"id":7,"status":"InProgress"}""")

        val saved = repository.observeWorkOrders().first()
        // Sorted because the order of the observed list is not what is checked; 7 appears once
        // although it was inserted twice.
        assertEquals(listOf(7, 8), saved.map { it.id }.sorted())
        assertEquals("""{"id":7,"status":"InProgress"}""", saved.first { it.id == 7 }.tenantId)
        database.close()
    }
}
