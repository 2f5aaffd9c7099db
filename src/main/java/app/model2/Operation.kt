package app.model2

import java.util.Date

/**
 * What every operation carries beside its own fields: the notes field, the attached files, the
 * server exceptions the user confirmed, the (back-)date and whether it runs live or from a work
 * order. BaseOperation holds them; the operations hand them on to it.
 */
interface Operation {
    val notes: FieldModel
    val attachments: List<Task>
    val confirmedExceptions: MutableSet<String>
    var operationDate: Date?
    val operationMode: BaseStatus
}
