/*
 * Base for visitors that decide from a thunk whether to descend.
 */
package app.node

sealed class SubtreeVisitor private constructor() {
	abstract fun shouldVisit(thunk: ThunkHolder): Boolean
	abstract fun visit(thunk: ThunkHolder): Any
}
