package com.ixrozo.norvano.fragments.common

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager

/**
 * Host objects a fragment reads. The hosts are activities, whose own getActionBar and
 * getFragmentManager these must not clash with.
 */
interface IBaseFragmentListener {
    fun provideActionBar(): ActionBar?
    fun provideFragmentManager(): FragmentManager
}
