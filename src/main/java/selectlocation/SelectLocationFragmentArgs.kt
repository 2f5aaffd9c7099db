/*
 * Rebuilds a fragment's navigation arguments from a Bundle and rejects any Bundle that lacks one
 * of the five keys by throwing IllegalArgumentException. fromBundle reads the keys one after
 * another. Each key is checked with containsKey before it is read. The collected values are then
 * passed to the constructor.
 */
package selectlocation

import android.os.Bundle
import androidx.navigation.NavArgs
import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel

/**
 * selectedBuildingId is the only nullable argument, but its key must still be present in the
 * Bundle.
 */
data class SelectLocationFragmentArgs(

    val batchCode: String,
    val selectedBarrels: Int,
    val selectedBuildingId: String?,
    val buildings: Array<BuildingDetailsModel>,
    val isToStackFieldAvailable: Boolean,
) : NavArgs {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectLocationFragmentArgs {

            val batchCode: String
            val selectedBarrels: Int
            val selectedBuildingId: String?
            val buildings: Array<BuildingDetailsModel>
            val isToStackFieldAvailable: Boolean

            // The class loader is set before any read so that the parcelled BuildingDetailsModel
            // entries can be unmarshalled with this app's classes.
            bundle.classLoader = SelectLocationFragmentArgs::class.java.classLoader
            when {
                bundle.containsKey("batchCode") -> {
                    // A key that is present but mapped to null passes containsKey, so the elvis
                    // operator is what rejects it.
                    batchCode = bundle.getString("batchCode") ?: throw IllegalArgumentException(
                        "Argument \"batchCode\" is marked as non-null but was passed a null value."
                    )
                }

                else -> throw IllegalArgumentException(
                    "Required argument \"batchCode\" is missing and does not have an android:defaultValue"
                )
            }

            when {
                bundle.containsKey("selectedBarrels") -> {
                    // The containsKey check is what turns a missing key into an error, because
                    // getInt alone would quietly return 0.
                    selectedBarrels = bundle.getInt("selectedBarrels")
                }

                else ->
                    throw IllegalArgumentException(
                        "Required argument \"selectedBarrels\" is missing and does not have an android:defaultValue"
                    )
            }

            when {
                bundle.containsKey("selectedBuildingId") -> {
                    // Unlike batchCode, a null value is accepted here; only a missing key is
                    // rejected.
                    selectedBuildingId = bundle.getString("selectedBuildingId")
                }

                else ->
                    throw IllegalArgumentException(
                        "Required argument \"selectedBuildingId\" is missing and does not have an android:defaultValue"
                    )
            }

            when {
                bundle.containsKey("buildings") -> {
                    // Each element is cast, so a Parcelable of another type raises
                    // ClassCastException; an empty array gives an empty array, while a null array
                    // throws.
                    buildings =
                        bundle.getParcelableArray("buildings")
                            ?.map { it as BuildingDetailsModel }
                            ?.toTypedArray() ?: throw IllegalArgumentException(
                            "Argument \"buildings\" is marked as non-null but was passed a null value."
                        )
                }

                else -> throw IllegalArgumentException(
                    "Required argument \"buildings\" is missing and does not have an android:defaultValue"
                )
            }

            when {
                bundle.containsKey("isToStackFieldAvailable") -> {
                    // As with selectedBarrels, getBoolean alone would return false for a missing
                    // key.
                    isToStackFieldAvailable = bundle.getBoolean("isToStackFieldAvailable")
                }

                else -> throw IllegalArgumentException(
                    "Required argument \"isToStackFieldAvailable\" is missing and does not have an android:defaultValue"
                )
            }

            // The values are passed in the constructor's parameter order.
            return SelectLocationFragmentArgs(
                batchCode,
                selectedBarrels,
                selectedBuildingId,
                buildings,
                isToStackFieldAvailable
            )
        }
    }
}
