package app.model2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickListItemTest {

    @Test
    fun optionFromServerJsonKeepsOnlyTypedValues() {
        val option = PickListItem(JSONObject(
            """{"id":12,"name":"Full","code":"F","amount":"225","checked":true,
               "additionalDetails":{"maxLoad":500,"weightUnit":"kg"}}"""))
        assertEquals(12, option.id)
        assertEquals("kg", option.getDetail(PickListItem.PickListInfoType.WeightUnit))
        // a number where the server should send text is dropped, not turned into text
        assertNull(option.getDetail(PickListItem.PickListInfoType.MaxLoad))
        assertEquals(mapOf("id" to 12, "name" to "Full", "amount" to "225"), option.toMap())

        // an id that is no Int marks the option as unknown; no amount is sent back for it
        val unknown = PickListItem(JSONObject("""{"id":"12","name":"Half"}"""))
        assertEquals(-1, unknown.id)
        assertFalse(unknown.toMap().containsKey("amount"))
    }

    @Test
    fun tagsWithoutNumericIdAreDropped() {
        assertEquals("Organic", TagModel.fromJson(JSONObject("""{"id":4,"name":"Organic"}"""))!!.name)
        assertNull(TagModel.fromJson(JSONObject("""{"id":"4","name":"Organic"}""")))
        assertNull(TagModel.fromJson(JSONObject("""{"name":"Organic"}""")))
    }
}
