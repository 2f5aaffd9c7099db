/*
 * Serializable holder of a SelectedValue list alongside an AvailableOption list, both required and
 * possibly empty.
 */
package welveFen

import kotlinx.serialization.Serializable

@Serializable
data class Building(
    val selectedValues: List<SelectedValue>,
    val availableOptions: List<AvailableOption>
)
