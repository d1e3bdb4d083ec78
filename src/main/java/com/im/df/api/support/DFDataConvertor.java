package com.im.df.api.support;

import com.im.df.api.ddl.DFField;

import java.util.function.Function;

/**
 * Converts values, typed text among them, to the values of one data type.
 */
public final class DFDataConvertor {

    /**
     * Gives the converted value, or null when the value is not accepted.
     */
    private final Function<Object, Object> conversion;

    public DFDataConvertor(Function<Object, Object> conversion) {
        this.conversion = conversion;
    }

    /**
     * @param field the field that the value is for; null when it is for no particular field
     */
    public boolean checkDataAcceptance(Object value, DFField field) {
        return value != null && conversion.apply(value) != null;
    }

    /**
     * @throws IllegalArgumentException when the value is not accepted
     */
    public Object convert(Object value, DFField field) {
        Object converted = value == null ? null : conversion.apply(value);
        if (converted == null) {
            throw new IllegalArgumentException("Value not accepted: " + value);
        }
        return converted;
    }
}
