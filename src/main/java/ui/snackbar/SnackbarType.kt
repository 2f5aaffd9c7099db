package ui.snackbar

/**
 * The kind of message a CustomSnackbar shows; it picks the message colour.
 */
enum class SnackbarType { Default, Success, Warning, Error }
