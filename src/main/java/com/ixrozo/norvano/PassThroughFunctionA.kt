package com.ixrozo.norvano

// The given function is ignored; the shared one from supply() is returned instead.
internal object PassThroughFunctionA : ((Any?) -> Any?) -> ((Any?) -> Any?) {
    /**
     * Nothing of the argument is kept or invoked; every call returns supply().
     */
    override fun invoke(function: (Any?) -> Any?): (Any?) -> Any? = supply()
}
