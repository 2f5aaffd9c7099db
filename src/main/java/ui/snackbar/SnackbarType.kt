package ui.snackbar

/**
 * The kind of message a snackbar shows; it picks the snackbar's colour.
 */
enum class SnackbarType {
    Default,
    Success,
    Warning,
    Error
}
