package app.model2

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

        /**
         * A response's "status": "OK" is a success, as ApiClient reads it; other values as labels.
         */
        fun fromStatus(status: String?): ResultState = if (status == "OK") Success else fromLabel(status)
    }
}
