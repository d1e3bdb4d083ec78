/*
 * Defines the operators that expression rows offer, each with the number of values it takes and
 * the field types it applies to, and indexes them by field type once when the enum is loaded. The
 * editor uses the display names, the per-type lists and the type check to build rows, and
 * areParamsValid to check a row's converted values together.
 */
package com.im.ijc.cf.api;

import static com.im.ijc.cf.api.CFFieldType.DATE;
import static com.im.ijc.cf.api.CFFieldType.FLOAT;
import static com.im.ijc.cf.api.CFFieldType.INTEGER;
import static com.im.ijc.cf.api.CFFieldType.TEXT;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;
import com.google.common.collect.ImmutableListMultimap;

import java.util.List;

import org.openide.util.NbBundle;

/**
 * The operators of expressions, each taking a fixed number of values of the field's type.
 */
public enum CFOperator {
    EQUAL(1, INTEGER, FLOAT, TEXT, DATE),
    NOT_EQUAL(1, INTEGER, FLOAT, TEXT, DATE),
    LESS_THAN(1, INTEGER, FLOAT, DATE),
    GREATER_THAN(1, INTEGER, FLOAT, DATE),
    /**
     * Takes a lower and an upper bound; areParamsValid checks their order.
     */
    BETWEEN(2, INTEGER, FLOAT, DATE),
    CONTAINS(1, TEXT),
    STARTS_WITH(1, TEXT),
    /**
     * Takes no values, so its values array is empty and convertValues returns an empty array for
     * it.
     */
    IS_EMPTY(0, INTEGER, FLOAT, TEXT, DATE);

    /**
     * Gives a type's operators in declaration order because the builder keeps insertion order per
     * key, so TEXT gives EQUAL, NOT_EQUAL, CONTAINS, STARTS_WITH, IS_EMPTY.
     */
    private static final ImmutableListMultimap<CFFieldType, CFOperator> SUPPORTED_TYPES;
    static {
        ImmutableListMultimap.Builder<CFFieldType, CFOperator> builder = ImmutableListMultimap.builder();
        // The static block runs after every constant is built, so values() and each fieldTypes
        // list are complete here.
        for (CFOperator operator : values()) {
            for (CFFieldType fieldType : operator.fieldTypes) {
                builder.put(fieldType, operator);
            }
        }
        SUPPORTED_TYPES = builder.build();
    }

    private final int numberOfParams;
    private final List<CFFieldType> fieldTypes;

    CFOperator(int numberOfParams, CFFieldType... fieldTypes) {
        this.numberOfParams = numberOfParams;
        this.fieldTypes = List.of(fieldTypes);
    }

    public String getDisplayName() {
        // The bundle key is "OP_" plus the constant name, so BETWEEN reads "OP_BETWEEN".
        return NbBundle.getMessage(CFOperator.class, "OP_" + name());
    }

    public int getNumberOfParams() {
        return numberOfParams;
    }

    public boolean isFieldTypeSupported(CFFieldType fieldType) {
        return fieldTypes.contains(fieldType);
    }

    /**
     * Checks the converted values together; returns null when they are valid, else a message.
     */
    @SuppressWarnings("unchecked")
    public String areParamsValid(List<Object> params) {
        // Relies on the values being Comparable with each other, as one convertor's output is; for
        // 1000.5 and 100.0 compareTo is positive and the message is returned, while equal bounds
        // pass.
        if (this == BETWEEN && ((Comparable<Object>) params.get(0)).compareTo(params.get(1)) > 0) {
            return NbBundle.getMessage(CFOperator.class, "MSG_LowerBoundAboveUpper",
                    DataConvertorUtils.convertObjectToText(params.get(0)), DataConvertorUtils.convertObjectToText(params.get(1)));
        }
        return null;
    }

    /**
     * The operators of each field type, in declaration order.
     */
    public static ImmutableListMultimap<CFFieldType, CFOperator> getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    public static List<CFOperator> getSupportedOperators(CFFieldType fieldType) {
        // Each of the four types has at least IS_EMPTY, so none of them gives an empty list.
        return SUPPORTED_TYPES.get(fieldType);
    }
}
