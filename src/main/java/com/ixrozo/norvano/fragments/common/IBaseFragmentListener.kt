package com.ixrozo.norvano.fragments.common

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager

/**
 * Host objects a fragment reads. Both properties are non-null.
 */
interface IBaseFragmentListener {
    val actionBar: ActionBar
    val fragmentManager: FragmentManager
}
