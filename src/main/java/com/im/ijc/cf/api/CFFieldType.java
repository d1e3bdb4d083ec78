package com.im.ijc.cf.api;

import com.im.ijc.cf.spi.CFDataConvertorFactory;

import org.openide.util.Lookup;

/**
 * The data types of the fields that conditional formatting supports.
 */
public enum CFFieldType {
    INTEGER, FLOAT, TEXT, DATE;

    /**
     * Returns a convertor for values of this type, made by the registered factory.
     */
    public CFDataConvertor getConvertor() {
        return Lookup.getDefault().lookup(CFDataConvertorFactory.class).newConvertor(this);
    }
}
