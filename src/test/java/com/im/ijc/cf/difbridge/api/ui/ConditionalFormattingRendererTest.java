/*
 * Checks the text, colours and icons that the list renderers give each kind of value in the
 * editors' combos and lists. A bin is drawn in its formatter colours, mixed with the selection
 * colour when selected; bin sets and expression sets are bold HTML unless the renderer is made in
 * plain mode; template holders read as a prompt; operators and field types show their display
 * names. Plain strings, used as placeholder items, get no icon, and the data field renderer is
 * checked for the same on fields.
 */
package com.im.ijc.cf.difbridge.api.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.chemaxon.df.ui.util.DFObjectListCellRenderer;
import com.im.commons.ui.UIUtilities;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.api.CFOperator;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.junit.jupiter.api.Test;

/**
 * What the list renderers show for each kind of value.
 */
class ConditionalFormattingRendererTest {

    /**
     * The list supplies the selection colours that the renderer mixes with.
     */
    private final JList<Object> list = new JList<>();

    private JLabel render(ListCellRenderer<Object> renderer, Object value, boolean selected) {
        // Renders as row 0 without focus, so only the selected flag changes the look.
        return (JLabel) renderer.getListCellRendererComponent(list, value, 0, selected, false);
    }

    @Test
    void conditionalFormattingObjects() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet binSet = classifier.addBinSet("Lights");
        Color green = new Color(200, 255, 200);
        CFBin bin = binSet.addBin("Green", CFFormatter.create(Color.BLACK, green, null));
        CFExpressionSet es = classifier.createExpressionSetFor(binSet, "Lights for MW", CFFieldType.FLOAT, bin);
        ConditionalFormattingRenderer renderer = new ConditionalFormattingRenderer();

        JLabel label = render(renderer, bin, false);
        assertEquals("Green", label.getText());
        assertEquals(green, label.getBackground());
        assertEquals(Color.BLACK, label.getForeground());
        // A selected bin keeps a trace of its own colour: its background is the bin green mixed
        // with the list's selection background at 0.25.
        assertEquals(UIUtilities.mixColors(green, list.getSelectionBackground(), 0.25f),
                render(renderer, bin, true).getBackground());

        assertEquals("<html><b>Lights</b></html>", render(renderer, binSet, false).getText());
        // With true the renderer gives the bin set name as plain text.
        assertEquals("Lights", render(new ConditionalFormattingRenderer(true), binSet, false).getText());
        assertEquals("<html><b>Lights for MW</b></html>", render(renderer, es, false).getText());
        assertEquals("Create new bin set from template \"Lights\"",
                render(renderer, new BinSetTemplateHolder(binSet), false).getText());
        // Operator text comes from the operator's display name.
        assertEquals("between", render(renderer, CFOperator.BETWEEN, false).getText());

        label = render(renderer, CFFieldType.DATE, false);
        assertEquals("Date", label.getText());
        assertNotNull(label.getIcon());
        // Placeholder strings such as this one get no icon, unlike field types.
        assertNull(render(renderer, "Create new bin set...", false).getIcon());
    }

    @Test
    void dataFields() {
        GuiTestSupport.Fields fields = new GuiTestSupport.Fields();
        DFObjectListCellRenderer renderer = new DFObjectListCellRenderer();

        // A data field shows its name and an icon; a string shows as it is, without an icon.
        JLabel label = render(renderer, fields.structure, false);
        assertEquals("Structure", label.getText());
        assertNotNull(label.getIcon());
        label = render(renderer, "Field of another type...", false);
        assertEquals("Field of another type...", label.getText());
        assertNull(label.getIcon());
    }
}
