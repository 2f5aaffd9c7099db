package app.form

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The new-volume (dip) save request: what the first send and the confirmed resend carry. */
@RunWith(RobolectricTestRunner::class)
class ProductLossRecordTest {

    @Test
    fun resendAfterWarningsCarriesTheConfirmedExceptions() {
        val record = ProductLossRecord(101).apply { newMeasureValue = 480.0; lossReasonId = 3 }
        val first = record.toMap()
        assertEquals(101, first["productId"])
        assertEquals(480.0, first["newMeasureValue"])
        assertEquals(3, first["lossReasonId"])
        assertFalse(first.containsKey("exceptionList"))

        // The user confirms the server's warnings; the same record goes again with them.
        record.exceptions.addAll(listOf("OVER_CAPACITY", "LARGE_LOSS"))
        val resent = record.toMap()["exceptionList"] as JSONArray
        assertEquals(setOf("OVER_CAPACITY", "LARGE_LOSS"), (0 until resent.length()).map { resent.getString(it) }.toSet())
    }

    @Test
    fun noChosenReasonAndNoVolumeAreSentAsTheScreenLeftThem() {
        val record = ProductLossRecord(101).apply { lossReasonId = -1 }
        val map = record.toMap()
        // -1 is the screen's "no reason chosen": left out; an unmeasured volume is still a key.
        assertFalse(map.containsKey("lossReasonId"))
        assertTrue(map.containsKey("newMeasureValue"))
        assertEquals(null, map["newMeasureValue"])
        assertFalse(map.containsKey("notes"))
    }
}
