package app.vessel

import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ProductMetric2

/**
 * A form page whose metric fields write into result rows: the page's metrics, each with the metric
 * it records and its result.
 */
interface ClassifyFieldsContract {
    val metrics: List<ProductMetric2>?
        get() = null

    /** One Metrics field per metric, named after it and holding its result, in the Metrics group. */
    val defaultFields: List<FieldModel>
        get() = metrics.orEmpty().map { m ->
            FieldModel(FieldType.Metrics, m.metric.name).also {
                it.unit = m.metric.unit
                it.metric = m.metric
                it.stringValue = m.result.orEmpty()
                it.groupKeyRawText = "Metrics"
            }
        }
}
