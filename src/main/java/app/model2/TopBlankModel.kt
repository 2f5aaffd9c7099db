package app.model2

/**
 * The model of the blank row above a list of chips; it carries nothing.
 */
class TopBlankModel
