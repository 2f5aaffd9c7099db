/*
 * Maps each ListType step to a snake_case label. ListType has no import here, so it resolves from
 * this package.
 */
package app.labels

fun ListType.toLabel(): String = when(this) {
    ListType.Details -> "details"
    ListType.Additives -> "additives"
    ListType.Sources -> "sources"
    ListType.Destinations -> "destinations"
    ListType.Parcels -> "parcels"
    ListType.Confirmation -> "confirmation"
    ListType.Compositions -> "compositions"
    ListType.SingleStep -> "single_step"
    ListType.Unknown -> "unknown"
}
