/*
 * Exposes a confirmation checkbox field and an email field through a slot-indexed interface, so a
 * form can walk them by position. getVisibleTypes rebuilds the slot list on every call, and get,
 * getSize and getFieldIndexAt all read it: with emailCheckEnabled false the slots are checkbox
 * then email, and with it true only the email slot remains. Parcelling carries both field models
 * but not emailCheckEnabled, so a restored group starts with it false.
 */
package app.receival

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import com.ixrozo.norvano.getResourceString

class EmailFieldGroup(
    val emailCheckBoxField: FieldModel = FieldModel(
        FieldType.Checkbox,
        getResourceString(R.string.receival_email_confirmation)
    ),
    val emailField: FieldModel = FieldModel(FieldType.EmailText, getResourceString(R.string.email)),
    var emailCheckEnabled: Boolean = false
): ParcelableItem, IBaseFieldGroup {
    //region Fields
    enum class EmailFieldType(private val code: Int, var slotCount: Int){
        /**
         * Enum constants are shared by every group, so assigning slotCount changes what
         * getFieldIndexAt reports everywhere.
         */
        EmailCheck(0, 2),
        EmailField(1, 2),
        Invalid(2, 0)
    }

    override fun containsField(fieldModel: FieldModel) =
        isEmailField(fieldModel)

    /**
     * With emailCheckEnabled false, index 1 is EmailField and yields 2, while index 5 falls back
     * to Invalid and yields 0.
     */
    override fun getFieldIndexAt(fieldIndex: Int) =
        getFieldType(fieldIndex).slotCount

    override fun get(slotIndex: Int): FieldModel? {
        return getFieldModel(slotIndex)
    }

    override fun getSize(): Int =
        getVisibleTypes().size

    init {
        // Runs after the constructor arguments are stored, so a field model passed in or read from
        // a parcel also gets the email string as its name.
        resetEmailField()
    }
    //endregion

    companion object CREATOR : Parcelable.Creator<EmailFieldGroup> {

        //region Parcelable
        override fun createFromParcel(parcel: Parcel): EmailFieldGroup {
            // Reads must follow writeToParcel's order, checkbox first and then email.
            val checkBoxField = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!
            val field = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!
            return EmailFieldGroup(checkBoxField, field)
        }

        override fun newArray(size: Int): Array<EmailFieldGroup?> {
            return arrayOfNulls(size)
        }
        //endregion
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(emailCheckBoxField, flags)
        dest.writeParcelable(emailField, flags)
    }

    fun isEmailField(fieldModel: FieldModel) =
        fieldModel == emailField || fieldModel == emailCheckBoxField

    /**
     * Negative or out-of-range slots give Invalid instead of throwing, which makes get return
     * null.
     */
    fun getFieldType(slot: Int) =
        getVisibleTypes().getOrNull(slot) ?: EmailFieldType.Invalid

    private fun resetEmailField() {
        emailField.fieldName = getResourceString(R.string.email)
    }

    private fun getFieldModel(slot: Int) =
        when (getFieldType(slot)) {
            EmailFieldType.EmailCheck -> emailCheckBoxField
            EmailFieldType.EmailField -> emailField
            else -> null
        }

    private fun getVisibleTypes() : List<EmailFieldType> {
        val types = mutableListOf<EmailFieldType>()
        if (!emailCheckEnabled) types.add(EmailFieldType.EmailCheck)
        types.add(EmailFieldType.EmailField)
        return types
    }
}
