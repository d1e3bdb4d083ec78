package com.im.df.api.ddl;

import org.openide.util.Lookup;

/**
 * A data field of an entity, handed in by the host. Its lookup holds its capabilities, such as
 * its data type.
 */
public interface DFField extends Lookup.Provider {

    String getName();

    DFEntity getEntity();

    /**
     * False once the field no longer stands in its entity.
     */
    boolean isValid();
}
