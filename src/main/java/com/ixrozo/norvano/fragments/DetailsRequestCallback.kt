/*
 * Callback run when a details request finishes, with an item and an optional failure. It reaches
 * the form through a weak reference and does nothing if the form is gone. Otherwise it reloads the
 * rate group's options and rate units, recalculates with the form's rate, reapplies any pending
 * field value, and shows an error dialog if a failure was passed.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import app.data.ErrorDialogs
import app.model2.Item
import app.model2.RateFieldGroup
import com.ixrozo.norvano.AdditiveEntry
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import java.lang.ref.WeakReference

/** Handles the result of the details request for an additive field. */
internal class DetailsRequestCallback(
    private val reference: WeakReference<NewAdditiveFragment>,
    private val rateGroup: RateFieldGroup,
    private val value: Int?,
    private val owner: NewAdditiveFragment,
    private val fieldIndex: Int,
    private val typeIndex: Int,
    private val context: Context,
) : (Item, AdditiveEntry?) -> Unit {
    override fun invoke(typeItem: Item, failure: AdditiveEntry?) {
        val form = reference.get() ?: return
        rateGroup.loadOptions()
        rateGroup.loadRateUnits()
        rateGroup.recalculate(form.computeRate())
        // Runs only after the rate group has been reloaded and recalculated; a null value skips
        // setting the field.
        value?.let { owner.applyFieldValue(form, fieldIndex, it, typeIndex) }
        if (failure != null) {
            ErrorDialogs.showError(context, failure, ResourceUtils.getString(R.string.desc_error))
        }
    }
}
