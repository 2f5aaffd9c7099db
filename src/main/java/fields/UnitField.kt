package fields

/** A field whose chosen option carries the weight unit: the receival's scale. */
typealias UnitField = app.barrel3.WeightItem
