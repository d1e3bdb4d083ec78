/*
 * Adapts a DIF data convertor to the CF convertor interface. The CF field type is mapped to a
 * capability class, the matching DF convertor is looked up once per factory call, and the returned
 * object forwards each acceptance check and conversion to that convertor.
 */
package com.im.ijc.cf.difbridge.impl;

import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.support.DFDataConvertor;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.difbridge.api.CFFieldTypes;
import com.im.ijc.cf.spi.CFDataConvertorFactory;

public class CFDataConvertorFactoryImpl implements CFDataConvertorFactory {

    @Override
    public CFDataConvertor newConvertor(final CFFieldType fieldType) {
        final Class<? extends DFFieldDataTypeCapability> cap = CFFieldTypes.getCapabilityType(fieldType);
        final DFDataConvertor convertor = DIFUtilities.findConvertorFor(cap);

        // Each returned instance captures the convertor found above, so later calls repeat no
        // lookup.
        return new CFDataConvertor() {
            @Override
            public boolean checkDataAcceptance(Object value) {
                return convertor.checkDataAcceptance(value, null);
            }

            @Override
            public Object convert(Object value) {
                return convertor.convert(value, null);
            }
        };
    }
}
