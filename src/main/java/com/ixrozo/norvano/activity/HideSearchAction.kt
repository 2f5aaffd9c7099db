/*
 * Removes the given search fragment through the activity's fragment manager; commit() schedules
 * the removal rather than running it at once.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.fragments.LiveSearchFragment

internal class HideSearchAction(
    private val activity: ProductActivity,
    private val fragment: LiveSearchFragment
) : () -> Unit {
    override fun invoke() {
        activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
    }
}
