package com.im.ijc.cf.difbridge.api.ui;

import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.stub.InMemoryEntity;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Runs test steps on the event thread and reaches the editors' components as a user would.
 */
public final class GuiTestSupport {

    public interface Step {
        void run() throws Exception;
    }

    /**
     * The fields of an in-memory entity: two of floating numbers, one of each other type, and
     * one of no supported type.
     */
    public static final class Fields {
        public final InMemoryEntity entity = new InMemoryEntity("Compounds");
        public final DFField mw = entity.addField("MW", new DFFieldFloatCapability() { }, true);
        public final DFField logP = entity.addField("LogP", new DFFieldFloatCapability() { }, true);
        public final DFField atoms = entity.addField("Atoms", new DFFieldIntegerCapability() { }, true);
        public final DFField name = entity.addField("Name", new DFFieldTextCapability() { }, true);
        public final DFField registered = entity.addField("Registered", new DFFieldDateCapability() { }, true);
        public final DFField structure = entity.addField("Structure", null, true);
    }

    private GuiTestSupport() {
    }

    /**
     * Runs the step on the event thread, then lets what it posted to the event queue run too.
     */
    public static void onEdt(Step step) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        SwingUtilities.invokeAndWait(() -> { });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String fieldName) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * Selects the first item that matches, as a user picking it would.
     */
    public static void select(JComboBox<?> combo, Predicate<Object> item) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (item.test(combo.getItemAt(i))) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError("No such item");
    }

    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
