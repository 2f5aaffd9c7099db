package app.labels

/**
 * The kind of list a wizard step shows; analytics label each step with it (WizardStepLabels).
 */
enum class ListType {
    Details,
    Additives,
    Sources,
    Destinations,
    Parcels,
    Confirmation,
    Compositions,
    SingleStep,
    Unknown
}
