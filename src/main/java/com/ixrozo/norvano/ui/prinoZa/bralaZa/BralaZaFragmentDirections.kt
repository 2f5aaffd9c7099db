/*
 * Builds the navigation action that carries a batch code, a barrel count, an optional building id,
 * a list of buildings and a flag to the location-selection screen. The companion factory wraps the
 * five values in a private NavDirections implementation. The navigation library then reads
 * actionId and arguments from it. Equality, hashing and the text form all treat the buildings
 * array by its contents, not by reference.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import android.os.Bundle
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel
import androidx.navigation.NavDirections

/**
 * This class is never instantiated. The companion factory is the only way to build the action, and
 * callers see it only as NavDirections.
 */
abstract class BralaZaFragmentDirections private constructor() {
  companion object {
    public fun actionToSelectLocation(
      batchCode: String,
      selectedBarrels: Int,
      selectedBuildingId: String?,
      buildings: Array<BuildingDetailsModel>,
      isToStackFieldAvailable: Boolean,
    ): NavDirections = ActionBralaZaToSelectLocation(
      batchCode,
      selectedBarrels,
      selectedBuildingId,
      buildings,
      isToStackFieldAvailable
    )
  }

  private class ActionBralaZaToSelectLocation(
    private val batchCode: String,
    private val selectedBarrels: Int,
    private val selectedBuildingId: String?,
    private val buildings: Array<BuildingDetailsModel>,
    private val isToStackFieldAvailable: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bralaZaFragment_to_selectLocationFragment

    /**
     * Built anew on each read, so changing one returned Bundle never alters the action or later
     * reads.
     */
    public override val arguments: Bundle
      get() = toBundle()

    public fun toBundle(): Bundle {
      val result = Bundle()
      result.putString("batchCode", this.batchCode)
      result.putInt("selectedBarrels", this.selectedBarrels)
      // A null building id is stored as a null value, so the key is present in every Bundle either
      // way.
      result.putString("selectedBuildingId", this.selectedBuildingId)
      // This only compiles because BuildingDetailsModel is Parcelable.
      result.putParcelableArray("buildings", this.buildings)
      result.putBoolean("isToStackFieldAvailable", this.isToStackFieldAvailable)
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionBralaZaToSelectLocation) return false
      if (this.batchCode != other.batchCode) return false
      if (this.selectedBarrels != other.selectedBarrels) return false
      if (this.selectedBuildingId != other.selectedBuildingId) return false
      // Compares elements with their own equals, so two actions built from separate but equal
      // arrays are equal.
      if (!this.buildings.contentEquals(other.buildings)) return false
      if (this.isToStackFieldAvailable != other.isToStackFieldAvailable) return false
      return true
    }

    public override fun hashCode(): Int {
      var result = batchCode.hashCode()
      result = 31 * result + selectedBarrels.hashCode()
      // Null adds 0 here, so two actions with null ids hash alike, matching equals.
      result = 31 * result + (selectedBuildingId?.hashCode() ?: 0)
      result = 31 * result + buildings.contentHashCode()
      result = 31 * result + isToStackFieldAvailable.hashCode()
      return result
    }

    public override fun toString(): String {
      // Prints the elements, such as [a, b], instead of the array's type and identity hash.
      val it = buildings.contentToString()
      return """ActionBralaZaFragmentToSelectLocationFragment(batchCode=$batchCode, selectedBarrels=$selectedBarrels, selectedBuildingId=$selectedBuildingId, buildings=$it, isToStackFieldAvailable=$isToStackFieldAvailable)"""
    }
  }
}
