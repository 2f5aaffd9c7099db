package app.model2

/** The "add tag" chip of a tag list; count is the number of tags shown beside it. */
class AddTagData(var count: Int)
