package models

/** An empty spacer row in a details list. */
class BlankModel
