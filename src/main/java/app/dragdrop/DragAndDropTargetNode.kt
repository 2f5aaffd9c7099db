/*
 * Makes a modifier node take part in a drag session, either through its own target or by handing
 * events to child nodes of the same kind. startDragSession sets ownTarget from targetProvider and
 * starts the session in each child. Later events go to ownTarget or to childTarget, the descendant
 * currently under the pointer. updateTarget picks that descendant and sends exit and enter events
 * when it changes. endDrag and w1 clear both fields, which the next startDragSession requires.
 */
package app.dragdrop

import androidx.compose.ui.node.traverseChildren
import androidx.compose.ui.node.traverseDescendants
import app.ui.node.l
import androidx.compose.ui.node.TraversableNode

internal class DragAndDropTargetNode(private val targetProvider: (event: DragEvent) -> DragTarget?) : androidx.compose.ui.Modifier.Node(), TraversableNode, ChildDragTarget {
    private var ownTarget: DragTarget? = null
    private var childTarget: ChildDragTarget? = null
    /**
     * The companion's Holder object is shared by every instance; it is returned by D() and passed
     * to traverseDescendants.
     */
    private val key: Any = Holder

    override fun D(): Any = key

    fun startDragSession(event: DragEvent): Boolean {
        if (!s1()) {
            return false
        }

        if (ownTarget != null) {
            // A leftover target means the previous session was not closed by endDrag or w1.
            throw IllegalStateException("DragAndDropTarget self reference must be null at the start of a drag and drop session")
        }

        ownTarget = targetProvider(event)
        var childStarted = false

        traverseChildren(this) { node ->
            val started = node.startDragSession(event)
            if (started) {
                l(this).dragAndDropManager.a(node)
            }
            childStarted = childStarted or started
            // Returning true keeps the traversal going, so every child gets startDragSession even
            // after one has started.
            true
        }

        // The node takes part if it has its own target or if at least one child started.
        return childStarted || ownTarget != null
    }

    override fun endDrag(event: DragEvent) {
        if (!v0().s1()) {
            return
        }

        traverseChildren(this) { node ->
            node.endDrag(event)
            true
        }

        ownTarget?.endDrag(event)
        // Clearing both fields lets the next startDragSession pass its null check.
        ownTarget = null
        childTarget = null
    }

    override fun exitDrag(event: DragEvent) {
        ownTarget?.exitDrag(event)
        childTarget?.exitDrag(event)
        childTarget = null
    }

    override fun performDrop(event: DragEvent): Boolean {
        // A drop goes to the child under the pointer first, and to this node's own target only
        // when there is none.
        val target = childTarget ?: ownTarget
        if (target != null) {
            return target.performDrop(event)
        }
        return false
    }

    override fun dragMove(event: DragEvent) {
        // Move and enter events go to this node's own target first, and to the child only when
        // ownTarget is null.
        val target = ownTarget ?: childTarget
        if (target != null) {
            target.dragMove(event)
        }
    }

    override fun dragEnter(event: DragEvent) {
        val target = ownTarget ?: childTarget
        if (target != null) {
            target.dragEnter(event)
        }
    }

    override fun w1() {
        ownTarget = null
        childTarget = null
    }

    override fun updateTarget(event: DragEvent) {
        val oldTarget = childTarget
        val newTarget = when {
            // The current child is kept while the pointer is still inside it, so the descendants
            // are searched again only after it leaves.
            oldTarget != null && DragTargetUtils.containsPosition(oldTarget, DragEventUtils.positionOf(event)) -> oldTarget
            v0().s1() -> {
                var target: ChildDragTarget? = null
                traverseDescendants(this, key) {
                    if (it is ChildDragTarget) {
                        // The first descendant with the same key that passes dragAndDropManager.b
                        // and contains the position wins, and the traversal stops there.
                        if (l(this).dragAndDropManager.b(it) && DragTargetUtils.containsPosition(it, DragEventUtils.positionOf(event))) {
                            target = it
                            return@traverseDescendants TraversableNode.Companion.TraverseDescendantsAction.CancelTraversal
                        }
                    }

                    TraversableNode.Companion.TraverseDescendantsAction.ContinueTraversal
                }
                target
            }

            else -> null
        }

        when {
            // The pointer entered a child from this node's own area, so the own target gets an
            // exit and the child gets an enter.
            newTarget != null && oldTarget == null -> {
                ownTarget?.exitDrag(event)
                DragTargetUtils.enter(newTarget, event)
            }

            // The pointer left its child, so the own target is entered again.
            newTarget == null && oldTarget != null -> {
                oldTarget.exitDrag(event)
                ownTarget?.let {
                    DragTargetUtils.enter(it, event)
                }
            }

            // Same child as before (or still none), so only an update is forwarded.
            newTarget == oldTarget -> {
                if (newTarget != null) {
                    newTarget.updateTarget(event)
                } else {
                    ownTarget?.updateTarget(event)
                }
            }

            else -> {
                // The pointer moved straight from child A to child B: A gets an exit, then B gets
                // an enter.
                oldTarget?.exitDrag(event)
                newTarget?.let {
                    DragTargetUtils.enter(it, event)
                }
            }
        }

        // Kept for the next updateTarget, exitDrag and performDrop.
        childTarget = newTarget
    }

    companion object {
        // Shared traversal key that identifies drag and drop target nodes
        private object Holder
    }
}
