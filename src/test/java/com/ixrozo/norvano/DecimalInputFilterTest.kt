/*
 * Calls DecimalInputFilter.filter as an EditText would when text is typed into a field that holds
 * 12. A null result accepts the change as typed, while a returned text replaces the typed one.
 */
package com.ixrozo.norvano

import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecimalInputFilterTest {

    private val filter = DecimalInputFilter()
    private val dest = SpannedString("12")

    /**
     * Inserts at the end of the field, so 3.5 would make 123.5 and . would make 12. The minus sign
     * in the next test goes at the start, making -12.
     */
    private fun typed(text: String) = filter.filter(text, 0, text.length, dest, 2, 2)

    @Test
    fun acceptsNumbersSignAndDeletions() {
        assertNull(typed("3.5"))
        assertNull(filter.filter("-", 0, 1, dest, 0, 0))
        assertNull(typed(""))
    }

    @Test
    fun acceptsDecimalPointAfterDigits() {
        assertNull(typed("."))
    }

    @Test
    fun rejectsTextThatIsNoNumber() {
        // the replaced range of the field comes back, so the field keeps what it had
        assertEquals("", filter.filter("x", 0, 1, dest, 2, 2).toString())
        assertEquals("2", filter.filter("a", 0, 1, dest, 1, 2).toString())
    }
}
