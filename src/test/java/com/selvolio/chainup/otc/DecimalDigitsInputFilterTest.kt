/*
 * Checks DecimalDigitsInputFilter by typing into a real EditText under Robolectric, one key at a
 * time, so each key passes through the filter as typing would. Each test then compares the text
 * left in the field.
 */
package com.selvolio.chainup.otc

import android.text.InputFilter
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DecimalDigitsInputFilterTest {

    /** Types the keys one by one into a field filtered as the trade screen filters its price. */
    private fun type(digits: Int, keys: String): String {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(digits))
        // Each key goes in at the cursor, so a refused key leaves the text unchanged and the next
        // key is tried on that text. In "1..5" only the second point is dropped, which gives
        // "1.5".
        keys.forEach { field.text.insert(field.selectionEnd, it.toString()) }
        return field.text.toString()
    }

    @Test
    fun decimalsBeyondThePrecisionAreNotTaken() {
        assertEquals("12.34", type(2, "12.345"))
        assertEquals("0.00012345", type(8, "0.000123456"))
        assertEquals("1.5", type(2, "1..5"))
    }

    @Test
    fun wholeUnitsTakeNoPointAndALeadingPointGetsAZero() {
        assertEquals("125", type(0, "12.5"))
        assertEquals("0.5", type(4, ".5"))
    }
}
