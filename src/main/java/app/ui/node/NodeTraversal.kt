/*
 * Extension functions that search the Compose modifier-node tree for DragAndDropModifierNode
 * instances with a matching key and hand each match to a visitor. visitAncestors climbs from the
 * node's parent through each enclosing layout node. visitChildren stops at the first drag-and-drop
 * node on each downward path. The two subtree walks visit every match below the node unless the
 * visitor skips or cancels. All four prune with kind-set bit masks, using aggregateChildKindSet to
 * pass over chains with no drag-and-drop kind, and unwrap BackwardsCompatNode delegates through a
 * small local stack; each needs the starting node attached.
 */
package app.ui.node

import androidx.compose.ui.Modifier
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf
import app.platform.descendantOf

/**
 * Upward walk over the ancestors of this node, layout node by layout node, stopping as soon as
 * [visitor] returns false.
 */
fun DragAndDropModifierNode.visitAncestors(
    visitor: (DragAndDropModifierNode) -> Boolean
) {
    // kind mask of DragAndDropModifierNode
    val mask = NodeKind.mask(262144)
    // check throws IllegalStateException with this message when the node is detached, before any
    // parent or layout link is followed.
    check(node.isAttached) { "visitAncestors called on an unattached node" }

    // Starting at the parent means the calling node itself is never passed to the visitor.
    var nodeOrNull = node.parent
    var layout: LayoutNode? = requireLayoutNode()

    // The outer loop climbs layout nodes; the inner loop walks each one's modifier chain backwards
    // through parent links, from the current position to the head.
    while (layout != null) {
        // The head's aggregate set covers the whole chain of this layout node, so chains with no
        // drag-and-drop kind are skipped without walking their nodes.
        if (layout.nodes.head.aggregateChildKindSet and mask != 0) {
            while (nodeOrNull != null) {
                if (nodeOrNull.kindSet and mask != 0) {
                    var node: Modifier.Node? = nodeOrNull

                    // Created lazily, only when one BackwardsCompatNode has two or more delegates
                    // carrying the kind bit.
                    var stack: MutableVector<Modifier.Node>? = null
                    while (node != null) {
                        if (node is DragAndDropModifierNode) {
                            val dropModifierNode = node as DragAndDropModifierNode
                            // A match needs an equal key and descendantOf(this, candidate) to
                            // hold; other drag-and-drop nodes are passed over without calling the
                            // visitor.
                            if (key() == dropModifierNode.key() && descendantOf(this, dropModifierNode)) {
                                if (!visitor(dropModifierNode)) {
                                    // Exit from the traversal
                                    return
                                }
                            }
                        } else if (node.kindSet and mask != 0 && node is BackwardsCompatNode) {
                            // Look through the delegates: a single match is visited in place, more go on the stack
                            var delegate: Modifier.Node? = (node as BackwardsCompatNode).delegate
                            // count tells the cases apart. With delegates A (bit set), B (not set)
                            // and C (set), A first becomes node; when C is found, A and C both go
                            // onto the stack and node is cleared, so count ends at 2 and the next
                            // step pops from the stack.
                            var count = 0
                            while (delegate != null) {
                                if (delegate.kindSet and mask != 0) {
                                    count++
                                    if (count == 1) {
                                        node = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = mutableVectorOf()
                                        }
                                        if (node != null) {
                                            stack.add(node)
                                            node = null
                                        }
                                        stack.add(delegate)
                                    }
                                }
                                delegate = delegate.child
                            }
                            if (count == 1) {
                                // With exactly one matching delegate, node already holds it, so
                                // the loop re-examines it without touching the stack.
                                continue
                            }
                        }
                        // Resumes with the next pending delegate from the stack.
                        node = stack.pop()
                    }
                }
                // Moves toward the head of the current chain.
                nodeOrNull = nodeOrNull.parent
            }
        }
        layout = layout.parentLayoutNode
        // Continues in the parent layout node from its tail, the far end of its chain, so the walk
        // keeps moving outward node by node.
        nodeOrNull = layout?.nodes?.tail
    }
}

/**
 * Direct child traversal into the Node tree, stopping as soon as [visitor] returns false.
 */
