/*
 * Looks up a status by its display label, ignoring case; text that matches no label yields
 * AssignedToOther.
 */
package app.model2

enum class AssignedStatus(val label: String = "") {
    Unassigned("Not assigned"), AssignedToMe("Assigned to me"), AssignedToOther;

    companion object {
        fun fromLabel(text: String): AssignedStatus {
            AssignedStatus.values().forEach {
                if (it.label.equals(text, true)) {
                    return it
                }
            }
            return AssignedToOther
        }
    }
}
