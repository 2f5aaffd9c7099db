/*
 * Holds a subscription's status: the subscription-based and trial flags, an optional trial expiry
 * date and a billing type. The constructor is private, so instances come only from fromJson or the
 * Parcel constructor. writeToParcel and the Parcel constructor must keep one field order: two
 * booleans, a flagged date, then a flagged billing ordinal.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeDate
import com.ixrozo.norvano.ParcelableItem
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.ParcelUtils

class SubscriptionInfo private constructor(
    private val isSubscriptionBased: Boolean,
    private val isInTrial: Boolean,
    private val trialExpiryDate: Date?,
    val billingType: BillingType?,
) : ParcelableItem {

    /**
     * Reads in exactly writeToParcel's order, so a change on one side must be mirrored on the
     * other.
     */
    constructor(parcel: Parcel) : this(
        ParcelUtils.readBoolean(parcel),
        ParcelUtils.readBoolean(parcel),
        if (parcel.readInt() != 0) {
            ParcelUtils.readDate(parcel)
        } else {
            null
        },
        // presence flag, then the ordinal, as written by writeToParcel
        if (parcel.readInt() != 0) {
            // The lookup relies on declaration order: Trial is 0 and Paid is 1. Reordering the
            // enum would change what stored ordinals decode to.
            BillingType.values()[parcel.readInt()]
        } else {
            null
        }
    )

    enum class BillingType {
        Trial,
        Paid
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeBoolean(dest, isSubscriptionBased)
        ParcelUtils.writeBoolean(dest, isInTrial)
        if (trialExpiryDate != null) {
            dest.writeInt(1)
            ParcelUtils.writeDate(dest, trialExpiryDate)
        } else {
            dest.writeInt(0)
        }

        if (billingType != null) {
            dest.writeInt(1)
            dest.writeInt(billingType.ordinal)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionInfo> = object : Parcelable.Creator<SubscriptionInfo> {
            override fun createFromParcel(source: Parcel): SubscriptionInfo {
                return SubscriptionInfo(source)
            }

            override fun newArray(size: Int): Array<SubscriptionInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for null input or any exception. This includes a missing
         * isSubscriptionBased or isInTrial key, or one whose value is not a Boolean.
         */
        fun fromJson(obj: JSONObject?): SubscriptionInfo? {
            return try {
                if (obj == null) return null

                val isSubscriptionBased: Boolean = obj["isSubscriptionBased"] as? Boolean ?: run {
                    Log.d("appLog", "No value for isSubscriptionBased")
                    throw JSONException("No value for isSubscriptionBased")
                }
                val isInTrial: Boolean = obj["isInTrial"] as? Boolean ?: run {
                    Log.d("appLog", "No value for isInTrial")
                    throw JSONException("No value for isInTrial")
                }
                // opt yields null when the key is absent, and the value is kept only if it is
                // already a Date instance.
                val trialExpiryDate: Date? = obj.opt("trialExpiryDate") as? Date
                // Billing type is derived solely from isInTrial (true gives Trial, false gives
                // Paid), so this path never produces a null billingType.
                val billingType: BillingType = if (isInTrial) BillingType.Trial else BillingType.Paid

                SubscriptionInfo(
                    isSubscriptionBased,
                    isInTrial,
                    trialExpiryDate,
                    billingType
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
