package app.main

/**
 * A host that validates the step its pages belong to: on request (silently or showing the
 * errors) and whenever a page's input changes.
 */
interface FieldOperationValidator {
    fun onValidationRequested(silent: Boolean)
    fun onStepInputChanged()
}
