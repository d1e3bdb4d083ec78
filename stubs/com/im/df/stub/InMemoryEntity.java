/*
 * STAND-IN for the schema that the host application reads from a database: an entity whose
 * fields, each with a data type capability or none and valid or not, are kept in memory. The
 * example and the tests use it.
 */
package com.im.df.stub;

import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItems;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class InMemoryEntity implements DFEntity {

    private final String name;
    private final List<DFField> fields = new ArrayList<>();

    public InMemoryEntity(String name) {
        this.name = name;
    }

    /**
     * @param dataType the field's data type capability, or null for a field of no known type
     */
    public DFField addField(String name, DFFieldDataTypeCapability dataType, boolean valid) {
        DFField field = new Field(name, this, dataType == null ? Lookup.EMPTY : Lookups.singleton(dataType), valid);
        fields.add(field);
        return field;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DFItems<DFField> getFields() {
        return () -> List.copyOf(fields);
    }

    private static final class Field implements DFField {

        private final String name;
        private final DFEntity entity;
        private final Lookup lookup;
        private final boolean valid;

        Field(String name, DFEntity entity, Lookup lookup, boolean valid) {
            this.name = name;
            this.entity = entity;
            this.lookup = lookup;
            this.valid = valid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public DFEntity getEntity() {
            return entity;
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public Lookup getLookup() {
            return lookup;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
