package app.mirevel.model

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import kotlinx.serialization.Serializable
import app.lot.LotAmount
import app.lot.LotField
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FormState
import app.model2.ItemTag
import app.model2.PickListItem
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * model for location field. contains 2 dynamic fields - lot number and amount.
 * amount field can't be changed manually if there is more than 1 lot selected.
 */
@Serializable
class LocationModel(
	val area: FieldModel,
	val bay: FieldModel,
	val amount: FieldModel,
	val lotDetails: FieldModel,
	private var lot: PickListItem? = null,
) :
	ParcelableItem,
	IBaseFieldGroup {

	init {
		initHints()
	}

	/**
	 * Declared after init, so it is false there. The Boolean constructor sets it, and the Parcel
	 * constructor restores it from the parcel.
	 */
	private var isAmountSupported = false

	var iKeyFieldModel: FormState? = null

	constructor(isAmountSupported: Boolean) : this(
		// Area, size 2
		FieldModel(
			FieldType.LiveSearch,
			getLocalizedString(2131952824),
			listOf(ItemTag.Creatable),
			LiveSearchFragment.LiveSearchType.StorageArea.value
		),

		// Bay, size 2
		FieldModel(FieldType.SingleText, getLocalizedString(2131952815)),

		// Amount, size 2
		FieldModel(
			FieldType.Number,
			getLocalizedString(2131951891)
		).apply { isMandatory = true },

		// Lot details, size 2
		FieldModel(
			FieldType.LotSelection,
			getLocalizedString(2131952745)
		).apply { isMandatory = true }
	) {
		// Assigned after the primary constructor has run, so initHints runs a second time here.
		this.isAmountSupported = isAmountSupported
		initHints()
	}

	/**
	 * Reads in writeToParcel's order. Each presence int is consumed before its field.
	 */
	private constructor(parcel: Parcel) : this(
		// Area, size 2
		parcel.readParcelable<FieldModel>(FieldModel::class.java.getClassLoader())!!,

		// Bay, size 2
		parcel.readParcelable<FieldModel>(FieldModel::class.java.getClassLoader())!!,

		// Amount, preceded by a presence flag
		parcel.readInt().let { parcel.readParcelable<FieldModel>(FieldModel::class.java.getClassLoader())!! },

		// Lot details, preceded by a presence flag
		parcel.readInt().let { parcel.readParcelable<FieldModel>(FieldModel::class.java.getClassLoader())!! },

		// Chosen lot, may be null
		parcel.readValue(PickListItem::class.java.getClassLoader()) as PickListItem?
	) {
		this.isAmountSupported = parcel.readInt() != 0
	}

	/**
	 * Names always come from resources, even on fields restored from a parcel.
	 */
	private fun initHints() {
		area.fieldName = getLocalizedString(2131952824)
		area.isMandatory = true
		bay.fieldName = getLocalizedString(2131952815)
		amount.fieldName = getLocalizedString(2131951891)
		lotDetails.fieldName = getLocalizedString(2131952745)
	}

	override fun getFieldIndexAt(index: Int): Int {
		// Slot count of the field at that position, or 0 for an index outside the visible fields.
		return getFieldType(index).slotCount
	}

	/**
	 * sets value for amount field
	 */
	fun setAmount(value: Double?, skipNotification: Boolean = false) {
		// Skipping notification updates only amount. Otherwise lotDetails gets the same string,
		// and null becomes "".
		if (skipNotification) {
			amount.setStringValueFromDouble(value)
			return
		}
		val stringValue = value?.let { formatNumberWithRounding(it, amount.precision) } ?: ""
		amount.stringValue = stringValue
		lotDetails.stringValue = stringValue
	}

	fun setLotAmounts(fromPicker: Boolean, vararg lotAmounts: LotAmount) {
		if (fromPicker) {
			// From the picker, the amount list is replaced in place without going through
			// setSelectedValues.
			lotDetails.lotAmountDetails.lotAmountList.clear()
			lotDetails.lotAmountDetails.lotAmountList.addAll(lotAmounts)
			return
		}
		lotDetails.lotAmountDetails = LotField(lotDetails.lotAmountDetails.area, lotDetails.lotAmountDetails.bay, lotAmounts.toMutableList())
	}

	/**
	 * clears amount and selected lots if area and bay are filled
	 */
	fun resetAmountIfAllowed() {
		if (isAreaAndBayFilled()) {
			amount.setStringValueFromDouble(null)
			lotDetails.clearValue()
		}
	}

	/**
	 * clear selected lot details
	 */
	fun clearLotSelection() {
		lotDetails.clearValue()
	}

	fun getFieldType(index: Int): LocationField {
		val fields = visibleFields()
		return fields.getOrElse(index) { LocationField.Invalid }
	}

	override fun get(index: Int): FieldModel? {
		return fieldAt(index)
	}

	override fun getSize(): Int {
		return visibleFields().size
	}

	/**
	 * returns true if all fields are not empty
	 */
	fun isComplete(): Boolean {
		if (!isAmountSupported) {
			// scenario where only area and bay fields are available for selection
			return !area.isEmpty && !bay.isEmpty
		}
		return !area.isEmpty && !bay.isEmpty && !amount.isEmpty && !lotDetails.isEmpty
	}

	override fun containsField(fieldModel: FieldModel): Boolean {
		return isOwnField(fieldModel)
	}

	fun isAreaAndBayFilled(): Boolean {
		return !area.isEmpty && !bay.isEmpty
	}

	fun toMap(): Map<String, Any?> {
		val map = mutableMapOf<String, Any?>()
		map.put(
			"storageArea", mapOf("id" to area.searchResult?.id, "name" to area.searchResult?.name)
		)
		map.put("bay", bay.stringValue)
		return map
	}

	fun toMapWithLot(): Map<String, Any?> {
		val map = mutableMapOf<String, Any?>()
		map.put(
			"storageArea", mapOf("id" to area.searchResult?.id, "name" to area.searchResult?.name)
		)
		// An empty bay is sent as null here, while toMap sends it unchanged.
		map.put("bay", if (bay.stringValue.isNotEmpty()) bay.stringValue else null)
		val lot = this.lot
		if (lot != null) {
			map.put("itemBatch", lot.toMap())
		}
		return map
	}

	/**
	 * Order must match the Parcel constructor.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeParcelable(area, flags)
		dest.writeParcelable(bay, flags)
		// amount field
		if (amount != null) {
			dest.writeInt(1)
			dest.writeParcelable(amount, flags)
		} else {
			dest.writeInt(0)
		}

		// lot field
		if (lotDetails != null) {
			dest.writeInt(1)
			dest.writeParcelable(lotDetails, flags)
		} else {
			dest.writeInt(0)
		}

		// chosen lot and amount support flag
		dest.writeValue(lot)
		dest.writeInt(if (isAmountSupported) 1 else 0)
	}

	/**
	 * returns list of visible fields as LocationField enum values
	 */
	private fun visibleFields(): MutableList<LocationField> {
		val fields = mutableListOf(LocationField.Area, LocationField.Bay)
		if (isAmountSupported) {
			// With under two lots, Amount is shown. With exactly one lot, its amount is copied in,
			// and a selectedAmount of 0.0 becomes null. With two or more lots, LotSelection
			// replaces Amount, so the amount can't be typed. getSize and getFieldType therefore
			// write to amount.
			if (lotDetails.selectedValuesList.size < 2) {
				fields.add(LocationField.Amount)
				if (lotDetails.selectedValuesList.size == 1) {
					lotDetails.selectedValuesList.firstOrNull()?.let { lotAmount ->
						amount.setStringValueFromDouble(lotAmount.selectedAmount.takeIf { it > 0.0 })
					}
				}
			} else {
				fields.add(LocationField.LotSelection)
			}
		}
		return fields
	}

	private fun fieldAt(index: Int): FieldModel? {
		return when (getFieldType(index)) {
			LocationField.Area -> area
			LocationField.Bay -> bay
			LocationField.Amount -> amount
			LocationField.LotSelection -> lotDetails
			else -> null
		}
	}

	private fun isOwnField(fieldModel: FieldModel): Boolean {
		// Identity, so an equal field from another model doesn't count.
		return fieldModel === area ||
				fieldModel === bay ||
				fieldModel === amount ||
				fieldModel === lotDetails
	}

	enum class LocationField(private val index: Int, val slotCount: Int) {
		/**
		 * Each real field takes 2 slots. Invalid takes 0.
		 */
		Area(0, 2), Bay(1, 2), Amount(2, 2), LotSelection(3, 2), Invalid(4, 0);
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<LocationModel?> =
			object : Parcelable.Creator<LocationModel?> {
				override fun createFromParcel(source: Parcel): LocationModel? {
					return LocationModel(source)
				}

				override fun newArray(size: Int): Array<LocationModel?> {
					return arrayOfNulls(size)
				}
			}
	}
}
