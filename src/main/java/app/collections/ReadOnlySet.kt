package app.collections

/**
 * Read-only set. Functionality is same as a regular [kotlin.collections.Set]
 */
interface ReadOnlySet<out E> : Set<E>, ReadOnlyCollection<E>
