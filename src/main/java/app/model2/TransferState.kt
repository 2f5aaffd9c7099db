package app.model2

/**
 * Where an attachment's upload or download stands.
 */
enum class TransferState {
    NotStarted,
    Transferring,
    Finished,
    Failed
}
