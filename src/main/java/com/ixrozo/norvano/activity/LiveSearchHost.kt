package com.ixrozo.norvano.activity

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.ixrozo.norvano.fragments.LiveSearchFragment

interface LiveSearchHost : LiveSearchFragment.OnLiveSearchInteractionListener, LiveSearchResults.OnLiveSearchInteractionListener2 {
    val childFragmentManager: FragmentManager
    val searchContainer: ViewGroup
    val searchLayoutId: Int

    fun hideSearch()
    fun clearSearch()
    fun refreshSearch()

    /**
     * Uses the listener's default handling. The start and finish callbacks below do nothing.
     */
    override fun onSearchToggled(enable: Boolean) {
        super.onSearchToggled(enable)
    }

    override fun onSearchStarted() {
    }

    override fun onSearchFinished() {
    }
}
