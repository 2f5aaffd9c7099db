/*
 * Builds a ferment form from the host's FermentOperation and keeps it in step with two yes/no
 * fields. The host activity supplies the model through IFermentListener. setupRecyclerView pads
 * the list and calls rebuildFieldList, which fills groupFields and then shows or hides the
 * cap-management extras. When a field changes, applyState reruns the rebuild for lab analysis or
 * toggles the extras for cap management, then hands the field to the base class.
 */
package com.ixrozo.norvano.fragments.ferment

import app.ferment.FermentOperation
import app.items.NameTextItem
import app.model2.FieldModel
import app.model2.LastActivityModel
import app.model2.ProductMetric2
import app.vessel.ClassifyFieldsContract
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.IAttributeTypeEnum
import com.ixrozo.norvano.getLocalizedString

class FermentFragment : BaseClassifyGroupFieldsFragment(), ClassifyFieldsContract {

    interface IFermentListener {
        val fermentModel: FermentOperation?
        val fermentName: String?
    }

    enum class AttributeType : IAttributeTypeEnum {
        LabAnalysis {
            override fun getAttributeName(): String =
                displayName
        },
        HasFermentationStopped {
            override fun getAttributeName(): String =
                displayName
        },
        CapManagement {
            override fun getAttributeName(): String =
                displayName
        },
        Activity {
            override fun getAttributeName(): String =
                displayName
        },
        Duration {
            override fun getAttributeName(): String =
                displayName
        };

        /**
         * displayName is also the key that applyState matches against field.fieldUniqueName, so
         * editing one of these strings stops that field from triggering its rebuild or toggle.
         */
        val displayName get() = when (this) {
            LabAnalysis -> "Lab analysis"
            HasFermentationStopped -> "Has fermentation stopped?"
            CapManagement -> "Cap Management"
            Activity -> "Activity"
            Duration -> "Duration"
        }
    }

    companion object {

        fun newInstance(): FermentFragment {
            return FermentFragment()
        }
    }

    /**
     * Lazy, so the same item instance is reused each time the cap-management extras are shown; the
     * hint-based fallback is built only if the model has no lastActivity when this is first read.
     */
    private val lastActivityView by lazy {
        NameTextItem(
            fermentModel?.lastActivity ?: LastActivityModel(getLocalizedString(R.string.product_last_activity_hint), "", null)
        )
    }

    /**
     * Re-read from hostActivity on every access; it is null when the host does not implement
     * IFermentListener, and every model-dependent step then returns early or yields null.
     */
    private val fermentListener: IFermentListener?
        get() {
            return (hostActivity as? IFermentListener)
        }

    private val fermentModel get() = fermentListener?.fermentModel

    fun getTitle(): String? {
        return fermentListener?.fermentName
    }

    override fun applyState(field: FieldModel, fromUser: Boolean) {
        when (field.fieldUniqueName) {
            AttributeType.LabAnalysis.displayName -> {
                rebuildFieldList()
            }
            AttributeType.CapManagement.displayName -> {
                val showCapManagementFields = field.stringValue == "true"
                updateCapManagementFields(showCapManagementFields)
            }
        }
        super.applyState(field, fromUser)
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        // Converts 60dp to pixels with the display metrics; if resources are null, a raw 60 is
        // used as pixels.
        val bottomPadding =
            App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60F, it.displayMetrics) } ?: 60F

        recyclerView.setPadding(0, 0, 0, bottomPadding.toInt())

        rebuildFieldList()
    }

    override val metrics: List<ProductMetric2>?
        get() = fermentModel?.productMetricDataList

    /**
     * Showing inserts lastActivityView right after the cap-management row, then adds the treatment
     * and duration items when present. Hiding removes every row after cap management to the end of
     * the list: with cap management at index 3 of 7 items, the count is 7 - 3 - 1 = 3, removing
     * indices 4 to 6.
     */
    private fun updateCapManagementFields(shouldShow: Boolean) {
        val indexOfCapManagement = indexOfAttributeType(AttributeType.CapManagement)

        if (indexOfCapManagement == -1) return

        val fermentModel = this.fermentModel ?: return

        if (shouldShow) {
            // Show
            modelAdapter.add(indexOfCapManagement + 1, lastActivityView)
            fermentModel.productTreatment?.also { addFieldItem(it) }
            fermentModel.duration?.also { addFieldItem(it) }
            recyclerView.smoothScrollToPosition(fastAdapter.itemCount - 1)
        } else {
            // Hide
            modelAdapter.removeRange(indexOfCapManagement + 1, fastAdapter.itemCount - indexOfCapManagement - 1)
        }
    }

    /**
     * Order is lab analysis first; only when its value is "true" do the default fields and
     * fermentStopped follow; cap management comes last, so the extras it reveals always trail the
     * list.
     */
    private fun rebuildFieldList() {
        groupFields.clear()

        val fermentModel = this.fermentModel ?: return

        val labAnalysis = fermentModel.labAnalysis
        labAnalysis?.also { groupFields.add(it) }

        val hasLabAnalysis = labAnalysis?.stringValue == "true"

        if (hasLabAnalysis) {
            groupFields.addAll(defaultFields)
            fermentModel.fermentStopped?.also { groupFields.add(it) }
        }

        val capManagement = fermentModel.capManagement
        capManagement?.also { groupFields.add(it) }

        val hasCapManagement = capManagement?.stringValue == "true"

        reloadFields()

        updateCapManagementFields(hasCapManagement)
    }

    /**
     * True only when both lab analysis and cap management hold exactly "false"; a missing model or
     * unset value gives false.
     */
    fun isFermentationStopped(): Boolean {
        return fermentModel?.labAnalysis?.stringValue == "false" && fermentModel?.capManagement?.stringValue == "false"
    }

    /**
     * Any lab-analysis value other than "true" counts as complete; with "true", it needs at least
     * one non-empty default field or fermentStopped set to "true".
     */
    fun isLabAnalysisComplete(): Boolean {
        return if (fermentModel?.labAnalysis?.stringValue == "true") {
            defaultFields.any { !it.isEmpty } || fermentModel?.fermentStopped?.stringValue == "true"
        } else {
            true
        }
    }

}
