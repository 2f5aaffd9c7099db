/*
 * A contract for an object that supplies a read-only list of actions of any type.
 */
package com.ixrozo.norvano.fragments

interface IActionListListener {
    val actionList: List<Any>
}
