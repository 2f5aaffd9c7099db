/*
 * Navigates up once through the fragment's nav controller when invoked; the fragment is held
 * strongly and no activity state is checked.
 */
package com.ixrozo.norvano.fragments

private class DeleteConfirmationNavAction(
    private val fragment: NorvanoNoteFragment
) : () -> Unit {
    override fun invoke() {
        navigateBack(fragment)
    }

    private fun navigateBack(fragment: NorvanoNoteFragment) {
        val nav = fragment.getNavController()
        nav.navigateUp()
    }
}
