package com.ixrozo.norvano.fragments

import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import com.ixrozo.norvano.fragments.common.IBaseFragmentListener

/**
 * Base interface for the summary pages' hosts.
 * */
interface IBlockSummaryFragmentListener : IBaseFragmentListener {

    /** The container view. */
    val container : ViewGroup

    /** The fragment manager that a page's search panel is added with. */
    fun liveSearchFragmentManager(): FragmentManager? = provideFragmentManager()

    /** The view that a page's search panel is laid over. */
    fun overlayContainer(): ViewGroup? = container

    fun supportActionBar(): ActionBar? = provideActionBar()
}
