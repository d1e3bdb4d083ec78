/*
 * Drives the bin set editor through its private components, fetched by name through
 * GuiTestSupport.get, and always on the event dispatch thread. Dialogs the editor opens are
 * answered in order by the answers queued in TestDialogDisplayer, and after each test every queued
 * answer must have been used. Each test gets a new set with two bins; the edits land on the first
 * bin, which the tests expect to be selected once the set is given to the panel.
 */
package com.im.ijc.cf.difbridge.api.ui;

import static com.im.ijc.cf.difbridge.api.ui.GuiTestSupport.get;
import static com.im.ijc.cf.difbridge.api.ui.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openide.NotifyDescriptor;

/**
 * Editing a bin set through the bin set editor's own fields and buttons.
 */
class BinSetPanelTest {

    /**
     * JUnit makes a new instance for each test, so each test starts from a new classifier and set.
     */
    private final CFBinSet binSet = CFClassifier.createNewClassifier().addBinSet("Set");
    /**
     * Only a background is set, so the tests can see that changing or clearing one part leaves the
     * others.
     */
    private final CFBin first = binSet.addBin("First", CFFormatter.create(null, Color.YELLOW, null));
    private final CFBin second = binSet.addBin("Second", CFFormatter.DEFAULT);
    private final JButton approveButton = new JButton("OK");
    private BinSetPanel panel;

    @BeforeEach
    void setUp() throws Exception {
        // Drops answers and dialogs left by an earlier test.
        TestDialogDisplayer.reset();
        onEdt(() -> {
            panel = new BinSetPanel();
            // Here the approve buttons are given before the bin set; the reopened panel at the end
            // gives them in the other order.
            panel.setApproveButtons(new JButton[]{approveButton});
            panel.setBinSet(binSet);
        });
    }

    @AfterEach
    void allDialogsAnswered() {
        assertTrue(TestDialogDisplayer.allAnswered(), "a dialog that the test expected was not shown");
    }

    private void click(String button) throws Exception {
        // doClick runs the button's listeners at once on this thread, so the effects can be
        // asserted right after.
        onEdt(() -> ((JButton) get(panel, button)).doClick());
    }

    private void type(String textField, String text) throws Exception {
        onEdt(() -> ((JTextField) get(panel, textField)).setText(text));
    }

    private String error() throws ReflectiveOperationException {
        return ((JLabel) get(panel, "errorLabel")).getText();
    }

    @Test
    void coloursAndFontAreChangedInTheirEditorsAndCleared() throws Exception {
        // The answer is queued before the click that opens the colour chooser; the chooser is the
        // dialog's message, set to blue and confirmed.
        TestDialogDisplayer.answer(d -> {
            ((JColorChooser) d.getMessage()).setColor(Color.BLUE);
            return NotifyDescriptor.OK_OPTION;
        });
        click("fgChangeButton");
        assertEquals(Color.BLUE, first.getFormatter().getForeground());
        // Changing the foreground keeps the background.
        assertEquals(Color.YELLOW, first.getFormatter().getBackground());

        TestDialogDisplayer.answer(d -> {
            JPanel editor = (JPanel) d.getMessage();
            List<JComboBox> combos = GuiTestSupport.find(editor, JComboBox.class);
            combos.get(0).setSelectedItem(Font.SERIF);
            // Index Font.BOLD is 1, so the test relies on the style combo listing bold second,
            // right after the entry with index 0.
            combos.get(1).setSelectedIndex(Font.BOLD);
            GuiTestSupport.find(editor, JSpinner.class).get(0).setValue(16);
            return NotifyDescriptor.OK_OPTION;
        });
        click("fontChangeButton");
        assertEquals(new Font(Font.SERIF, Font.BOLD, 16), first.getFormatter().getFont());

        TestDialogDisplayer.answer(d -> {
            JColorChooser chooser = (JColorChooser) d.getMessage();
            // The chooser opens on the bin's current background; cancelling after a change keeps
            // yellow.
            assertEquals(Color.YELLOW, chooser.getColor());
            chooser.setColor(Color.RED);
            return NotifyDescriptor.CANCEL_OPTION;
        });
        click("bgChangeButton");
        assertEquals(Color.YELLOW, first.getFormatter().getBackground());

        // Each clear button nulls only its own part of the formatter.
        click("fgClearButton");
        assertNull(first.getFormatter().getForeground());
        assertEquals(Color.YELLOW, first.getFormatter().getBackground());
        click("fontClearButton");
        assertNull(first.getFormatter().getFont());
        click("bgClearButton");
        assertNull(first.getFormatter().getBackground());
    }

    @Test
    void emptyNamesBlockApprovalAndTheLastBinCannotBeRemoved() throws Exception {
        // An empty set name disables approval, shows the error and is not written to the set,
        // which keeps "Set".
        type("binSetNameTF", "");
        assertFalse(approveButton.isEnabled());
        assertEquals("The bin set name cannot be empty.", error());
        assertEquals("Set", binSet.getDisplayName());

        // A non-empty name is written to the set at once and enables approval again.
        type("binSetNameTF", "Renamed");
        assertTrue(approveButton.isEnabled());
        assertEquals("Renamed", binSet.getDisplayName());

        // Removing the first bin leaves only the second, and the remove button is disabled because
        // a set must keep at least one bin.
        click("removeBin");
        assertEquals(List.of(second), binSet.getBins());
        assertFalse(((JButton) get(panel, "removeBin")).isEnabled());

        // A name of one space counts as empty but is still stored on the bin, as the name list
        // below shows.
        type("binNameTF", " ");
        assertFalse(approveButton.isEnabled());
        assertEquals("The bin name cannot be empty.", error());

        // The added bin becomes the one being edited, so the name typed next goes to it.
        click("addBin");
        type("binNameTF", "Third");
        assertEquals(List.of(" ", "Third"), binSet.getBins().stream().map(CFBin::getDisplayName).toList());
        // Approval checks every bin of the set, not only the bin being edited, so the stored blank
        // name of the other bin still blocks.
        assertFalse(approveButton.isEnabled(), "a blank name stored on another bin still blocks");

        // A new panel on the same set, given its approve button after the set, must disable it
        // from the start as well.
        JButton reopenedApprove = new JButton("OK");
        onEdt(() -> {
            BinSetPanel reopened = new BinSetPanel();
            reopened.setBinSet(binSet);
            reopened.setApproveButtons(new JButton[]{reopenedApprove});
        });
        assertFalse(reopenedApprove.isEnabled(), "a blank name blocks from the start");
    }
}
