/*
 * Holds one extraction operation and moves it between three forms: a server JSON object read by
 * fromJson, an Android Parcel written by writeToParcel and read back by CREATOR, and an outgoing
 * map built by toMap. The Operation members (notes, mode, date, attachments, exceptions) are
 * forwarded to the wrapped baseOperation, so both objects see the same state. During parsing,
 * parcels are sorted by location label and a shared beverage-type colour is derived from them and
 * pushed into every destination. The parcel write order and read order must stay identical, field
 * by field.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.singleOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only parcels, additives, destinations and unionParcelColorId are var; they can be reassigned
 * after construction, and equals and hashCode read their current values.
 */
class Extraction(
	val taskId: Int?,
	val workOrderCode: String?,
	val jobNumber: Int?,
	val jobIdentifier: String?,
	val blockId: Int?,
	val bookingId: Int?,
	val bookingNumberText: String?,
	val blockName: String?,
	val instructionText: String?,
	val weightUnit: String,
	val volumeUnit: String,
	val extractionRateUnit: String,
	val fields: List<FieldModel>,
	var parcels: List<Receival>,  // Receival objects
	var additives: List<RateFieldGroup>,  // RateFieldGroup objects for additives
	var destinations: List<TransferFieldGroup>,  // TransferFieldGroup objects for destinations
	val extractionTypeOptions: List<OptionItem>,
	val beverageTypeOptions: List<OptionItem>,
	var unionParcelColorId: FieldValue,
	val baseOperation: BaseOperation,
	val plannedExtractionDetails: PlannedExtractionDetails? = null,  // Planned extraction specific data
) : Parcelable, Operation {
	companion object {
		/**
		 * Returns null when BaseOperation.fromJson fails, when any required key (weightUnit,
		 * volumeUnit, extractionRateUnit, fields, parcels, extractionTypeOptions,
		 * beverageTypeOptions) is absent, JSON null or of the wrong type, or when any destination
		 * fails to parse. The id and text keys, additives, destinations and
		 * plannedExtractionDetails are optional. Only JSONException is caught here.
		 */
		fun fromJson(data: JSONObject): Extraction? {
			return try {

				val baseOperation = BaseOperation.fromJson(data) ?: return null

				// get throws JSONException for a missing key; an explicit JSON null or a
				// non-string value becomes null here and is turned into the same exception, so the
				// catch below returns null.
				val weightUnit = data.get("weightUnit").takeIf { it != JSONObject.NULL } as? String;
				if (weightUnit == null) {
					Log.d("appLog", "No value for weightUnit")
					throw JSONException("No value for weightUnit")
				}

				val extractionTypeOptionsJson = data.get("extractionTypeOptions").takeIf { it != JSONObject.NULL } as? JSONArray;
				if (extractionTypeOptionsJson == null) {
					Log.d("appLog", "No value for extractionTypeOptions")
					throw JSONException("No value for extractionTypeOptions")
				}
				val extractionTypeOptions: MutableList<OptionItem> = ArrayList<OptionItem>()
				// Entries that are not JSON objects are skipped without error, so a malformed
				// entry shortens the option list instead of failing the parse.
				for (i in 0 until extractionTypeOptionsJson.length()) {
					val extractionTypeOptionJson = extractionTypeOptionsJson.optJSONObject(i)
					if (extractionTypeOptionJson != null) {
						extractionTypeOptions.add(OptionItem(extractionTypeOptionJson))
					}
				}

				val beverageTypeOptionsJson = data.get("beverageTypeOptions").takeIf { it != JSONObject.NULL } as? JSONArray;
				if (beverageTypeOptionsJson == null) {
					Log.d("appLog", "No value for beverageTypeOptions")
					throw JSONException("No value for beverageTypeOptions")
				}
				val beverageTypeOptions: MutableList<OptionItem> = ArrayList<OptionItem>()
				for (i in 0 until beverageTypeOptionsJson.length()) {
					val beverageTypeJson = beverageTypeOptionsJson.optJSONObject(i)
					if (beverageTypeJson != null) {
						beverageTypeOptions.add(OptionItem(beverageTypeJson))
					}
				}

				val parcelsJson = data.get("parcels").takeIf { it != JSONObject.NULL } as? JSONArray;
				if (parcelsJson == null) {
					Log.d("appLog", "No value for parcels")
					throw JSONException("No value for parcels")
				}
				// Entries that are not objects, or that Receival.fromJson rejects, are dropped;
				// the survivors are sorted by location label, so the stored order can differ from
				// the JSON order (sortedBy is stable for equal labels).
				val parcels: List<Receival> = run {
					val parcels: ArrayList<Receival> = ArrayList<Receival>()
					for (i in 0 until parcelsJson.length()) {
						val parcelJson = parcelsJson.optJSONObject(i)
						if (parcelJson != null) {
							val parcel = Receival.fromJson(parcelJson)
							if (parcel != null) parcels.add(parcel)
						}
					}
					parcels
				}.sortedBy({ p -> p.getLocationLabel() })

				// Lazy, so it is computed on first read: either by the first destination's
				// updateColorId call or when the constructor argument is evaluated. Parcels with
				// beverage type ids 3 and 3 give IntFieldValue(3); ids 3 and 5 give
				// IntFieldValue(null); no parcels also gives IntFieldValue(null), because all() is
				// true on an empty list. refreshUnionColor instead yields EmptyFieldValue for an
				// empty set.
				val unionParcelColorId: FieldValue by lazy {
					val firstParcelBevTypeId = parcels.firstOrNull()?.getBeverageTypeId()
					val singleBevTypeId = if (parcels.all { p -> p.getBeverageTypeId() == firstParcelBevTypeId } ) firstParcelBevTypeId
					else null
					FieldValue.IntFieldValue(singleBevTypeId)
				}

				// opt returns null for an absent key, and the as? cast turns any non-Int value,
				// such as a decimal number or a numeric string, into null rather than an error.
				val taskId = data.opt("taskId")?.takeIf { it != JSONObject.NULL } as? Int
				val workOrderCode = data.opt("workOrderCode")?.takeIf { it != JSONObject.NULL } as? String
				val jobNumber = data.opt("jobNumber")?.takeIf { it != JSONObject.NULL } as? Int
				val jobIdentifier = data.opt("jobIdentifier")?.takeIf { it != JSONObject.NULL } as? String
				val blockId = data.opt("blockId")?.takeIf { it != JSONObject.NULL } as? Int
				val bookingId = data.opt("bookingId")?.takeIf { it != JSONObject.NULL } as? Int
				val bookingNumberText = data.opt("bookingNumberText")?.takeIf { it != JSONObject.NULL } as? String
				val blockName = data.opt("blockName")?.takeIf { it != JSONObject.NULL } as? String
				val instructionText = data.opt("instructionText")?.takeIf { it != JSONObject.NULL } as? String

				// Required like weightUnit; a missing or null value aborts the whole parse through
				// the catch below.
				val volumeUnit = data.get("volumeUnit").takeIf { it != JSONObject.NULL } as? String;
				if (volumeUnit == null) {
					Log.d("appLog", "No value for volumeUnit")
					throw JSONException("No value for volumeUnit")
				}

				val extractionRateUnit = data.get("extractionRateUnit").takeIf { it != JSONObject.NULL } as? String;
				if (extractionRateUnit == null) {
					Log.d("appLog", "No value for extractionRateUnit")
					throw JSONException("No value for extractionRateUnit")
				}

				// Required array; entries that are not objects are skipped and each remaining
				// object is wrapped in a FieldModel as is.
				val extensionFieldsJson = data.get("fields").takeIf { it != JSONObject.NULL } as? JSONArray;
				if (extensionFieldsJson == null) {
					Log.d("appLog", "No value for fields")
					throw JSONException("No value for fields")
				}
				val fields: MutableList<FieldModel> = ArrayList<FieldModel>()
				for (i in 0 until extensionFieldsJson.length()) {
					val jsonObject = extensionFieldsJson.optJSONObject(i)
					if (jsonObject != null) {
						fields.add(FieldModel(jsonObject))
					}
				}

				// Parse additives
				val additives = mutableListOf<RateFieldGroup>()
				// An absent or null additives key leaves the list empty; entries that are not
				// objects or that RateFieldGroup.fromJson rejects are dropped individually.
				val additivesJson = data.opt("additives")?.takeIf { it != JSONObject.NULL } as? JSONArray
				if (additivesJson != null) {
					for (i in 0 until additivesJson.length()) {
						val additiveJson = additivesJson.optJSONObject(i)
						if (additiveJson != null) {
							val additive = RateFieldGroup.fromJson(additiveJson)
							if (additive != null) additives.add(additive)
						}
					}
				}

				// Parse destinations
				val destinations = mutableListOf<TransferFieldGroup>()
				// Unlike additives, a destination that fails to parse is not skipped: it makes the
				// whole fromJson call return null.
				val destinationsJson = data.opt("destinations")?.takeIf { it != JSONObject.NULL } as? JSONArray
				if (destinationsJson != null) {
					for (i in 0 until destinationsJson.length()) {
						val destinationJson = destinationsJson.optJSONObject(i)
						if (destinationJson != null) {
							val destination = TransferFieldGroup.fromJson(destinationJson)
							// This return leaves fromJson itself, not just the loop, so the partly
							// built lists are discarded.
							if (destination == null) {
								return null
							}
							// Update destination with available options
							destination.beverageType.availableOptions = beverageTypeOptions
							// The destination's pickers are pointed at this extraction's option
							// lists, so they offer the same choices as the rest of the operation.
							destination.fractionType.availableOptions = extractionTypeOptions

							// When the destination's selected fraction type id matches an entry in
							// extractionTypeOptions, the selection is replaced by that list's own
							// OptionItem. clearDirty is then called so the swap is not treated as
							// an edit, and the transfer hint is recomputed from the new selection.
							// With no id or no match, the selection is left as parsed.
							val selectedId = destination.fractionType.selectedValues.singleOrNull()?.id
							val selected = extractionTypeOptions.firstOrNull { it.id == selectedId }
							if (selectedId != null && selected != null) {
								destination.fractionType.selectedValues = listOf(selected)
								destination.fractionType.clearDirty()
								destination.updateTransferHint()
							}

							// Apply union parcel color to destination
							destination.updateColorId(unionParcelColorId)

							destinations.add(destination)
						}
					}
				}

				// Parse plannedExtractionDetails if present
				val plannedExtractionDetailsJson = data.optJSONObject("plannedExtractionDetails")
				// optJSONObject yields null for an absent or non-object value, and
				// PlannedExtractionDetails.fromJson may itself yield null; either way the field
				// stays null without failing the parse.
				val plannedExtractionDetails = plannedExtractionDetailsJson?.let { PlannedExtractionDetails.fromJson(it) }

				// Create the Extraction object
				Extraction(
					taskId = taskId,
					workOrderCode = workOrderCode,
					jobNumber = jobNumber,
					jobIdentifier = jobIdentifier,
					blockId = blockId,
					bookingId = bookingId,
					bookingNumberText = bookingNumberText,
					blockName = blockName,
					instructionText = instructionText,
					weightUnit = weightUnit,
					volumeUnit = volumeUnit,
					extractionRateUnit = extractionRateUnit,
					fields = fields,
					parcels = parcels,
					additives = additives,
					destinations = destinations,
					extractionTypeOptions = extractionTypeOptions,
					beverageTypeOptions = beverageTypeOptions,
					unionParcelColorId = unionParcelColorId,
					baseOperation = baseOperation,
					plannedExtractionDetails = plannedExtractionDetails,
				)
			} catch (e: JSONException) {
				// Reached for any required key that is missing or has the wrong type; callers get
				// null rather than an exception.
				null
			}
		}

		@JvmField
		val CREATOR: Parcelable.Creator<Extraction> = object : Parcelable.Creator<Extraction> {
			// Reads values in exactly the order writeToParcel writes them. Each nullable Int is a
			// 0/1 presence flag followed by the value only when the flag is 1, so a taskId of 42
			// is read as 1 then 42, and a null taskId as a single 0.
			override fun createFromParcel(source: Parcel): Extraction {
				val taskId: Int? = if (source.readInt() == 0) {
					null
				} else {
					source.readInt()
				}
				val workOrderCode = source.readString()
				val jobNumber: Int? = if (source.readInt() == 0) {
					null
				} else {
					source.readInt()
				}
				val jobIdentifier = source.readString()
				val blockId: Int? = if (source.readInt() == 0) {
					null
				} else {
					source.readInt()
				}
				val bookingId: Int? = if (source.readInt() == 0) {
					null
				} else {
					source.readInt()
				}
				val bookingNumberText = source.readString()
				val blockName = source.readString()
				val instructionText = source.readString()
				// The three unit strings are always written from non-null properties; !! throws if
				// the parcel was produced by something else.
				val weightUnit = source.readString()!!
				val volumeUnit = source.readString()!!
				val extractionRateUnit = source.readString()!!

				// Each list is a length prefix followed by that many items. fields and the two
				// option lists use readParcelable, which pairs with writeParcelable storing the
				// class name.
				val fieldsLength = source.readInt()
				val fields = ArrayList<FieldModel>(fieldsLength)
				for (i in 0 until fieldsLength) {
					fields.add(source.readParcelable<FieldModel>(
						Extraction::class.java.classLoader
					)!!)
				}

				val parcelsLength = source.readInt()
				val parcels = ArrayList<Receival>(parcelsLength)
				for (i in 0 until parcelsLength) {
					// Parcels, additives and destinations are written by calling their
					// writeToParcel directly, with no class name, so they must be read through
					// their own CREATOR and not through readParcelable.
					parcels.add(Receival.CREATOR.createFromParcel(source))
				}

				val additivesLength = source.readInt()
				val additives = ArrayList<RateFieldGroup>(additivesLength)
				for (i in 0 until additivesLength) {
					additives.add(RateFieldGroup.CREATOR.createFromParcel(source))
				}

				val destinationsLength = source.readInt()
				val destinations = ArrayList<TransferFieldGroup>(destinationsLength)
				for (i in 0 until destinationsLength) {
					destinations.add(TransferFieldGroup.CREATOR.createFromParcel(source))
				}

				val extractionTypeOptionsLength = source.readInt()
				val extractionTypeOptions = ArrayList<OptionItem>(extractionTypeOptionsLength)
				for (i in 0 until extractionTypeOptionsLength) {
					extractionTypeOptions.add(source.readParcelable<OptionItem>(Extraction::class.java.classLoader)!!)
				}

				val beverageTypeOptionsLength = source.readInt()
				val beverageTypeOptions = ArrayList<OptionItem>(beverageTypeOptionsLength)
				for (i in 0 until beverageTypeOptionsLength) {
					beverageTypeOptions.add(source.readParcelable<OptionItem>(Extraction::class.java.classLoader)!!)
				}

				// Read with readParcelable, so whichever FieldValue subclass was written (for
				// example EmptyFieldValue or IntFieldValue) is restored.
				val unionParcelColorId = source.readParcelable<FieldValue>(Extraction::class.java.classLoader)!!
				val baseOperation = BaseOperation.CREATOR.createFromParcel(source)
				// Presence flag for plannedExtractionDetails: 0 means nothing follows, and any
				// other value means its parcelled form follows.
				val nullablePlannedExtractionDetails = source.readInt()
				val plannedExtractionDetails: PlannedExtractionDetails? = if (nullablePlannedExtractionDetails == 0) {
					null
				} else {
					PlannedExtractionDetails.CREATOR.createFromParcel(source)
				}

				return Extraction(
					taskId = taskId,
					workOrderCode = workOrderCode,
					jobNumber = jobNumber,
					jobIdentifier = jobIdentifier,
					blockId = blockId,
					bookingId = bookingId,
					bookingNumberText = bookingNumberText,
					blockName = blockName,
					instructionText = instructionText,
					weightUnit = weightUnit,
					volumeUnit = volumeUnit,
					extractionRateUnit = extractionRateUnit,
					fields = fields,
					parcels = parcels,
					additives = additives,
					destinations = destinations,
					extractionTypeOptions = extractionTypeOptions,
					beverageTypeOptions = beverageTypeOptions,
					unionParcelColorId = unionParcelColorId,
					baseOperation = baseOperation,
					plannedExtractionDetails = plannedExtractionDetails,
				)
			}

			// Standard Parcelable hook; the array slots start out null.
			override fun newArray(size: Int): Array<Extraction?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * The forwarding members read and write baseOperation, so a change through either object is
	 * visible through the other.
	 */
	override val notes
		get() = baseOperation.notes

	override val confirmedExceptions
		get() = baseOperation.confirmedExceptions

	override var operationMode: BaseStatus
		get() = baseOperation.operationMode
		set(value) { baseOperation.operationMode = value }

	override val attachments
		get() = baseOperation.attachments

	override var operationDate
		get() = baseOperation.operationDate
		set(value) { baseOperation.operationDate = value }

	/**
	 * Sums crush weight over all parcels, counting zero for a parcel that is being edited without
	 * a manual crush weight. For parcels A (not editing, 1200.0), B (editing, manual, 300.0) and C
	 * (editing, not manual, 500.0), the total is 1500.0.
	 */
	val totalAmount: Double
		get() {
			var sum = 0.0
			for (parcel in this.parcels) {
				sum += if (parcel.isEditing() && !parcel.isCrushWeightManual()) {
					0.0;
				} else {
					parcel.getCrushWeight()
				}
			}
			return sum
		}

	/** The additive groups as the additives page holds them. */
	@JvmName("replaceAdditives")
	fun setAdditives(groups: List<RateFieldGroup>) {
		// @JvmName is needed because the var additives already generates a JVM setter
		// setAdditives(List), and two methods with one JVM signature would clash.
		additives = groups
	}

	/**
	 * Uses the same parcel set that totalAmount counts: parcels not being edited, plus edited ones
	 * with a manual crush weight. An empty set gives EmptyFieldValue, a single shared beverage
	 * type id gives IntFieldValue of it, and mixed ids give IntFieldValue(null). It only reassigns
	 * the field; destinations keep the colour they were given earlier.
	 */
	fun refreshUnionColor() {
		val editedParcels = parcels.filter { p -> ((p.isEditing() && p.isCrushWeightManual()) || !p.isEditing()) };
		val firstParcelBevTypeId = editedParcels.firstOrNull()?.getBeverageTypeId()
		unionParcelColorId =
			if (editedParcels.isEmpty()) FieldValue.EmptyFieldValue()
			else FieldValue.IntFieldValue( if (editedParcels.all { parcel -> parcel.getBeverageTypeId() == firstParcelBevTypeId }) firstParcelBevTypeId else null )
	}

	/**
	 * Starts from baseOperation.toJson() and adds taskId, bookingId and blockId only when they are
	 * non-null. The other scalar properties, such as the units and text fields, are not written.
	 * Parcels go out as one PickList field of summaries; fields, additives and destinations go out
	 * as JSONArrays of JSONObjects.
	 */
	fun toMap(): MutableMap<String, Any?> {
		val parcelsField = FieldModel(
			type = FieldType.PickList,
			name = "",
		)
		// mapNotNull drops any parcel whose toSummary returns null, so the summary list can be
		// shorter than parcels.
		parcelsField.selectedValues = parcels.mapNotNull { parcel -> parcel.toSummary() }

		val json = baseOperation.toJson()

		if (this.taskId != null) {
			json["taskId"] = this.taskId
		}
		if (this.bookingId != null) {
			json["bookingId"] = this.bookingId
		}
		if (this.blockId != null) {
			json["blockId"] = this.blockId
		}
		json["parcels"] = parcelsField.toMap()

		val fieldsJson = mutableListOf<JSONObject>()
		for (field in fields) {
			// A field whose toMap returns null is left out of the array entirely.
			field.toMap()?.let { fieldsJson.add(JSONObject(it)) }
		}
		val fieldsArray = JSONArray()
		fieldsJson.forEach { fieldsArray.put(it) }
		json["fields"] = fieldsArray

		// Process additives
		val additivesJson = mutableListOf<JSONObject>()
		for (additive in additives) {
			additivesJson.add(JSONObject(additive.toJson()))
		}
		val additivesArray = JSONArray()
		additivesJson.forEach { additivesArray.put(it) }
		json["additives"] = additivesArray

		// Process destinations
		val destinationsJson = mutableListOf<JSONObject>()
		for (destination in destinations) {
			destinationsJson.add(JSONObject(destination.toMap()))
		}
		val destinationsArray = JSONArray()
		destinationsJson.forEach { destinationsArray.put(it) }
		json["destinations"] = destinationsArray

		return json
	}

	/**
	 * Returns 0, meaning the parcelled form carries no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Any change to this order, or to which values get a presence flag, must be mirrored in
	 * createFromParcel; otherwise every later read is misaligned.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		if (this.taskId == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.taskId)
		}
		out.writeString(this.workOrderCode)
		if (this.jobNumber == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.jobNumber)
		}
		out.writeString(this.jobIdentifier)
		if (this.blockId == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.blockId)
		}
		if (this.bookingId == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.bookingId)
		}
		out.writeString(this.bookingNumberText)
		out.writeString(this.blockName)
		out.writeString(this.instructionText)
		out.writeString(this.weightUnit)
		out.writeString(this.volumeUnit)
		out.writeString(this.extractionRateUnit)
		out.writeInt(this.fields.size)
		for (field in this.fields)
			out.writeParcelable(field, flags)
		out.writeInt(this.parcels.size)
		for (parcel in this.parcels)
			parcel.writeToParcel(out, flags)
		out.writeInt(this.additives.size)
		for (additive in this.additives)
			additive.writeToParcel(out, flags)
		out.writeInt(this.destinations.size)
		for (destination in this.destinations)
			destination.writeToParcel(out, flags)
		out.writeInt(this.extractionTypeOptions.size)
		for (option in this.extractionTypeOptions)
			out.writeParcelable(option, flags)
		out.writeInt(this.beverageTypeOptions.size)
		for (option in this.beverageTypeOptions)
			out.writeParcelable(option, flags)
		// writeParcelable also records the runtime class, which the matching readParcelable needs
		// to rebuild the right FieldValue subclass.
		out.writeParcelable(this.unionParcelColorId, flags)
		this.baseOperation.writeToParcel(out, flags)
		// Smart-cast works because plannedExtractionDetails is a val; the 0/1 flag matches the
		// check in createFromParcel.
		if (plannedExtractionDetails == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			plannedExtractionDetails.writeToParcel(out, flags)
		}
	}

	override fun toString(): String {
		return "Extraction(" +
			"taskId=${taskId}, " +
			"workOrderCode=${workOrderCode}, " +
			"jobNumber=${jobNumber}, " +
			"jobIdentifier=${jobIdentifier}, " +
			"blockId=${blockId}, " +
			"bookingId=${bookingId}, " +
			"bookingNumberText=${bookingNumberText}, " +
			"blockName=${blockName}, " +
			"instructionText=${instructionText}, " +
			"weightUnit=${weightUnit}, " +
			"volumeUnit=${volumeUnit}, " +
			"extractionRateUnit=${extractionRateUnit}, " +
			"fields=${fields}, " +
			"parcels=${parcels}, " +
			"additives=${additives}, " +
			"destinations=${destinations}, " +
			"extractionTypeOptions=${extractionTypeOptions}, " +
			"beverageTypeOptions=${beverageTypeOptions}, " +
			"unionParcelColorId=${unionParcelColorId}, " +
			"baseOperation=${baseOperation}, " +
			"plannedExtractionDetails=${plannedExtractionDetails})";
	}
	/**
	 * Compares every property, including the four var ones, so two instances stop being equal as
	 * soon as one has its parcels, additives, destinations or colour reassigned.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Extraction) return false
		return taskId == other.taskId &&
			workOrderCode == other.workOrderCode &&
			jobNumber == other.jobNumber &&
			jobIdentifier == other.jobIdentifier &&
			blockId == other.blockId &&
			bookingId == other.bookingId &&
			bookingNumberText == other.bookingNumberText &&
			blockName == other.blockName &&
			instructionText == other.instructionText &&
			weightUnit == other.weightUnit &&
			volumeUnit == other.volumeUnit &&
			extractionRateUnit == other.extractionRateUnit &&
			fields == other.fields &&
			parcels == other.parcels &&
			additives == other.additives &&
			destinations == other.destinations &&
			extractionTypeOptions == other.extractionTypeOptions &&
			beverageTypeOptions == other.beverageTypeOptions &&
			unionParcelColorId == other.unionParcelColorId &&
			baseOperation == other.baseOperation &&
			plannedExtractionDetails == other.plannedExtractionDetails;
	}
	/**
	 * Uses the same mutable properties as equals, so an instance kept in a hash-based collection
	 * must not have those vars reassigned while it is stored there.
	 */
	override fun hashCode(): Int {
		var result = 0;
		// For a null Int?, Kotlin's nullable hashCode() returns 0, so null properties add nothing
		// beyond the multiply by 31.
		result = 31 * result + taskId.hashCode()
		result = 31 * result + workOrderCode.hashCode()
		result = 31 * result + jobNumber.hashCode()
		result = 31 * result + jobIdentifier.hashCode()
		result = 31 * result + blockId.hashCode()
		result = 31 * result + bookingId.hashCode()
		result = 31 * result + bookingNumberText.hashCode()
		result = 31 * result + blockName.hashCode()
		result = 31 * result + instructionText.hashCode()
		result = 31 * result + weightUnit.hashCode()
		result = 31 * result + volumeUnit.hashCode()
		result = 31 * result + extractionRateUnit.hashCode()
		result = 31 * result + fields.hashCode()
		result = 31 * result + parcels.hashCode()
		result = 31 * result + additives.hashCode()
		result = 31 * result + destinations.hashCode()
		result = 31 * result + extractionTypeOptions.hashCode()
		result = 31 * result + beverageTypeOptions.hashCode()
		result = 31 * result + unionParcelColorId.hashCode()
		result = 31 * result + baseOperation.hashCode()
		result = 31 * result + plannedExtractionDetails.hashCode()
		return result;
	}
}
