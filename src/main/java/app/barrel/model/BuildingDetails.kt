/*
 * Holds one building option with its id, name and selection flag.
 */
package app.barrel.model

data class BuildingDetails(val id: Int, val name: String, val isSelected: Boolean)
