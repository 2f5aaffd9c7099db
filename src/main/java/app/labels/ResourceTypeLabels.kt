/*
 * Labels ResourceType by its subtype alone, and any data those subtypes hold plays no part in the
 * result.
 */
package app.labels

import app.model2.ExtractionDetailsProcess2.ResourceType

fun ResourceType.toLabel(): String = when(this) {
    is ResourceType.Wine -> "wine"
    is ResourceType.Vessel -> "vessel"
    is ResourceType.Block -> "block"
    is ResourceType.Booking -> "booking"
    is ResourceType.Stock -> "stock"
    is ResourceType.Unsupported -> "unsupported"
}
