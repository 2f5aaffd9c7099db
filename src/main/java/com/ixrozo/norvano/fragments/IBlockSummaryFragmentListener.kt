package com.ixrozo.norvano.fragments

import android.view.ViewGroup
import com.ixrozo.norvano.fragments.common.IBaseFragmentListener

/**
 * Base interface for the summary pages' hosts.
 * */
interface IBlockSummaryFragmentListener : IBaseFragmentListener {

    /** The container view. */
    val container : ViewGroup
}
