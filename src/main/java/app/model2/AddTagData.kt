package app.model2

/**
 * The "add tag" chip's data: how many tags the item has.
 */
class AddTagData(var count: Int)
