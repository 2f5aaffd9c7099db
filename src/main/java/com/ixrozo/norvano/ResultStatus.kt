/*
 * Maps status text case-insensitively to one of three statuses. "ok" counts as success, and any
 * unrecognized text, including empty text, becomes Error.
 */
package com.ixrozo.norvano

enum class ResultStatus(val label: String) {
    Success("success"),
    Warning("warning"),
    Error("error");

    companion object {
        fun parse(text: String): ResultStatus {
            val label = if (text.lowercase() == "ok") {
                "success"
            }else {
                text.lowercase()
            }

            return ResultStatus.entries.find { it.label == label.lowercase() } ?: Error
        }
    }
}
