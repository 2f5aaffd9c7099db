package com.ixrozo.norvano

import app.model.note.NotesPayload
import org.json.JSONObject

/**
 * @see [app.model.note.NotesPayload]
 */
private class NotesPayloadConstructor : (JSONObject)-> NotesPayload { override fun invoke(obj: JSONObject): NotesPayload = NotesPayload(obj) }
