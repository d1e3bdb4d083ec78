package com.im.df.api.util;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.support.DFDataConvertor;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Map;

/**
 * Helpers of the data API. Values of the data types are Long for integers, Double for floating
 * numbers, String for text and LocalDate for dates, typed as yyyy-MM-dd.
 */
public final class DIFUtilities {

    private static final Map<Class<? extends DFFieldDataTypeCapability>, DFDataConvertor> CONVERTORS = Map.of(
            DFFieldIntegerCapability.class, new DFDataConvertor(DIFUtilities::toInteger),
            DFFieldFloatCapability.class, new DFDataConvertor(DIFUtilities::toFloat),
            DFFieldTextCapability.class, new DFDataConvertor(DataConvertorUtils::convertObjectToText),
            DFFieldDateCapability.class, new DFDataConvertor(DIFUtilities::toDate));

    private DIFUtilities() {
    }

    /**
     * Returns the field's capability of the given type, or null when the field lacks it.
     */
    public static <T> T findCapability(DFField field, Class<T> capabilityType) {
        return field.getLookup().lookup(capabilityType);
    }

    /**
     * Returns the convertor for the values of the data type, or null for an unknown type.
     */
    public static DFDataConvertor findConvertorFor(Class<? extends DFFieldDataTypeCapability> dataType) {
        return CONVERTORS.get(dataType);
    }

    private static Object toInteger(Object value) {
        if (value instanceof Long || value instanceof Integer) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? Long.valueOf((long) d) : null;
        }
        try {
            return value instanceof String ? Long.valueOf(((String) value).trim()) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static Object toFloat(Object value) {
        try {
            double d = value instanceof Number ? ((Number) value).doubleValue()
                    : value instanceof String ? Double.parseDouble((String) value) : Double.NaN;
            return Double.isFinite(d) ? Double.valueOf(d) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static Object toDate(Object value) {
        try {
            return value instanceof LocalDate ? value
                    : value instanceof String ? LocalDate.parse(((String) value).trim()) : null;
        } catch (DateTimeParseException ex) {
            return null;
        }
    }
}
