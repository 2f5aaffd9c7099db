package com.ixrozo.norvano.workorders

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.model2.FieldModel
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.BarrelsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules of a job's barrel list: barrels outside the job's own, and fewer than the job expects, are confirmed only once the user accepts. */
@RunWith(RobolectricTestRunner::class)
class BarrelListTest {

    @Test
    fun barrelsOutsideTheJobOrShortOfItsCountAskFirst() {
        val field = FieldModel(JSONObject("""{"fieldId": 1, "fieldName": "Barrels", "fieldType": "multiField", "action": "confirm", "expectedCount": 2,
            "barrels": [{"code": "B001"}, {"code": "B002"}, {"code": "B003", "preferred": false}]}"""))
        val screen = Screen.start(BarrelsActivity.createIntent(Screen.app, field, BarrelsActivity.BarrelInputMode.None), BarrelsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.listView)!!
        list.scrollToPosition(list.adapter!!.itemCount - 1) // B003, last on the list, below the screen's end on a small screen
        shadowOf(Looper.getMainLooper()).idle()
        fun row(code: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { "B00$code" in Screen.texts(it) }
        fun checked() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<android.widget.CheckBox>(R.id.barrels_list_row_checkbox)?.isChecked == true }
            .map { Screen.texts(it).first { t -> t.startsWith("B00") } }

        // B003 is not one of the job's barrels: it is checked once the user accepts it
        row("3").performClick()
        assertEquals(emptyList<String>(), checked())
        Screen.click(ShadowDialog.getLatestDialog().window!!.decorView, Screen.app.getString(R.string.dialog_accept))
        assertEquals(listOf("B003"), checked())

        // one of two: done asks before it hands the list back
        shadowOf(screen).clickMenuItem(R.id.menu_confirm)
        assertFalse(screen.isFinishing)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(100, shadowOf(screen).resultCode)
        assertEquals(listOf("B003"), BarrelsActivity.getResult()!!.field.barrels.filter { it.checked }.map { it.code })
    }
}
