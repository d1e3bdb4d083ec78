/*
 * Maps each of the four supported field types (integer, float, text, date) to a generic column
 * type and to the data field capability class that identifies it. findTypeFor probes a field
 * against the capability table to pick its type, and the other two lookups read the tables
 * directly. Both tables are filled once in the static initializer and never changed afterwards.
 */
package com.im.ijc.cf.difbridge.api;

import com.im.commons.db.ddl.GenericColumnType;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFFieldType;

import java.util.EnumMap;

/**
 * Helper class providing access to all supported types of fields.
 */
public final class CFFieldTypes {
    
    /**
     * Used only to produce display names for field types.
     */
    private static final EnumMap<CFFieldType, GenericColumnType> GENERIC_TYPES;
    /**
     * Drives type detection: a field has a type when it exposes that type's capability.
     */
    private static final EnumMap<CFFieldType, Class<? extends DFFieldDataTypeCapability>> CAPABILITIES;
    static {
        GENERIC_TYPES = new EnumMap<>(CFFieldType.class);
        GENERIC_TYPES.put(CFFieldType.INTEGER, GenericColumnType.INTEGER);
        GENERIC_TYPES.put(CFFieldType.FLOAT, GenericColumnType.FLOAT);
        GENERIC_TYPES.put(CFFieldType.TEXT, GenericColumnType.TEXT);
        GENERIC_TYPES.put(CFFieldType.DATE, GenericColumnType.DATE);
        
        CAPABILITIES = new EnumMap<>(CFFieldType.class);
        CAPABILITIES.put(CFFieldType.INTEGER, DFFieldIntegerCapability.class);
        CAPABILITIES.put(CFFieldType.FLOAT, DFFieldFloatCapability.class);
        CAPABILITIES.put(CFFieldType.TEXT, DFFieldTextCapability.class);
        CAPABILITIES.put(CFFieldType.DATE, DFFieldDateCapability.class);
    }
    
    private CFFieldTypes() {
    }

    /**
     * EnumMap iterates keys in enum ordinal order, so when a field exposes several of these
     * capabilities the first type in that order wins; it returns null when none is found.
     */
    public static CFFieldType findTypeFor(DFField field) {
        for (CFFieldType type : CAPABILITIES.keySet()) {
            Class<? extends DFFieldDataTypeCapability> cap = CAPABILITIES.get(type);
            if (DIFUtilities.findCapability(field, cap) != null) {
                return type;
            }
        }
        return null;
    }
    
    public static Object getDisplayName(CFFieldType ft) {
        // A type with no entry makes get return null, and the call then throws
        // NullPointerException.
        return GENERIC_TYPES.get(ft).getDisplayName();
    }
    
    public static Class<? extends DFFieldDataTypeCapability> getCapabilityType(CFFieldType ft) {
        // Returns null for a type that has no entry in the table.
        return CAPABILITIES.get(ft);
    }
}
