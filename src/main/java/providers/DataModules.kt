package providers

import android.content.Context
import androidx.room.Room
import app.workorder.repository.WorkOrderRepositoryImpl
import com.ixrozo.norvano.data.local.Database
import domain.WorkOrderRepository

/*
 * The providers of the local database and the work orders kept in it (DaggerAppComponent).
 */

object DatabaseModule_ProvideDatabaseFactory {
    @JvmStatic
    fun provideDatabase(context: Context): Database =
        Room.databaseBuilder(context, Database::class.java, "norvano.db").build()
}

object WorkOrderModule_ProvideWorkOrderRepositoryFactory {
    @JvmStatic
    fun provideWorkOrderRepository(database: Database): WorkOrderRepository = WorkOrderRepositoryImpl(database.dao)
}
