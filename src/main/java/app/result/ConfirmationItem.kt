package app.result

/**
 * One issue the server wants confirmed before it accepts a submission: its code and its text.
 */
class ConfirmationItem(val key: String, val message: String)
