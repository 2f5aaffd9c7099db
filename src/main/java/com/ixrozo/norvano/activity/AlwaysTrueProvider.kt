/*
 * Function object that returns true on every call and keeps no state.
 */
package com.ixrozo.norvano.activity

object AlwaysTrueProvider : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
