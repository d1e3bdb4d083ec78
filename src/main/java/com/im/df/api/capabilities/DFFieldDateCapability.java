package com.im.df.api.capabilities;

/**
 * The capability of a field that holds date values.
 */
public interface DFFieldDateCapability extends DFFieldDataTypeCapability {
}
