package com.ixrozo.norvano.activity

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.ixrozo.norvano.fragments.LiveSearchFragment

interface LiveSearchHost : LiveSearchFragment.OnLiveSearchInteractionListener {
    val hostFragmentManager: FragmentManager?
    val searchContainer: ViewGroup?
    val searchLayoutId: Int

    fun hideSearch() {}
    fun clearSearch() {}
    fun refreshSearch() {}

    /**
     * The toggle, start and finish callbacks do nothing unless a host needs them.
     */
    fun onSearchToggled(enable: Boolean) {
    }

    fun onSearchStarted() {
    }

    fun onSearchFinished() {
    }
}
