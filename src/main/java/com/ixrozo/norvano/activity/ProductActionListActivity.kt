/*
 * Shows a menu of cellar operations handed in by the caller and sends the chosen one back.
 * createIntent stores the list under "LIVE_OPERATIONS". setupViews reads that list, sorts it with
 * OperationComparator, and wraps each entry in a MenuActionItem. onItemClick returns the picked
 * operation's name under "RETURN_ACTION" with result code 100. CellarOperation is parcelled by its
 * constant name, so renaming a constant breaks any parcel written under the old name.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import app.data.ErrorDialogs
import app.main.RecyclerBaseActivity
import app.model2.MenuActionItem
import com.ixrozo.norvano.R

class ProductActionListActivity: RecyclerBaseActivity() {
    enum class CellarOperation: Parcelable {

        Addition,
        Bottling,
        BulkDispatch,
        DipCalculator,
        FermentActivity,
        MireVel,
        PressMust,
        Topping,
        Transfer;

        val labelResId: Int
            /**
             * The when covers every constant, so adding a new operation will not compile until it
             * gets a label here.
             */
            @StringRes get() = when (this) {
                Addition -> R.string.addition
                Bottling -> R.string.bottling
                BulkDispatch -> R.string.bulk_dispatch
                DipCalculator -> R.string.dip_calculator
                FermentActivity -> R.string.ferment_activity
                MireVel -> R.string.move_barrels
                PressMust -> R.string.press_must
                Topping -> R.string.topping
                Transfer -> R.string.transfer
            }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Only the name is written; createFromParcel rebuilds the constant from it with
            // valueOf.
            out.writeString(this.name)
        }

        companion object {

            @JvmField
            val CREATOR : Parcelable.Creator<CellarOperation> = object : Parcelable.Creator<CellarOperation> {
                override fun createFromParcel(parcel: Parcel): CellarOperation {
                    // A null string fails the !! check, and an unknown name makes valueOf throw;
                    // setupViews catches either failure and closes the screen.
                    return CellarOperation.valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<CellarOperation?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        fun createIntent(context: Context, actions:ArrayList<CellarOperation>): Intent {
            val intent = Intent(context, ProductActionListActivity::class.java)
            intent.putParcelableArrayListExtra("LIVE_OPERATIONS", actions)
            return intent
        }
    }

    override fun setupViews() {
        try {
            // A missing extra gives an empty list, so the menu shows no items and no error.
            val liveOps = intent.getParcelableArrayListExtra<CellarOperation>("LIVE_OPERATIONS") ?: ArrayList()
            // For example, a list of Transfer and Addition becomes Addition, Transfer, following
            // declaration order.
            if (liveOps.size > 1) {
                liveOps.sortWith(OperationComparator())
            }
            for (item in liveOps) {
                items.add(MenuActionItem(item))
            }
        } catch (e: Exception) {
            ErrorDialogs.showError(this, null)
            finish()
        }
    }

    override fun onItemClick(item: MenuActionItem, position: Int) {
        val resultIntent = Intent()
        // The caller receives the enum name as a string and can turn it back into an operation
        // with valueOf.
        resultIntent.putExtra("RETURN_ACTION", item.operation.name)
        setResult(100, resultIntent)
        finish()
    }
}
