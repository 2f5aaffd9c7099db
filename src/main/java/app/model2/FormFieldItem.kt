/*
 * Carries a form field's icon, mutable position, maximum count, title and optional vessel type.
 */
package app.model2

import app.operation.VesselUnitModel
import com.ixrozo.norvano.fragments.IFieldsFormModelItem

class FormFieldItem(
    val icon: Int?,
    var position: Int,
    val maxCount: Int,
    val title: String = "",
    val extra: VesselUnitModel.VesselType? = null,
) : IFieldsFormModelItem
