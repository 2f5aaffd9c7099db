package com.ixrozo.norvano.ui.prinoZa.selectLocation

import app.model2.Task
import selectlocation.Screen
import selectlocation.SelectLocationState

/**
 * Returns from notes to the select-location screen, storing text as the notes and results as the
 * attachments.
 */
class ShowSelectLocationResults(private val text: String, private val results: ArrayList<Task>) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        // Text made only of whitespace does not count as a note, and notes editing ends.
        return reduceState.copy(
            topBarType = Screen.SelectLocation,
            notes = text,
            notesAttachments = results,
            hasNotes = text.isNotBlank() || results.isNotEmpty(),
            isEditingNotes = false
        )
    }
}
