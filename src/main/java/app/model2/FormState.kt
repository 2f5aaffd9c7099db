package app.model2

/**
 * A field whose value the form keeps as the key of its group (the vessel, additive or bin that
 * the other fields of the group describe).
 */
interface FormState
