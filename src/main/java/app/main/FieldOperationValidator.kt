package app.main

/**
 * A host that validates the step its pages belong to: on request (silently or showing the
 * errors) and whenever a page's input changes.
 */
interface FieldOperationValidator {
    fun onValidationRequested(silent: Boolean)
    fun onStepInputChanged()

    /** Whether the page at this index is flagged. */
    fun hasErrorAt(index: Int): Boolean = false

    /** Validation of the current page starts once a page asks for it. */
    fun setValidationEnabled(enabled: Boolean) {
        if (enabled) onValidationRequested(false)
    }

    /** A page reports how many of its fields are in error. */
    fun reportErrorCount(count: Int) {
        onStepInputChanged()
    }

    /** A page's selection changed: the host checks its steps again. */
    fun refresh() {
        onStepInputChanged()
    }

    /** Shows the step at [index]; hosts with steps move their pager there. */
    fun navigateToPage(index: Int) {}

    /** A page's review became valid: the host checks its steps again. */
    fun markReview() {
        refresh()
    }
}
