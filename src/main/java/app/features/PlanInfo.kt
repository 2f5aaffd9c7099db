/*
 * Models a plan as an integer id plus a plan type, built either from a JSON object or from a
 * Parcel. fromJson reads id and name, maps the name to one of the PlanType subclasses through
 * fromRawValue, and returns null on any missing or mistyped field. Writing to a Parcel stores the
 * id and then the type as a nested parcelable. The concrete subclass supplies its own CREATOR when
 * the type is read back, so the write order in writeToParcel must match the Parcel constructor.
 */
package app.features

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.feature.OnBoardingFragmentData
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ViewEffectsUtils
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.getLocalizedString

/**
 * id is private, so outside code reaches only planType, and the private constructor leaves
 * fromJson and the Parcel constructor as the only ways to build an instance.
 */
class PlanInfo private constructor(private val id: Int,
                                   val planType: PlanType
) : ParcelableItem {

    /**
     * Writes id first, then planType; writeParcelable records the runtime subclass, so that
     * subclass's CREATOR rebuilds it, and the Parcel constructor reads in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeParcelable(planType, flags)
    }

    companion object {

        /**
         * Required by the Parcelable contract under the name CREATOR, and it delegates to the
         * Parcel constructor.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<PlanInfo> {
            override fun createFromParcel(source: Parcel) = PlanInfo(source)
            override fun newArray(size: Int): Array<PlanInfo?> = arrayOfNulls(size)
        }

        /**
         * Returns null for a null object and for any JSONException, so callers never see a parse
         * error thrown. Example: {"id": 7, "name": "ESTATE"} gives id 7 with an EstatePlan, while
         * {"id": "7", "name": "ESTATE"} fails the Int cast and yields null.
         */
        fun fromJson(json: JSONObject?): PlanInfo? {
            json ?: return null
            try {
                // JSON null counts as a missing value
                val rawId = json.get("id")
                // json.get throws JSONException for an absent key, and the catch turns that into
                // null; a present value passes only if it is an Int, so a string or a fractional
                // number fails here as well.
                val id = (if (rawId == JSONObject.NULL) null else rawId) as? Int ?: run {
                    Log.d("cellarLog", "No value for id")
                    throw JSONException("No value for id")
                }
                val rawName = json.get("name")
                val name = (if (rawName == JSONObject.NULL) null else rawName) as? String ?: run {
                    Log.d("cellarLog", "No value for name")
                    throw JSONException("No value for name")
                }
                // Any string is accepted here, and names outside the known set become UnknownPlan
                // rather than failing.
                val planType = PlanType.fromRawValue(name)
                return PlanInfo(id, planType)
            } catch (error: JSONException) {
                return null
            }
        }

    }

    /**
     * readParcelable gives null when a null was written, and the !! turns that into an exception
     * because planType is non-null.
     */
    constructor(parcel: Parcel): this(
            id = parcel.readInt(),
            planType = parcel.readParcelable(PlanType::class.java.classLoader)!!
            )

    /**
     * Each subclass stores the raw name in value and writes only that string; the class itself is
     * recorded by the enclosing writeParcelable call.
     */
    sealed class PlanType private constructor(val value: String) : ParcelableItem {

        companion object {
            /**
             * Matching is exact and case-sensitive: "ESTATE" yields EstatePlan, while "estate" or
             * "" yields UnknownPlan holding that same text, so the original name survives a round
             * trip.
             */
            internal fun fromRawValue(rawValue: String) = when (rawValue) {
                "BOUTIQUE" -> BoutiquePlan(rawValue)
                "PROFESSIONAL" -> ProfessionalPlan(rawValue)
                "CUSTOM_CRUSH" -> CustomCrushPlan(rawValue)
                "ENTERPRISE" -> EnterprisePlan(rawValue)
                "ESSENTIALS" -> EssentialsPlan(rawValue)
                "ESTATE" -> EstatePlan(rawValue)
                else -> UnknownPlan(rawValue)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(value)
        }

        class BoutiquePlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<BoutiquePlan> {
                    override fun createFromParcel(source: Parcel) = BoutiquePlan(source)
                    override fun newArray(size: Int): Array<BoutiquePlan?> = arrayOfNulls(size)
                }

                /**
                 * The four entries are built once, when this companion is first initialized, so
                 * getLocalizedString runs only then and the texts keep the locale in effect at
                 * that moment. Because this is a Set, equal entries would collapse into one.
                 */
                val features: Set<OnBoardingFragmentData> = setOf(
                        OnBoardingFragmentData(R.drawable.ic_mobile_fill_ios, getLocalizedString(R.string.movements_by_region), getLocalizedString(R.string.order_allocation_made_simple_with_your_barcode_scanner_a_single_click_merges_adjacent_lines)),
                        OnBoardingFragmentData(R.drawable.ic_arrow_recycling_1, getLocalizedString(R.string.efficiency), getLocalizedString(R.string.highlights_instructions_to_include_bioactivated_inferences_from_individual_nutrient_and_soil_health_scanning)),
                        OnBoardingFragmentData(R.drawable.ic_magnifying_glass_wide_1, getLocalizedString(R.string.important_notifications), getLocalizedString(R.string.scanning_individual_nutrient_requirements_by_vine_creates_individual_nutrition_profile_for_individual_vines_based_on_global_data_set)),
                        OnBoardingFragmentData(R.drawable.ic_data_1, getLocalizedString(R.string.location), getLocalizedString(R.string.photograph_a_leaf_and_our_ai_driven_technology_will_determine_precise_nutrient_needs))
                )

            }

            /**
             * A null string read from the parcel becomes "", so value is never null after
             * restoring.
             */
            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

        class ProfessionalPlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<ProfessionalPlan> {
                    override fun createFromParcel(source: Parcel) = ProfessionalPlan(source)
                    override fun newArray(size: Int): Array<ProfessionalPlan?> = arrayOfNulls(size)
                }

            }

            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

        class CustomCrushPlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<CustomCrushPlan> {
                    override fun createFromParcel(source: Parcel) = CustomCrushPlan(source)
                    override fun newArray(size: Int): Array<CustomCrushPlan?> = arrayOfNulls(size)
                }

            }

            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

        class EnterprisePlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<EnterprisePlan> {
                    override fun createFromParcel(source: Parcel) = EnterprisePlan(source)
                    override fun newArray(size: Int): Array<EnterprisePlan?> = arrayOfNulls(size)
                }

            }

            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

        class EssentialsPlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<EssentialsPlan> {
                    override fun createFromParcel(source: Parcel) = EssentialsPlan(source)
                    override fun newArray(size: Int): Array<EssentialsPlan?> = arrayOfNulls(size)
                }

            }

            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

        class EstatePlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<EstatePlan> {
                    override fun createFromParcel(source: Parcel) = EstatePlan(source)
                    override fun newArray(size: Int): Array<EstatePlan?> = arrayOfNulls(size)
                }

            }

            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

        // Carries any name that fromRawValue does not recognise, keeping the raw text in value.
        class UnknownPlan(value: String) : PlanType(value) {

            companion object {

                @JvmField val CREATOR = object : Parcelable.Creator<UnknownPlan> {
                    override fun createFromParcel(source: Parcel) = UnknownPlan(source)
                    override fun newArray(size: Int): Array<UnknownPlan?> = arrayOfNulls(size)
                }

            }

            private constructor(parcel: Parcel): this(value = parcel.readString() ?: "")

        }

    }

}
