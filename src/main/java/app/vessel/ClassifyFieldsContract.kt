package app.vessel

import app.model2.ProductMetric2

/**
 * A form page whose metric fields write into result rows: the page's metrics, each with the metric
 * it records and its result.
 */
interface ClassifyFieldsContract {
    val metrics: List<ProductMetric2>?
        get() = null
}
