/*
 * Implements WorkOrderDao over a RoomDatabase. An insert runs on the IO dispatcher inside a
 * transaction and goes through an INSERT OR REPLACE adapter. Observing registers an invalidation
 * observer on work_order and reads the whole table again on each signal. No type converters are
 * needed.
 */
package workorder

import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The DAO over the work_order table of Database_Impl, in the form Room's compiler gives it.
 */
class WorkOrderDao_Impl(private val database: RoomDatabase) : WorkOrderDao {

    private val insertionAdapter = object : EntityInsertionAdapter<WorkOrderParams>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `work_order` (`id`,`work_order_json`) VALUES (?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: WorkOrderParams) {
            statement.bindLong(1, entity.id.toLong())
            // The tenantId property is the one mapped to the work_order_json column, so it fills
            // the second placeholder.
            statement.bindString(2, entity.tenantId)
        }
    }

    override suspend fun insertWorkOrder(workOrder: WorkOrderParams) = withContext(Dispatchers.IO) {
        database.runInTransaction { insertionAdapter.insert(workOrder) }
    }

    /**
     * Emits the rows at once and again after each change of the table.
     */
    override fun observeWorkOrders(): Flow<List<WorkOrderParams>> = callbackFlow {
        val observer = object : InvalidationTracker.Observer("work_order") {
            override fun onInvalidated(tables: Set<String>) {
                trySend(Unit)
            }
        }
        database.invalidationTracker.addObserver(observer)
        // This first signal makes a new collector read the table before any change happens.
        // awaitClose keeps the flow open and removes the observer when collection stops.
        trySend(Unit)
        awaitClose { database.invalidationTracker.removeObserver(observer) }
    }.map { readAll() }.flowOn(Dispatchers.IO)

    private fun readAll(): List<WorkOrderParams> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM work_order", 0)
        val rows = mutableListOf<WorkOrderParams>()
        database.query(query, null).use { cursor ->
            while (cursor.moveToNext()) {
                // Columns are read by index, in the order SELECT * returns them: 0 becomes the id
                // and 1 the JSON text.
                rows.add(WorkOrderParams(cursor.getInt(0), cursor.getString(1)))
            }
        }
        query.release()
        return rows
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
