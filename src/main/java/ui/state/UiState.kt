/*
 * Declares a closed set of sixteen singleton states, so a when over UiState can be exhaustive
 * without an else branch.
 */
package ui.state

/**
 * The states carry no data.
 */
sealed class UiState() {

        object VariantA: UiState()
        object VariantB: UiState()
        object VariantC: UiState()
        object VariantD: UiState()
        object VariantE: UiState()
        object VariantF: UiState()
        object VariantG: UiState()
        object VariantH: UiState()
        object VariantI: UiState()
        object VariantJ: UiState()
        object VariantK: UiState()
        object VariantL: UiState()
        object VariantM: UiState()
        object VariantN: UiState()
        object VariantO: UiState()
        object VariantP: UiState()
}
