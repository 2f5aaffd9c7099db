/*
 * Checks how ApiResponse.parse maps the status text to a ResultStatus, and what it keeps from a
 * warning's message and exception list.
 */
package app.model2

import com.ixrozo.norvano.ResultStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiResponseTest {

    /**
     * parse can return null, so each call that expects a result uses !!.
     */
    private fun parse(json: String) = ApiResponse.parse(JSONObject(json))

    @Test
    fun statusTextGivesTheResultKind() {
        assertEquals(ResultStatus.Success, parse("""{"status":"OK"}""")!!.status)
        // Two different spellings, "OK" and "Success", both map to Success.
        assertEquals(ResultStatus.Success, parse("""{"status":"Success"}""")!!.status)
        assertEquals(ResultStatus.Error, parse("""{"status":"error","message":"No stock"}""")!!.status)
        // an unknown status counts as an error, a missing one is no envelope at all
        assertEquals(ResultStatus.Error, parse("""{"status":"nonsense"}""")!!.status)
        assertNull(parse("""{"message":"x"}"""))
    }

    @Test
    fun warningCarriesItsMessageAndTheExceptionCodes() {
        val warning = parse("""{"status":"warning","message":"Vessel is over capacity","exceptionList":["OVER_CAPACITY",7,"LOW_STOCK"]}""")!!
        assertEquals(ResultStatus.Warning, warning.status)
        assertEquals("Vessel is over capacity", warning.message)
        // The 7 in exceptionList is dropped, so only the string codes remain, in their original
        // order.
        assertEquals(listOf("OVER_CAPACITY", "LOW_STOCK"), warning.exceptionList)
    }
}
