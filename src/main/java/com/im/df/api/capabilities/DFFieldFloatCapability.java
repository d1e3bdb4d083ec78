package com.im.df.api.capabilities;

/**
 * The capability of a field that holds float values.
 */
public interface DFFieldFloatCapability extends DFFieldDataTypeCapability {
}
