/*
 * Pairs observer nodes with thunks in two queues, one filled by enqueueDetach and one by
 * enqueueNode and enqueueUpdate, and registers one flush with the owner to run when applying
 * changes ends. The flush handles the detach queue first, then the node queue, and searches each
 * attached node's subtree for observer nodes whose observed keys contain the thunk. It then
 * invalidates every node it collected.
 */
package app.node

import androidx.compose.ui.Modifier
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.node.DelegatingNode
import layout.ModifierNodeEntry
import layout.NodeKind
import androidx.compose.ui.node.ObserverModifierNode
import layout.Owner
import layout.addChildrenTo
import layout.pop
import layout.toEntry

class InvalidationQueue(private val owner: Owner) {
	/**
	 * Index i here pairs with index i in pendingCallbacks, so the two vectors are always added to
	 * and cleared together.
	 */
	private val pendingNodes = MutableVector(arrayOfNulls<ObserverModifierNode>(16), 0)
	private val pendingCallbacks = MutableVector(arrayOfNulls<ThunkHolder>(16), 0)
	private val pendingAttachNodes = MutableVector(arrayOfNulls<ModifierNodeEntry>(16), 0)
	private val pendingAttachCallbacks = MutableVector(arrayOfNulls<ThunkHolder>(16), 0)
	/**
	 * True from registering a flush until that flush starts, so repeated enqueues register only
	 * one callback.
	 */
	private var scheduled = false

	fun scheduleFlush() {
		if (!scheduled) {
			scheduled = true
			owner.registerOnEndApplyChanges { flush() }
		}
	}

	fun enqueueNode(node: ObserverModifierNode, thunk: ThunkHolder) {
		pendingNodes.add(node)
		pendingCallbacks.add(thunk)
		scheduleFlush()
	}

	fun enqueueUpdate(node: ObserverModifierNode, thunk: ThunkHolder) {
		pendingNodes.add(node)
		pendingCallbacks.add(thunk)
		scheduleFlush()
	}

	fun enqueueDetach(node: ObserverModifierNode, thunk: ThunkHolder) {
		pendingAttachNodes.add(node.toEntry())
		pendingAttachCallbacks.add(thunk)
		scheduleFlush()
	}

	fun flush() {
		// Reset first, so an enqueue made during the invalidations below registers a new flush.
		scheduled = false
		// A set, so a node matched by several thunks is invalidated only once.
		val requiresInvalidation = HashSet<ObserverModifierNode>()

		if (pendingAttachNodes.size > 0) {
			val pendingSize = pendingAttachNodes.size
			for (index in 0 until pendingSize) {
				val node = pendingAttachNodes.content[index] as ModifierNodeEntry
				val thunk = pendingAttachCallbacks.content[index] as ThunkHolder
				// Detached targets are skipped, because visitSubtreeIf fails its check on an
				// unattached node.
				if (node.target.node.isAttached) {
					node.target.node.visitSubtreeIf(thunk, requiresInvalidation)
				}
			}
		}

		pendingAttachNodes.clear()
		pendingAttachCallbacks.clear()

		if (pendingNodes.size > 0) {
			val pendingSize = pendingNodes.size
			for (index in 0 until pendingSize) {
				val node = pendingNodes.content[index] as ObserverModifierNode
				val thunk = pendingCallbacks.content[index] as ThunkHolder
				if (node.isAttached) {
					node.visitSubtreeIf(thunk, requiresInvalidation)
				}
			}
		}

		pendingNodes.clear()
		pendingCallbacks.clear()

		for (element in requiresInvalidation) {
			element.invalidate()
		}
	}

	/**
	 * Walks the subtree below this node and collects observer nodes whose keys contain [thunk].
	 * Branches whose scope matches [thunk] are not descended into.
	 */
	private fun Modifier.Node.visitSubtreeIf(
		thunk: ThunkHolder,
		set: MutableSet<ObserverModifierNode>,
	) {
		val mask = NodeKind<ObserverSourceNode>(32).mask
		// check throws IllegalStateException, which is why flush tests isAttached before calling.
		check(node.isAttached) { "visitSubtreeIf called on an unattached node" }
		val stack = MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
		val child = node.child
		// Search from the direct child, or from the node's children when it has none.
		if (child == null) {
			stack.addChildrenTo(node)
		} else {
			stack.add(child)
		}
		outer@ while (stack.isNotEmpty()) {
			val vertex = stack.removeAt(stack.size - 1)
			// Branches whose aggregate kind set lacks the observer bit are skipped, but their
			// children are still pushed.
			if ((vertex.aggregateChildKindSet and mask) != 0) {
				var connectedNode: Modifier.Node? = vertex
				while (connectedNode != null) {
					if ((connectedNode.kindSet and mask) != 0) {
						var child: Modifier.Node? = connectedNode
						var firstDelegateOut: MutableVector<Modifier.Node>? = null
						while (child != null) {
							if (child is ObserverSourceNode) {
								if (child is ObserverModifierNode && child.observedValue() is ObservableValue<*>) {
									if (child.observedKeys().contains(thunk)) {
										set.add(child)
									}
								}
								// Jumping to outer skips addChildrenTo(vertex), so nothing below
								// this vertex is searched.
								if (child.observedScope().shouldVisit(thunk)) {
									continue@outer
								}
							} else if ((child.kindSet and mask) != 0 && child is DelegatingNode) {
								// A single matching delegate is walked in place, and extra ones
								// are saved in firstDelegateOut to be visited later.
								var kids = 0
								var delegate = child.delegateNode
								while (delegate != null) {
									if ((delegate.kindSet and mask) != 0) {
										kids++
										if (kids == 1) {
											child = delegate
										} else {
											val delegateOut =
												firstDelegateOut ?: MutableVector(arrayOfNulls<Modifier.Node>(16), 0).also { firstDelegateOut = it }
											if (child != null) {
												delegateOut.add(child)
												child = null
											}
											delegateOut.add(delegate)
										}
									}
									delegate = delegate.child
								}
								if (kids == 1) {
									continue
								}
							}
							child = firstDelegateOut.pop()
						}
					}
					connectedNode = connectedNode.child
				}
			}
			stack.addChildrenTo(vertex)
		}
	}
}
