/*
 * Shows a form for creating a tank, sends it to the server and records the created tank locally.
 * addFormFields builds three rows in a fixed order: tank code, capacity and an add-another switch.
 * The base class calls onSubmitTank only when no mandatory field is empty. createNewTank then
 * reads the first two rows by index and calls ApiClient.createTank. On success it adds a
 * VesselEntry to the shared pending list and clears the form. switchChecked, which the two switch
 * click hooks keep in step, decides whether the activity closes.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.VSwitch
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.resString
import com.ixrozo.norvano.showFadingOverlay
import app.data.ErrorDialogs
import app.form.ModeFormItem
import java.lang.ref.WeakReference
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import app.loadup.AddVesselModel
import app.loadup.VesselEntry
import app.model2.FieldConfig
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemSelection
import app.model2.StepsRowViewHolder2
import app.operation.VesselUnitModel
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.GenericItem
import app.vessel.AddVesselHost
import app.vessel.BaseAddVesselActivity

@Suppress("kotlin:S110", "kotlin:S6510", "kotlin:S3776")
class AddTankFragment : BaseWineLoadUpNewVesselFragment() {

    /**
     * The returned drawable id is passed by the base class to the WineLoadTopBar header row at
     * adapter position 0.
     */
    override fun getLayoutId(): Int {
        return R.drawable.ic_tank
    }

    /**
     * Mirrors the add-another switch and is written by both click hooks. After a successful
     * create, false finishes a BaseAddVesselActivity listener and true keeps the form open for
     * another tank.
     */
    private var switchChecked = false
    /**
     * Each constant's getTypeName is used as the fieldUniqueName of the matching form row.
     */
    enum class TankAttributeType : IAttributeTypeEnum {
        TankCode {
            override fun getAttributeName(): String = getTypeName()
        },
        Capacity {
            override fun getAttributeName(): String = getTypeName()
        },
        AddAnother {
            override fun getAttributeName(): String = getTypeName()
        };

        fun getTypeName(): String = when (this) {
            TankCode -> "TankCode"
            Capacity -> "Capacity"
            AddAnother -> "AddAnother"
        }
    }

    /**
     * Relies on the row order from addFormFields: index 0 is the tank code and index 1 is the
     * capacity.
     */
    private fun createNewTank() {
        val tankName = (groupFields.firstOrNull() as FieldModel?)
        val capacity = (groupFields[1] as FieldModel)
        if (tankName == null) return
        val tankNameStr = tankName.stringValue ?: return
        // Returns silently, with no request sent, when the tank code is null or the capacity is
        // null or not numeric. For example, "1500" becomes 1500.0 and is later stored as
        // amountText "1500.0".
        val capacityInt = capacity.stringValue?.toDoubleOrNull() ?: return
        val isScanMode = formOptions?.qrCode == FieldConfig.QrCodeMode.QRCodeMode
        val model = AddVesselModel(
            capacity = capacityInt,
            name = tankNameStr,
            createQRCodes = isScanMode
        )
        // The callback reaches the fragment only through this weak reference. It stops if the
        // fragment was collected or its activity is finishing, so a late response touches no dead
        // UI.
        val weakReference = WeakReference(this)
        (host as? AppCompatActivity)?.showFadingOverlay(ApiClient.createTank(
            model
        ) { vesselAddedSummaryDto, errorRequest ->
            val self = weakReference.get() ?: return@createTank

            self.activity?.takeIf { !it.isFinishing } ?: return@createTank

            // A missing response body counts as a failure even without an error object, and both
            // go to the error dialog.
            if (errorRequest != null || vesselAddedSummaryDto == null) {
                ErrorDialogs.showError(self.requireContext(), errorRequest)
                return@createTank
            }

            self.context?.postWithDelay(0.1f) {
                // A response without an id is shown as a creation error naming the tank in
                // brackets, for example "[T1]". No entry is recorded in that case.
                if (vesselAddedSummaryDto.id == null) {
                    val c = getHtmlString(R.string.tank_create_error, "[" + tankNameStr + "]")
                    DialogHelper.infoDialog(
                        self.requireContext(),
                        resString(R.string.error),
                        c
                    ).show()
                } else {
                    val op = VesselEntry(
                        position = vesselAddedSummaryDto.id!!,
                        name = tankNameStr,
                        amountText = capacityInt.toString(),
                        note = self.tank?.getNote(),
                        type = "Tank",
                        vesselType = VesselUnitModel.VesselType.Tank
                    )
                    // Tracks exactly one created tank before the entry is appended to the list
                    // that getItems exposes.
                    self.publishCreation(ItemSelection.Chosen(type = VesselUnitModel.VesselType.Tank), 1)
                    self.getPendingItems().add(op)
                    // Clears both text rows and redraws every row so the emptied values show up
                    // for the next tank.
                    tankName.stringValue = ""
                    capacity.stringValue = ""
                    self.fastAdapter.notifyAdapterItemRangeChanged(0, self.modelAdapter.adapterItemCount)
                    if (!self.switchChecked) {
                        val listener = self.listener
                        if (listener is BaseAddVesselActivity) {
                            listener.finish()
                        }

                    }
                    // The info dialog is still requested after finish, and switchChecked is passed
                    // along with the server message, or an empty string when it has none.
                    self.host?.showInfoDialog(
                        resString(R.string.tank_created),
                        vesselAddedSummaryDto.getMessage() ?: "",
                        self.switchChecked
                    )
                }
            }
        })
    }

    /**
     * Recomputed on every access, so it is null whenever the listener does not implement
     * AddVesselHost. formOptions and tank then become null too.
     */
    private val host: AddVesselHost?
        get() = listener as? AddVesselHost

    private val formOptions: FieldConfig?
        get() = host?.getCurrentMode()

    private val tank: VesselEntry?
        get() = host?.getVesselEntry()

    /**
     * Tank code is prefilled from the host's entry name, and capacity takes its unit from the
     * entry note. Both text rows share group key "0", while the switch row is alone in group "1".
     */
    override fun addFormFields() {
        groupFields.add(FieldModel(FieldType.SingleText, resString(R.string.field_tankcode_label)).apply {
            fieldUniqueName = TankAttributeType.TankCode.getTypeName()
            isMandatory = true
            groupKeyRawText = "0"
            stringValue = tank?.getName() ?: ""
        })

        groupFields.add(FieldModel(FieldType.Number, resString(R.string.field_capacity_label)).apply {
            fieldUniqueName = TankAttributeType.Capacity.getTypeName()
            isMandatory = true
            canBeNegative = false
            groupKeyRawText = "0"
            unit = tank?.getNote() ?: ""
        })
        groupFields.add(FieldModel(FieldType.ConfirmAndPick, resString(R.string.field_create_another_tank_label)).apply {
            fieldUniqueName = TankAttributeType.AddAnother.getTypeName()
            groupKeyRawText = "1"
        })

    }

    /**
     * Two hooks cover the switch row. One handles taps on the switch itself, reading its state
     * after it toggles. The other handles taps on the surrounding container, flipping the state by
     * hand.
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun setupAdapterHooks() {
        super.setupAdapterHooks()
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? StepsRowViewHolder2)?.switchView
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item is ModeFormItem && v is VSwitch) {
                    val field = item.model as FieldModel
                    val checked = v.isChecked
                    switchChecked = checked
                    // The switch state is stored on the field as the text "true" or "false".
                    field.stringValue = if (checked) "true" else "false"
                    fastAdapter.notifyAdapterItemChanged(position)
                }
            }

        })

        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? StepsRowViewHolder2)?.switchContainer
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is ModeFormItem) return
                // Does nothing if the row is not currently laid out as a StepsRowViewHolder2.
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                val switchViewHolder = (viewHolder as? StepsRowViewHolder2) ?: return
                val field = item.model as FieldModel

                // Any value other than "true", including null or empty, becomes "true".
                field.stringValue = if (field.stringValue == "true") "false" else "true"
                switchViewHolder.isChecked = !switchViewHolder.isChecked

                switchChecked = switchViewHolder.isChecked
                fastAdapter.notifyAdapterItemChanged(position)
            }

        })
    }

    override fun onSubmitTank() {
        createNewTank()
    }

    companion object {
        fun newInstance(): AddTankFragment = AddTankFragment()
    }
}
