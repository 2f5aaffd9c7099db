/*
 * Static helpers that write the feature-flag, stock and work-order repositories directly into a
 * MainActivity's fields, one field per method. Each call overwrites its field unconditionally, so
 * the three can run in any order, and a null argument is stored as given.
 */
package app.form;

import featureflags.FeatureFlagRepository;
import app.stock.StockRepository;
import domain.WorkOrderRepository;

import com.ixrozo.norvano.activity.MainActivity;

public abstract class MainActivityFieldSetter {

    public static void setFeatureFlagRepository(MainActivity instance, FeatureFlagRepository featureFlagRepository) {
        instance.featureFlagRepository = featureFlagRepository;
    }

    public static void setStockRepository(MainActivity instance, StockRepository stockRepository) {
        instance.stockRepository = stockRepository;
    }

    public static void setWorkOrderRepository(MainActivity instance, WorkOrderRepository workOrderRepository) {
        instance.workOrderRepository = workOrderRepository;
    }
}
