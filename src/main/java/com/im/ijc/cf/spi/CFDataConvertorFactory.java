package com.im.ijc.cf.spi;

import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFFieldType;

/**
 * Makes the value convertors of the field types. Found through the default lookup, so one
 * implementation is registered as a service.
 */
public interface CFDataConvertorFactory {

    CFDataConvertor newConvertor(CFFieldType fieldType);
}
