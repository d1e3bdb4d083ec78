/*
 * Holds one immutable pairing of an expression set with a data field, checking on creation that
 * the field is valid and that its detected field type equals the expression set's field type. Type
 * detection is delegated to CFFieldTypes.findTypeFor, so a field with none of the supported
 * capabilities is rejected. Instances are built only through create, and changeField reuses it, so
 * every instance passes the same checks; equality and hashing use both parts.
 */
package com.im.ijc.cf.difbridge.api;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;

import org.openide.util.NbBundle;

/**
 * Class encapsulating the association between field and expression set.
 * Provides fluent API.
 *
 */
public final class CFExpressionSetFieldBinding {
    private final CFExpressionSet expressionSet;
    private final DFField field;

    /**
     * Checks run in order: null arguments, field validity, a supported type, then a type match;
     * any failure throws before the instance is usable.
     */
    private CFExpressionSetFieldBinding(CFExpressionSet expressionSet, DFField field) {
        this.expressionSet = Preconditions.checkNotNull(expressionSet, "ExpressionSet cannot be null");
        this.field = Preconditions.checkNotNull(field, "Field cannot be null");
        
        Preconditions.checkArgument(field.isValid(), "Field must be valid");
        
        // Null here means the field has none of the four capabilities probed in CFFieldTypes.
        CFFieldType fieldType = CFFieldTypes.findTypeFor(field);
        Preconditions.checkNotNull(fieldType, "Field is not supported type: " + fieldType);
        if (fieldType != expressionSet.getFieldType()) {
            throw new IllegalArgumentException("Field type (" + fieldType + ") doesn't match with expression set's field type (" + expressionSet.getFieldType());
        }
    }

    public static CFExpressionSetFieldBinding create(CFExpressionSet expressionSet, DFField field) {
        return new CFExpressionSetFieldBinding(expressionSet, field);
    }

    /**
     * Returns a new instance that references the same ExpressionSet, just pointed at
     * a new Field object
     */
    public CFExpressionSetFieldBinding changeField(DFField newField) {
        // Goes through create, so the new field is validated again and must have the same field
        // type as the kept expression set, otherwise IllegalArgumentException is thrown.
        return create(expressionSet, newField);
    }

    public CFExpressionSet getExpressionSet() {
        return expressionSet;
    }

    public DFField getField() {
        return field;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CFExpressionSetFieldBinding other = (CFExpressionSetFieldBinding) obj;
        // Both fields are non-null after construction, so this is a plain two-part value
        // comparison.
        return Objects.equal(this.expressionSet, other.getExpressionSet())
                && Objects.equal(this.field, other.getField());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(expressionSet, field);
    }

    public String getDisplayName() {
        // The bundle message gets two arguments: the expression set's display name and the field
        // name.
        return NbBundle.getMessage(CFExpressionSetFieldBinding.class, "NAME_ExprSetFieldBinding",
                expressionSet.getDisplayName(), field.getName()); //NOI18N
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("expressionSet", expressionSet)
                .add("field", field)
                .toString();
    }
}
