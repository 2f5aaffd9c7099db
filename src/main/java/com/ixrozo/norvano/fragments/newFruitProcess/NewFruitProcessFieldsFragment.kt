/*
 * Fills a classify-group page with the fields stored on the extraction obtained from the listener.
 * After the base setup, those fields are appended to groupFields and the page is reloaded so they
 * appear.
 */
package com.ixrozo.norvano.fragments.newFruitProcess

import android.os.Bundle
import android.view.View
import app.form.ProductCallback
import app.model2.Extraction
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment

class NewFruitProcessFieldsFragment : BaseClassifyGroupFieldsFragment() {
    private val processFragment: ProductCallback? get() = listener as? ProductCallback
    private val process: Extraction? get() = processFragment?.extraction

    override fun setupRecyclerView(rootView: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(rootView, savedInstanceState)
        // Nothing is appended when the listener is not a ProductCallback or the extraction has no
        // fields.
        process?.fields?.let { groupFields.addAll(it) }

        reloadFields()
    }
    companion object {
        fun newInstance(): NewFruitProcessFieldsFragment {
            return NewFruitProcessFieldsFragment()
        }
    }
}