fun DragAndDropModifierNode.visitChildren(
    visitor: (DragAndDropModifierNode) -> Boolean
) {
    // kind mask of DragAndDropModifierNode
    val mask = NodeKind.mask(262144)
    check(node.isAttached) { "visitChildren called on an unattached node" }
    // Work stack of branches still to search; removing from the end makes the search depth first.
    val branches = MutableVector<Modifier.Node>(16)
    val child = node.child
    // Without a child in its own chain, the search begins in the child branches of node that
    // pushChildren adds.
    if (child == null) {
        branches.pushChildren(node)
    } else {
        branches.add(child)
    }

    while (branches.isNotEmpty()) {
        val branch = branches.removeAt(branches.size - 1)
        // A branch whose chain holds no drag-and-drop kind cannot end the search here, so the
        // search goes on into its children.
        if (branch.aggregateChildKindSet and mask == 0) {
            branches.pushChildren(branch)
            continue
        }

        var node: Modifier.Node? = branch
        loop@ while (node != null) {
            // The first node on the chain carrying the kind bit is handled; nodes before it are
            // passed via child links.
            if (node.kindSet and mask != 0) {
                var stack: MutableVector<Modifier.Node>? = null
                while (node != null) {
                    if (node is DragAndDropModifierNode) {
                        val dropModifierNode = node as DragAndDropModifierNode
                        if (key() == dropModifierNode.key() && descendantOf(this, dropModifierNode)) {
                            if (!visitor(dropModifierNode)) {
                                // Exit from the traversal
                                return
                            }
                        }
                    } else if (node.kindSet and mask != 0 && node is BackwardsCompatNode) {
                        // Look through the delegates: a single match is visited in place, more go on the stack
                        var delegate: Modifier.Node? = (node as BackwardsCompatNode).delegate
                        var count = 0
                        while (delegate != null) {
                            if (delegate.kindSet and mask != 0) {
                                count++
                                if (count == 1) {
                                    node = delegate
                                } else {
                                    if (stack == null) {
                                        stack = mutableVectorOf()
                                    }
                                    if (node != null) {
                                        stack.add(node)
                                        node = null
                                    }
                                    stack.add(delegate)
                                }
                            }
                            delegate = delegate.child
                        }
                        if (count == 1) {
                            continue
                        }
                    }
                    node = stack.pop()
                }
                // After the first drag-and-drop node in a branch, even one whose key differs, the
                // rest of the chain is left and its children are never pushed. Only the nearest
                // matches on each path are visited, never nodes nested below them.
                break@loop
            } else {
                node = node.child
            }
        }
    }
}

/**
 * Downward pre-order walk that only visits nodes whose key equals [key].
 */
fun DelegatableNode.visitSubtreeIfKeyed(
    key: Any,
    visitor: (DragAndDropModifierNode) -> TraversalResult
) {
    // kind mask of DragAndDropModifierNode
    val mask = NodeKind.mask(262144)
    check(node.isAttached) { "visitSubtreeIf called on an unattached node" }
    val branches = MutableVector<Modifier.Node>(16)
    val child = node.child
    if (child == null) {
        branches.pushChildren(node)
    } else {
        branches.add(child)
    }

    // iterated depth first
    loop@ while (branches.isNotEmpty()) {
        val branch = branches.removeAt(branches.size - 1)
        // Chains without the kind bit are not walked, but their children are still pushed at the
        // end of this iteration.
        if (branch.aggregateChildKindSet and mask != 0) {
            var node: Modifier.Node? = branch
            while (node != null) {
                if (node.kindSet and mask != 0) {
                    var stack: MutableVector<Modifier.Node>? = null
                    // Shadows the chain cursor so delegate unwrapping cannot move it; the outer
                    // node still advances along the chain afterwards.
                    var node: Modifier.Node? = node
                    while (node != null) {
                        if (node is DragAndDropModifierNode) {
                            // Only the key is compared, with equals, and there is no descendantOf
                            // check, so any node below with this key counts; other nodes yield
                            // ContinueTraversal without calling the visitor.
                            val result = if (key == node.key()) {
                                visitor(node)
                            } else {
                                TraversalResult.ContinueTraversal
                            }
                            when (result) {
                                TraversalResult.CancelTraversal -> {
                                    // Exit from the traversal
                                    return
                                }

                                TraversalResult.SkipSubtreeAndContinueTraversal -> {
                                    // Jumps to the next branch before pushChildren runs, dropping
                                    // both the rest of this chain and every child branch of it.
                                    continue@loop
                                }

                                // Keeps walking: later nodes in the chain and, afterwards, the
                                // branch's children are still visited.
                                TraversalResult.ContinueTraversal -> {
                                }
                            }
                        } else if (node.kindSet and mask != 0 && node is BackwardsCompatNode) {
                            // Look through the delegates: a single match is visited in place, more go on the stack
                            var delegate: Modifier.Node? = node.delegate
                            var count = 0
                            while (delegate != null) {
                                if (delegate.kindSet and mask != 0) {
                                    count++
                                    if (count == 1) {
                                        node = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = mutableVectorOf()
                                        }
                                        if (node != null) {
                                            stack.add(node)
                                            node = null
                                        }
                                        stack.add(delegate)
                                    }
                                }
                                delegate = delegate.child
                            }
                            if (count == 1) {
                                continue
                            }
                        }
                        node = stack.pop()
                    }
                }
                node = node.child
            }
        }
        // Children are pushed only after the whole chain is done, so deeper branches are searched
        // next, giving a pre-order walk.
        branches.pushChildren(branch)
    }
}

