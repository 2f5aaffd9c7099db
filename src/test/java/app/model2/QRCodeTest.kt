/*
 * Checks how QRCode.fromUri reads a link's query: ctx gives the context string, dn the display
 * name, and t with id (plus row for a block) choose the scan target. A missing or unusable part
 * makes the whole result null rather than a partial code.
 */
package app.model2

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a QR / universal link names, and which links are no QR code at all. */
@RunWith(RobolectricTestRunner::class)
class QRCodeTest {

    private fun code(query: String) = QRCode.fromUri(Uri.parse("https://qr.example.test/l?$query"))

    @Test
    fun linkNamesItsContextAndTarget() {
        val block = code("ctx=Demo%20Winery&dn=Block%2012&t=BL&id=12&row=3")!!
        assertEquals("Demo Winery", block.contextString)
        assertEquals("Block 12", block.displayName)
        val target = block.type as ScanTarget.BlockTarget
        assertEquals(12, target.id)
        assertEquals(3, target.row)
        assertEquals(7, (code("ctx=Demo&dn=Tank&t=STOCK&id=7")!!.type as ScanTarget.StockItemTarget).id)
        // An unrecognised t value still gives a code, with an UnknownTarget rather than null.
        assertTrue(code("ctx=Demo&dn=Thing&t=PALLET&id=1")!!.type is ScanTarget.UnknownTarget)
    }

    @Test
    fun linkWithoutContextNameOrRequiredIdIsNoCode() {
        // These cases lack, in turn, ctx, a non-empty dn, the row a block needs, a numeric id, and
        // both t and id.
        assertNull(code("dn=Block&t=BL&id=12&row=3"))
        assertNull(code("ctx=Demo&dn=&t=BL&id=12&row=3"))
        assertNull(code("ctx=Demo&dn=Block&t=BL&id=12"))
        assertNull(code("ctx=Demo&dn=Block&t=BL&id=twelve&row=3"))
        assertNull(code("ctx=Demo&dn=Block"))
    }
}
