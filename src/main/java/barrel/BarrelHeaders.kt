/*
 * Holds a barrel group header's selection, expansion and moved/unmoved counts.
 */
package barrel

data class BarrelHeaders(
    val groupId: Int?,
    val groupName: String?,
    val isChecked: Boolean?,
    val isExpanded: Boolean,
    val movedBarrelCount: Int,
    val unmovedBarrelCount: Int
)
