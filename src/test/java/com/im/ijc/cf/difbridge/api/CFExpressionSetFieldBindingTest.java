/*
 * Checks the rules for tying an expression set to a field: the field must have the set's type,
 * changeField returns a new binding and leaves the old one bound as before, and fields that cannot
 * be typed or that have another type are refused. The last test pins how field capabilities map to
 * the four field types, which is the mapping these rules rely on. The fields come from the shared
 * in-memory entity of GuiTestSupport.Fields.
 */
package com.im.ijc.cf.difbridge.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.difbridge.api.ui.GuiTestSupport;

import org.junit.jupiter.api.Test;

/**
 * Binding an expression set to fields of the in-memory entity.
 */
class CFExpressionSetFieldBindingTest {

    private final GuiTestSupport.Fields fields = new GuiTestSupport.Fields();
    private final CFExpressionSet floatSet;

    CFExpressionSetFieldBindingTest() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet binSet = classifier.addBinSet("Set");
        // A FLOAT set, so of the shared fields only float ones such as MW and LogP may be bound to
        // it.
        floatSet = classifier.createExpressionSetFor(binSet, "Floats", CFFieldType.FLOAT, null);
    }

    @Test
    void bindsAFieldOfTheSetsTypeAndMovesToAnother() {
        CFExpressionSetFieldBinding binding = CFExpressionSetFieldBinding.create(floatSet, fields.mw);
        // The display name joins the set name and the field name with " on ".
        assertEquals("Floats on MW", binding.getDisplayName());

        CFExpressionSetFieldBinding moved = binding.changeField(fields.logP);
        assertEquals(fields.logP, moved.getField());
        assertEquals(fields.mw, binding.getField());
        // A binding made afresh for the same set and field equals the moved one, so equality goes
        // by set and field.
        assertEquals(CFExpressionSetFieldBinding.create(floatSet, fields.logP), moved);
    }

    @Test
    void refusesInvalidUnsupportedAndMismatchedFields() {
        // Made with the last argument false; the binding refuses it even though its capability is
        // a float one.
        DFField invalid = fields.entity.addField("Dropped", new DFFieldFloatCapability() { }, false);
        assertThrows(IllegalArgumentException.class, () -> CFExpressionSetFieldBinding.create(floatSet, invalid));
        // The structure field has no field type (see the last test), and create fails with a
        // NullPointerException instead of an IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> CFExpressionSetFieldBinding.create(floatSet, fields.structure));
        // Atoms is an INTEGER field, so it does not match the FLOAT set.
        assertThrows(IllegalArgumentException.class, () -> CFExpressionSetFieldBinding.create(floatSet, fields.atoms));
        CFExpressionSetFieldBinding binding = CFExpressionSetFieldBinding.create(floatSet, fields.mw);
        // changeField applies the same type rule: Registered is a DATE field.
        assertThrows(IllegalArgumentException.class, () -> binding.changeField(fields.registered));
    }

    @Test
    void fieldTypesFollowTheCapabilities() {
        assertEquals(CFFieldType.INTEGER, CFFieldTypes.findTypeFor(fields.atoms));
        assertEquals(CFFieldType.FLOAT, CFFieldTypes.findTypeFor(fields.mw));
        assertEquals(CFFieldType.TEXT, CFFieldTypes.findTypeFor(fields.name));
        assertEquals(CFFieldType.DATE, CFFieldTypes.findTypeFor(fields.registered));
        assertNull(CFFieldTypes.findTypeFor(fields.structure));
    }
}
