package com.im.df.api.capabilities;

/**
 * The capability that tells a field's data type; each type has its own sub-interface.
 */
public interface DFFieldDataTypeCapability {
}
