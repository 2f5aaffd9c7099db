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
    }
}
