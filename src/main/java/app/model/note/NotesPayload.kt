/*
 * Builds a Listing of notes from the "notes" array, passing null when that key is absent or not an
 * array and skipping entries fromJson rejects.
 */
package app.model.note

import app.model2.Listing
import org.json.JSONArray
import org.json.JSONObject

class NotesPayload(data: JSONObject) : Listing<NoteAttachmentModel>(data, notesFrom(data)) {
    companion object {
        private fun notesFrom(data: JSONObject): ArrayList<NoteAttachmentModel>? {
            val raw = data.opt("notes") as? JSONArray ?: return null
            return (0 until raw.length()).map { raw.getJSONObject(it) }.mapNotNull { NoteAttachmentModel.fromJson(it) }
                .let { ArrayList(it) }
        }
    }
}
