package com.im.ijc.cf.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the values of a field of one type to the bins of a bin set through ordered expressions;
 * values that no expression takes go to the default bin. Changes are reported by the classifier.
 */
public final class CFExpressionSet {

    private final CFClassifier classifier;
    private final CFBinSet binSet;
    private final List<CFExpression> expressions = new ArrayList<>();
    private String displayName;
    private CFFieldType fieldType;
    private CFBin defaultBin;

    CFExpressionSet(CFClassifier classifier, CFBinSet binSet, String displayName, CFFieldType fieldType,
            CFBin defaultBin) {
        this.classifier = classifier;
        this.binSet = binSet;
        this.displayName = displayName;
        this.fieldType = fieldType;
        this.defaultBin = defaultBin;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        classifier.fireChange();
    }

    public CFBinSet getBinSet() {
        return binSet;
    }

    public CFFieldType getFieldType() {
        return fieldType;
    }

    /**
     * Converts the values of the expressions to the new type; an expression whose operator does
     * not support the type, or whose values do not convert, is dropped.
     */
    public void setFieldType(CFFieldType fieldType) {
        CFDataConvertor convertor = fieldType.getConvertor();
        List<CFExpression> kept = new ArrayList<>();
        for (CFExpression expr : expressions) {
            Object[] values = convertValues(convertor, expr.getValues());
            if (expr.getOperator().isFieldTypeSupported(fieldType) && values != null) {
                kept.add(new CFExpression(expr.getOperator(), values, expr.getBin()));
            }
        }
        this.fieldType = fieldType;
        expressions.clear();
        expressions.addAll(kept);
        classifier.fireChange();
    }

    public CFBin getDefaultBin() {
        return defaultBin;
    }

    public void setDefaultBin(CFBin defaultBin) {
        this.defaultBin = defaultBin;
        classifier.fireChange();
    }

    public List<CFExpression> getExpressions() {
        return List.copyOf(expressions);
    }

    public void addExpression(CFOperator operator, Object[] values, CFBin bin) {
        expressions.add(new CFExpression(operator, values, bin));
        classifier.fireChange();
    }

    void forgetBin(CFBin bin) {
        expressions.removeIf(expr -> expr.getBin() == bin);
        if (defaultBin == bin) {
            defaultBin = null;
        }
    }

    public void removeAllExpressions() {
        expressions.clear();
        classifier.fireChange();
    }

    /**
     * Returns the converted values, or null when the convertor does not accept one of them.
     */
    public static Object[] convertValues(CFDataConvertor convertor, Object[] values) {
        Object[] converted = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            if (!convertor.checkDataAcceptance(values[i])) {
                return null;
            }
            converted[i] = convertor.convert(values[i]);
        }
        return converted;
    }
}
