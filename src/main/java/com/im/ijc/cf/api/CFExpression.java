package com.im.ijc.cf.api;

/**
 * One rule of an expression set: the values that the operator accepts go to the bin.
 */
public final class CFExpression {

    private final CFOperator operator;
    private final Object[] values;
    private final CFBin bin;

    CFExpression(CFOperator operator, Object[] values, CFBin bin) {
        this.operator = operator;
        this.values = values;
        this.bin = bin;
    }

    public CFOperator getOperator() {
        return operator;
    }

    public Object[] getValues() {
        return values;
    }

    public CFBin getBin() {
        return bin;
    }
}
