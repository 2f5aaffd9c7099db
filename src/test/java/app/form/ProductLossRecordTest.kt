package app.form

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The new-volume (dip) save request: what it leaves out when the screen left a value unset. */
@RunWith(RobolectricTestRunner::class)
class ProductLossRecordTest {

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
