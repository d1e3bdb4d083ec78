package com.im.df.api.capabilities;

/**
 * The capability of a field that holds integer values.
 */
public interface DFFieldIntegerCapability extends DFFieldDataTypeCapability {
}
