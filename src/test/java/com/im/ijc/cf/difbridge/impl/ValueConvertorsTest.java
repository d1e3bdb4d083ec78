/*
 * Checks, through CFFieldType.getConvertor, which inputs each field type's convertor accepts and
 * what it turns them into. It also checks that the text DataConvertorUtils shows for a value
 * converts back to an equal value.
 */
package com.im.ijc.cf.difbridge.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;
import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFFieldType;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The value convertors of the field types, reached as the editors reach them.
 */
class ValueConvertorsTest {

    /**
     * Acceptance is asserted before conversion, and each value's text labels a failure so the
     * failing vararg can be told apart.
     */
    private static void assertConverts(CFFieldType type, Object expected, Object... values) {
        CFDataConvertor convertor = type.getConvertor();
        for (Object value : values) {
            assertTrue(convertor.checkDataAcceptance(value), String.valueOf(value));
            assertEquals(expected, convertor.convert(value), String.valueOf(value));
        }
    }

    private static void assertRejects(CFFieldType type, Object... values) {
        CFDataConvertor convertor = type.getConvertor();
        for (Object value : values) {
            assertFalse(convertor.checkDataAcceptance(value), String.valueOf(value));
        }
    }

    @Test
    void integers() {
        // Every whole number becomes the Long 12: strings are trimmed first, and the double 12.0
        // passes because it has no fraction.
        assertConverts(CFFieldType.INTEGER, 12L, "12", " 12 ", 12, 12L, 12.0);
        // The twenty-digit string and 1e30 both lie beyond the long range, so they are rejected.
        assertRejects(CFFieldType.INTEGER, "1.5", "12a", "", "99999999999999999999", 1.5, 1e30, Double.NaN, null,
                LocalDate.of(2024, 1, 1));
        // Conversion of a rejected string throws instead of returning a value.
        assertThrows(IllegalArgumentException.class, () -> CFFieldType.INTEGER.getConvertor().convert("1.5"));
    }

    @Test
    void floatingNumbers() {
        assertConverts(CFFieldType.FLOAT, 12.0, "12", "12.0", " 1.2e1 ", 12, 12L);
        // The float 1.5f widens exactly to the double 1.5, so the two are equal.
        assertConverts(CFFieldType.FLOAT, 1.5, "1.5", 1.5f);
        assertRejects(CFFieldType.FLOAT, "x", "", "NaN", "Infinity", Double.POSITIVE_INFINITY, null, "2024-01-01");
    }

    @Test
    void text() {
        assertConverts(CFFieldType.TEXT, "abc", "abc");
        assertConverts(CFFieldType.TEXT, "12", 12L);
        assertConverts(CFFieldType.TEXT, "2024-02-29", LocalDate.of(2024, 2, 29));
        assertRejects(CFFieldType.TEXT, (Object) null);
    }

    @Test
    void dates() {
        assertConverts(CFFieldType.DATE, LocalDate.of(2024, 2, 29), "2024-02-29", " 2024-02-29", LocalDate.of(2024, 2, 29));
        // An impossible day, a leap day in the non-leap 2023, dotted order, an unpadded month and
        // a bare number are all refused.
        assertRejects(CFFieldType.DATE, "2024-02-30", "2023-02-29", "29.02.2024", "2024-2-29", "", 20240229L, null);
    }

    @Test
    void shownValuesAreAcceptedAgain() {
        Object[][] cases = {
            {CFFieldType.INTEGER, -12L}, {CFFieldType.FLOAT, 12.0}, {CFFieldType.FLOAT, 0.1},
            {CFFieldType.FLOAT, 1e20}, {CFFieldType.FLOAT, -2.5e-8}, {CFFieldType.TEXT, " a b "},
            {CFFieldType.DATE, LocalDate.of(1999, 12, 31)},
        };
        for (Object[] c : cases) {
            String shown = DataConvertorUtils.convertObjectToText(c[1]);
            CFDataConvertor convertor = ((CFFieldType) c[0]).getConvertor();
            assertEquals(c[1], convertor.convert(shown), Arrays.toString(c) + " shown as " + shown);
        }
        // 1e20 is shown as plain digits rather than in exponent form, and the FLOAT case above
        // shows that this text converts back to 1e20.
        assertEquals("100000000000000000000", DataConvertorUtils.convertObjectToText(1e20));
    }
}
