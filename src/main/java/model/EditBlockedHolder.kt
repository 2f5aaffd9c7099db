package model

/** A field row that answers a tap on a field the user may not edit (the row shakes its lock). */
interface EditBlockedHolder {
    fun onEditBlocked()
}
