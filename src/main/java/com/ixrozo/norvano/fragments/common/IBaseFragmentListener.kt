package com.ixrozo.norvano.fragments.common

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager

/**
 * Host objects a fragment reads: the action bar it titles and the manager its pages live in.
 */
interface IBaseFragmentListener {
    val hostActionBar: ActionBar?
    val pagerFragmentManager: FragmentManager
}
