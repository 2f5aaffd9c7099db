/*
 * Maps status text to a fixed set of states by comparing it, ignoring case, with each state's
 * English label, and falls back to Other. It also supplies a localized display label from string
 * resources.
 */
package workorder

import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString

enum class WorkOrderStatus(val label: String = "") {
    NotStarted("Not started"),
    InProgress("In progress"),
    Submitted("Submitted"),
    Completed("Completed"),
    Other,
    ;

    /** Localized display text for the status. */
    val localizedLabel: String
        get() = when (this) {
            NotStarted -> getString(R.string.not_started)
            InProgress -> getString(R.string.in_progress)
            Submitted -> getString(R.string.submitted)
            Completed -> getString(R.string.completed)
            Other -> ""
        }

    companion object {
        fun fromText(text: String): WorkOrderStatus {
            // The first match in declaration order wins; unmatched text gives Other.
            return WorkOrderStatus.entries.find { it.label.equals(text, ignoreCase = true) }
                ?: Other
        }
    }
}