/**
 * Downward pre-order walk that only visits nodes with this node's key and type.
 */
fun DragAndDropModifierNode.visitSubtreeIf(
    visitor: (DragAndDropModifierNode) -> TraversalResult
) {
    // kind mask of DragAndDropModifierNode
    val mask = NodeKind.mask(262144)
    check(node.isAttached) { "visitSubtreeIf called on an unattached node" }
    val branches = MutableVector<Modifier.Node>(16)
    val child = node.child
    if (child == null) {
        branches.pushChildren(node)
    } else {
        branches.add(child)
    }

    // iterated depth first
    loop@ while (branches.isNotEmpty()) {
        val branch = branches.removeAt(branches.size - 1)
        if (branch.aggregateChildKindSet and mask != 0) {
            var node: Modifier.Node? = branch
            while (node != null) {
                if (node.kindSet and mask != 0) {
                    var stack: MutableVector<Modifier.Node>? = null
                    var node: Modifier.Node? = node
                    while (node != null) {
                        if (node is DragAndDropModifierNode) {
                            val result =
                                if (key() == node.key() && descendantOf(this, node)) {
                                    visitor(node)
                                } else {
                                    TraversalResult.ContinueTraversal
                                }
                            when (result) {
                                TraversalResult.CancelTraversal -> {
                                    // Exit from the traversal
                                    return
                                }

                                TraversalResult.SkipSubtreeAndContinueTraversal -> {
                                    // Skips the remaining chain and all children of this branch,
                                    // because pushChildren for it is never reached.
                                    continue@loop
                                }

                                TraversalResult.ContinueTraversal -> {
                                }
                            }
                        } else if (node.kindSet and mask != 0 && node is BackwardsCompatNode) {
                            // Look through the delegates: a single match is visited in place, more go on the stack
                            var delegate: Modifier.Node? = node.delegate
                            var count = 0
                            while (delegate != null) {
                                if (delegate.kindSet and mask != 0) {
                                    count++
                                    if (count == 1) {
                                        node = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = mutableVectorOf()
                                        }
                                        if (node != null) {
                                            stack.add(node)
                                            node = null
                                        }
                                        stack.add(delegate)
                                    }
                                }
                                delegate = delegate.child
                            }
                            if (count == 1) {
                                continue
                            }
                        }
                        // Takes the next pending delegate after a BackwardsCompatNode with several
                        // matching delegates.
                        node = stack.pop()
                    }
                }
                // Advances the chain cursor, which the inner shadowing variable leaves untouched.
                node = node.child
            }
        }
        // Pushing children after the chain keeps the order pre-order and depth first, as in
        // visitSubtreeIfKeyed.
        branches.pushChildren(branch)
    }
}
