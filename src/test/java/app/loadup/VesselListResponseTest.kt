/*
 * Checks VesselListResponse.parse on a created-vessels answer. The status and message pass
 * through, and the vessel list keeps only well-formed entries.
 */
package app.loadup

import com.ixrozo.norvano.ResultStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VesselListResponseTest {

    private fun parse(json: String) = VesselListResponse.parse(JSONObject(json))!!

    @Test
    fun createdVesselsKeepOnlyEntriesWithAnIdAndName() {
        val response = parse("""{"status":"success","message":"3 barrel(s) created.","vesselDetails":[
            {"id":41,"name":"B001"},{"id":"42","name":"B002"},{"name":"B003"},7,{"id":44,"name":"B004"}]}""")
        assertEquals(ResultStatus.Success, response.getStatus())
        assertEquals("3 barrel(s) created.", response.getMessage())
        // Of the five entries only 41 and 44 remain. A string id, a missing id and a bare number
        // are each dropped, not converted.
        assertEquals(listOf(41 to "B001", 44 to "B004"), response.vessels.map { it.id to it.label })
    }

    @Test
    fun missingVesselDetailsGiveNoVesselsAndAMissingStatusIsAnError() {
        val response = parse("""{"message":"Nothing made"}""")
        assertTrue(response.vessels.isEmpty())
        // With no status key the response still parses, but it reports Error.
        assertEquals(ResultStatus.Error, response.getStatus())
    }
}
