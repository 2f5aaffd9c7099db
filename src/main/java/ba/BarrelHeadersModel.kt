package ba

/**
 * isChecked is nullable while isExpanded is always set.
 */
data class BarrelHeadersModel(
    val groupId: Int?,
    val groupName: String?,
    val isChecked: Boolean?,
    val isExpanded: Boolean,
    val movedBarrelCount: Int,
    val unmovedBarrelCount: Int
)
