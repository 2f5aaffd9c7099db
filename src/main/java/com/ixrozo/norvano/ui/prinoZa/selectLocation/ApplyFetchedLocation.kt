package com.ixrozo.norvano.ui.prinoZa.selectLocation

import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel
import kotlin.jvm.internal.Ref
import selectlocation.SelectLocationState

/**
 * Reads nameRef and idRef when invoke runs, not at construction, so any writes made to them before
 * the reducer is applied are seen.
 */
class ApplyFetchedLocation(
    private val nameRef: Ref.ObjectRef<String>,
    private val idRef: Ref.ObjectRef<Int?>,
    private val searchField: String,
    private val numberOfBarrels: Int,
    private val selectedBuildingId: Int?,
    private val buildings: List<BuildingDetailsModel>,
    private val isEditingNotes: Boolean
) : (SelectLocationState) -> SelectLocationState {

    /**
     * The building field gets resetFlag false, while the storage area field gets true and loses
     * its error. selectedBuildingId comes from the argument, not from a ref.
     */
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            buildingTextField = reduceState.buildingTextField.copy(nameRef.element, resetFlag = false),
            selectedOrientationIndex = idRef.element,
            storageAreaTextField = reduceState.storageAreaTextField.copy(resetFlag = true, isError = false),
            selectedSearchField = searchField,
            numberOfBarrels = numberOfBarrels,
            selectedBuildingId = selectedBuildingId,
            buildings = buildings,
            isEditingNotes = isEditingNotes
        )
    }
}
