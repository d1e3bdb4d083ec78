package com.im.df.api.ddl;

/**
 * A data entity, handed in by the host: a named set of fields.
 */
public interface DFEntity {

    String getName();

    DFItems<DFField> getFields();
}
