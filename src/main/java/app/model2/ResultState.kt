package app.model2

import com.ixrozo.norvano.ResultStatus

enum class ResultState(val label: String) {
    Success("Success"),
    Empty("Empty");

    companion object {
        /**
         * A null or unmatched label maps to Empty; the match is case-sensitive.
         */
        fun fromLabel(label: String?): ResultState {
            return label?.let { lb -> entries.firstOrNull { it.label == lb } } ?: Empty
        }

        /** A response's status: "OK" (any case) is a result, anything else an empty one. */
        fun fromString(status: String?): ResultState =
            if (status != null && ResultStatus.parse(status) == ResultStatus.Success) Success else Empty
    }
}
