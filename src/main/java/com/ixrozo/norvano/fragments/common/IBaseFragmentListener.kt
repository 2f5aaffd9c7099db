package com.ixrozo.norvano.fragments.common

import androidx.appcompat.app.a_2
import androidx.fragment.app.I_2

/**
 * Host objects a fragment reads. Both properties are non-null.
 */
interface IBaseFragmentListener {
    val actionBar: a_2
    val fragmentManager: I_2
}
