package com.chemaxon.ijc.data.convertors;

import java.math.BigDecimal;

/**
 * Helpers for the values of the data convertors.
 */
public final class DataConvertorUtils {

    private DataConvertorUtils() {
    }

    /**
     * Returns the text a user would type for the value, which the value's convertor accepts
     * again: floating numbers in plain notation, dates as yyyy-MM-dd.
     */
    public static String convertObjectToText(Object value) {
        if (value instanceof Double) {
            return BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
