/*
 * Sends log calls to every planted LogTree through the companion, which is itself a LogTree, so
 * callers log through AppLog without holding a tree. plant appends under a lock and publishes a
 * fresh array, and the logging methods and tag read that array without locking. Until a tree is
 * planted, every call does nothing.
 */
package app.log

abstract class AppLog {

  abstract class LogTree {
    /**
     * Per-thread tag, which tag writes only on trees planted so far.
     */
    internal val tagHolder = ThreadLocal<String>()

    abstract fun verbose(message: String?, vararg args: Any?)

    abstract fun debug(message: String?, vararg args: Any?)

    abstract fun warn(message: String?, vararg args: Any?)

    abstract fun error(message: String?, vararg args: Any?)
  }

  /** Forwards every call to all trees in [treeArray]. */
  companion object CombinedLogTree : LogTree() {
    override fun verbose(message: String?, vararg args: Any?) {
      for (tree in treeArray) {
        tree.verbose(message, *args)
      }
    }

    override fun debug(message: String?, vararg args: Any?) {
      for (tree in treeArray) {
        tree.debug(message, *args)
      }
    }

    override fun warn(message: String?, vararg args: Any?) {
      for (tree in treeArray) {
        tree.warn(message, *args)
      }
    }

    override fun error(message: String?, vararg args: Any?) {
      for (tree in treeArray) {
        tree.error(message, *args)
      }
    }

    /**
     * Sets [tag] on every tree for the calling thread.
     */
    @JvmStatic
    fun tag(tag: String): LogTree {
      for (tree in treeArray) {
        tree.tagHolder.set(tag)
      }
      return this
    }

    /** Adds [tree]; every later call is forwarded to it as well. */
    @JvmStatic
    fun plant(tree: LogTree) {
      synchronized(treeList) {
        treeList.add(tree)
        // A new array is built each time, so a loop already iterating keeps its old snapshot.
        treeArray = treeList.toTypedArray()
      }
    }

    private val treeList = arrayListOf<LogTree>()

    @Volatile
    private var treeArray = arrayOf<LogTree>()
  }
}
