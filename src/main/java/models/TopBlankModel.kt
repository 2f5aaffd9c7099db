package models

/** The empty row at the top of a details list. */
class TopBlankModel
