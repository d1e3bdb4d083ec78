package com.im.df.api.capabilities;

/**
 * The capability of a field that holds text values.
 */
public interface DFFieldTextCapability extends DFFieldDataTypeCapability {
}
