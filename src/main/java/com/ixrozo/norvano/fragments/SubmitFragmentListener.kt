/*
 * Callbacks for submit screens; implementers must handle submitted files, while cancellation is
 * optional.
 */
package com.ixrozo.norvano.fragments

import com.ixrozo.norvano.fragments.common.IBaseFragmentListener

interface SubmitFragmentListener : IBaseFragmentListener {
    fun onFilesSubmitted(files: Set<*>)
    fun onSubmitCancelled() {}
}
