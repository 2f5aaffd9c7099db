/*
 * Checks how a Listing appends its next page. Pages must join end to end by firstResult, and a
 * refused page leaves the listing unchanged.
 */
package app.model2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListingTest {

    /**
     * Builds a page whose maxResult is its item count and whose total is always 5, so pages of 3
     * and 2 items make the whole result.
     */
    private fun page(first: Int, items: List<String>, next: String?) = Listing(
        JSONObject(mapOf("firstResult" to first, "maxResult" to items.size, "totalResultCount" to 5, "nextURLPath" to next)),
        items
    )

    @Test
    fun theNextPageIsAppendedAndReadByAbsoluteIndex() {
        val listing = page(0, listOf("a", "b", "c"), "search?first=3")
        listing.mergeWith(page(3, listOf("d", "e"), null))

        assertEquals(listOf("a", "b", "c", "d", "e"), listing.items)
        assertEquals("e", listing.getItemAt(4))
        assertNull(listing.getItemAt(5))
        // the last page has no next path, so the search stops asking for more
        assertNull(listing.nextURLPath)
    }

    @Test
    fun aPageThatDoesNotStartWhereTheListEndsIsRefused() {
        val listing = page(0, listOf("a", "b", "c"), "search?first=3")
        try {
            // Starting at 4 leaves index 3 empty after three items, so mergeWith throws
            // FieldGroupError.
            listing.mergeWith(page(4, listOf("e"), null))
            fail("a gap between pages was merged")
        } catch (expected: FieldGroupError) {
        }
        assertEquals(listOf("a", "b", "c"), listing.items)
        assertEquals("search?first=3", listing.nextURLPath)
    }
}
