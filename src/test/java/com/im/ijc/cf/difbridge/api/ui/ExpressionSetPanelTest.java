/*
 * Drives the expression set editor through its combos, rows and buttons, always on the event
 * dispatch thread, against a stub widget that records every binding the panel hands it; the last
 * one recorded is taken as what the widget shows, and null means nothing is bound. Dialogs are
 * answered in order by the answers queued in TestDialogDisplayer, and each test must use all it
 * queued. Most tests start from createFromTemplate, which binds a copy of the "Traffic lights"
 * template to MW, and then check what reaches the classifier, the expression set and the widget
 * after each action.
 */
package com.im.ijc.cf.difbridge.api.ui;

import static com.im.ijc.cf.difbridge.api.ui.GuiTestSupport.get;
import static com.im.ijc.cf.difbridge.api.ui.GuiTestSupport.onEdt;
import static com.im.ijc.cf.difbridge.api.ui.GuiTestSupport.select;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpression;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.api.CFOperator;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.cf.difbridge.api.templatemanager.CFTemplateManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;

/**
 * The jobs of the expression set editor, done through its own combos and buttons.
 */
class ExpressionSetPanelTest {

    /**
     * The error label shows this text after a valid edit here, so the tests use it as the mark
     * that no value is blocking.
     */
    private static final String LICENCE_NOTE = "No visualization licence: conditional formatting will not be shown.";

    private final GuiTestSupport.Fields fields = new GuiTestSupport.Fields();
    private final CFClassifier classifier = CFClassifier.createNewClassifier();
    private final List<CFExpressionSetFieldBinding> received = new ArrayList<>();
    private final JButton approveButton = new JButton("OK");
    private ExpressionSetPanel panel;

    @BeforeEach
    void setUp() throws Exception {
        TestDialogDisplayer.reset();
        // The stub shares the test's classifier with the panel and records every binding, null
        // included, since deleting or choosing a placeholder hands null to the widget.
        ConditionalFormattingWidget widget = new ConditionalFormattingWidget() {
            @Override
            public boolean isCFEnabled() {
                return true;
            }

            @Override
            public CFClassifier getClassifier() {
                return classifier;
            }

            @Override
            public CFExpressionSetFieldBinding getConditionalFormatting() {
                // Gives the last recorded binding, or null before the panel has handed any.
                return received.isEmpty() ? null : received.get(received.size() - 1);
            }

            @Override
            public void setConditionalFormatting(CFExpressionSetFieldBinding exprSetBinding) {
                received.add(exprSetBinding);
            }
        };
        onEdt(() -> panel = new ExpressionSetPanel(widget, approveButton));
    }

    @AfterEach
    void allDialogsAnswered() {
        assertTrue(TestDialogDisplayer.allAnswered(), "a dialog that the test expected was not shown");
    }

    private JComboBox<?> combo(String name) throws ReflectiveOperationException {
        return get(panel, name);
    }

    private List<ExpressionPanel> rows() throws ReflectiveOperationException {
        // Rows are the ExpressionPanel children of the inner expressions panel, in display order,
        // so index 0 is the top row.
        JPanel expressionsPanel = get(get(panel, "expressionsListPanel"), "expressionsPanel");
        return GuiTestSupport.find(expressionsPanel, ExpressionPanel.class);
    }

    /**
     * The operator is chosen first so the row has as many value fields as the operator takes, two
     * for BETWEEN; then only the given fields are filled.
     */
    private static void edit(ExpressionPanel row, CFOperator operator, String... values) throws Exception {
        JComboBox<?> operatorCombo = get(row, "operatorCombo");
        operatorCombo.setSelectedItem(operator);
        JTextField[] valueFields = get(row, "valueTFs");
        for (int i = 0; i < values.length; i++) {
            valueFields[i].setText(values[i]);
        }
    }

    private static void click(Object owner, String button) throws ReflectiveOperationException {
        JButton b = get(owner, button);
        b.doClick();
    }

    private String errorText() throws ReflectiveOperationException {
        JLabel errorLabel = get(panel, "errorLabel");
        return errorLabel.getText();
    }

    /**
     * The first option of each dialog here is the confirming one.
     */
    private static Object pressFirstOption(NotifyDescriptor descriptor) {
        return descriptor.getOptions()[0];
    }

    /**
     * The answer is queued before the placeholder item is chosen, because choosing it opens the
     * field selector dialog; the answer picks the field in its list and confirms.
     */
    private void chooseFieldOfAnotherType(DFField field) throws Exception {
        TestDialogDisplayer.answer(d -> {
            try {
                JList<DFField> list = get(d.getMessage(), "fieldsList");
                list.setSelectedValue(field, false);
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
            return pressFirstOption(d);
        });
        onEdt(() -> select(combo("fieldCombo"), "Field of another type..."::equals));
    }

    /**
     * Creates a bin set from the traffic lights template, confirmed with OK, on the MW field.
     */
    private CFExpressionSet createFromTemplate() throws Exception {
        // No binding is given, so the panel starts with nothing bound on MW.
        onEdt(() -> panel.setData(classifier, fields.mw, null));
        // Confirms the new bin set dialog that opens when the template item is chosen.
        TestDialogDisplayer.answer(ExpressionSetPanelTest::pressFirstOption);
        onEdt(() -> select(combo("binSetCombo"), item -> item instanceof BinSetTemplateHolder
                && ((BinSetTemplateHolder) item).getOriginal().getDisplayName().equals("Traffic lights")));
        // Choosing the template creates the bin set and an expression set for it and hands the new
        // binding to the widget.
        return received.get(received.size() - 1).getExpressionSet();
    }

    @Test
    void binSetFromTemplateThenItsExpressionSetReachTheWidget() throws Exception {
        CFExpressionSet es = createFromTemplate();

        CFBinSet binSet = classifier.getBinSets().get(0);
        // The template comes from the default manager; the classifier must hold a copy of it, not
        // the same object.
        CFBinSet template = CFTemplateManager.getDefault().getTemplates().getBinSets().get(0);
        assertNotSame(template, binSet);
        assertEquals(List.of("Green", "Yellow", "Red"), binSet.getBins().stream().map(CFBin::getDisplayName).toList());
        assertEquals(List.of(es), classifier.getExpressionsSets());
        assertSame(binSet, es.getBinSet());
        assertEquals("Traffic lights for MW", es.getDisplayName());
        assertEquals(CFFieldType.FLOAT, es.getFieldType());
        // The template's third bin, Red, becomes the default bin.
        assertSame(binSet.getBins().get(2), es.getDefaultBin());
        assertSame(fields.mw, received.get(received.size() - 1).getField());

        // the copy is edited, not the template
        binSet.removeBin(binSet.getBins().get(0));
        // The template still has three bins after a bin is removed from the copy.
        assertEquals(3, template.getBins().size());
    }

    @Test
    void cancelledNewBinSetIsRemoved() throws Exception {
        onEdt(() -> panel.setData(classifier, fields.mw, null));
        // Cancelling the new bin set dialog removes the set the panel created and puts the combo
        // back on its placeholder.
        TestDialogDisplayer.answer(d -> DialogDescriptor.CANCEL_OPTION);
        onEdt(() -> select(combo("binSetCombo"), "Create new bin set..."::equals));

        assertTrue(classifier.getBinSets().isEmpty());
        assertEquals("<choose a bin set>", combo("binSetCombo").getSelectedItem());
    }

    @Test
    void editedExpressionIsStoredInTheBoundSet() throws Exception {
        CFExpressionSet es = createFromTemplate();
        CFBin green = es.getBinSet().getBins().get(0);

        // Row 0 holds the first bin, Green.
        onEdt(() -> edit(rows().get(0), CFOperator.LESS_THAN, "300"));

        assertSame(es, received.get(received.size() - 1).getExpressionSet());
        CFExpression expr = es.getExpressions().get(0);
        assertEquals(CFOperator.LESS_THAN, expr.getOperator());
        // The FLOAT convertor turns "300" into 300.0, and a valid edit is stored in the bound set
        // at once.
        assertArrayEquals(new Object[]{300.0}, expr.getValues());
        assertSame(green, expr.getBin());
        assertTrue(approveButton.isEnabled());
        assertEquals(LICENCE_NOTE, errorText());
    }

    @Test
    void invalidValuesDisableTheApproveButtonAndKeepTheStoredExpressions() throws Exception {
        CFExpressionSet es = createFromTemplate();
        onEdt(() -> edit(rows().get(0), CFOperator.LESS_THAN, "300"));

        // Text that does not convert disables approval and names the value, while the stored
        // expression keeps its last valid values, 300.0.
        onEdt(() -> edit(rows().get(0), CFOperator.LESS_THAN, "abc"));
        assertFalse(approveButton.isEnabled());
        assertEquals("Invalid value: abc", errorText());
        assertArrayEquals(new Object[]{300.0}, es.getExpressions().get(0).getValues());

        // Both values convert, but BETWEEN's areParamsValid finds 1000.5 above 100.0, so the row
        // is refused with the bounds in the message.
        onEdt(() -> edit(rows().get(0), CFOperator.BETWEEN, "1000.5", "100"));
        assertFalse(approveButton.isEnabled());
        assertEquals("The lower bound 1000.5 is above the upper bound 100", errorText());

        // An empty value field is reported as empty, not as an invalid value.
        onEdt(() -> edit(rows().get(0), CFOperator.BETWEEN, "500", ""));
        assertEquals("The value cannot be empty.", errorText());

        // A valid range enables approval and is stored as 100.0 and 500.0.
        onEdt(() -> edit(rows().get(0), CFOperator.BETWEEN, "100", "500"));
        assertTrue(approveButton.isEnabled());
        assertArrayEquals(new Object[]{100.0, 500.0}, es.getExpressions().get(0).getValues());
    }

    @Test
    void addedRowTakesAnUnusedBinAndMovingItUpReordersTheSet() throws Exception {
        CFExpressionSet es = createFromTemplate();
        List<CFBin> bins = es.getBinSet().getBins();
        onEdt(() -> edit(rows().get(0), CFOperator.LESS_THAN, "300"));

        // The added row goes after row 0 and takes Yellow, the second bin: Green is used by row 0
        // and Red is the default, and no new bin is made.
        onEdt(() -> click(rows().get(0), "addButton"));
        assertEquals(2, rows().size());
        assertSame(bins.get(1), rows().get(1).getBin(), "neither the default bin nor a used one");
        assertEquals(3, es.getBinSet().getBins().size());

        onEdt(() -> edit(rows().get(1), CFOperator.GREATER_THAN, "900"));
        // Moving row 1 up reorders the expressions in the set, so GREATER_THAN comes first.
        onEdt(() -> click(rows().get(1), "upButton"));
        assertEquals(List.of(CFOperator.GREATER_THAN, CFOperator.LESS_THAN),
                es.getExpressions().stream().map(CFExpression::getOperator).toList());

        // Row 0 is now GREATER_THAN, so removing it leaves the LESS_THAN expression.
        onEdt(() -> click(rows().get(0), "removeButton"));
        assertEquals(List.of(CFOperator.LESS_THAN), es.getExpressions().stream().map(CFExpression::getOperator).toList());
    }

    @Test
    void deletingABinSetDeletesItsExpressionSets() throws Exception {
        createFromTemplate();
        // Confirms the delete dialog; it is the second dialog shown in this test, after the new
        // bin set dialog of createFromTemplate.
        TestDialogDisplayer.answer(ExpressionSetPanelTest::pressFirstOption);

        onEdt(() -> click(panel, "binSetDeleteButton"));

        assertEquals("Delete the bin set \"Traffic lights\"? Expression sets that use it, such as "
                + "\"Traffic lights for MW\", are deleted too.", TestDialogDisplayer.SHOWN.get(1).getMessage());
        assertTrue(classifier.getBinSets().isEmpty());
        assertTrue(classifier.getExpressionsSets().isEmpty());
        // With its bin set gone, the expression set is deleted too and the widget gets null.
        assertNull(received.get(received.size() - 1));
    }

    @Test
    void boundSetMovedToAFieldOfAnotherTypeIsCopiedWithTheValuesThatConvert() throws Exception {
        CFBinSet binSet = classifier.addBinSet("Sizes");
        CFBin small = binSet.addBin("Small", CFFormatter.DEFAULT);
        CFBin large = binSet.addBin("Large", CFFormatter.DEFAULT);
        // A FLOAT set defaulting to Large, with one bound that is not an integer and one range of
        // whole numbers.
        CFExpressionSet es = classifier.createExpressionSetFor(binSet, "Sizes for MW", CFFieldType.FLOAT, large);
        es.addExpression(CFOperator.LESS_THAN, new Object[]{2.5}, small);
        es.addExpression(CFOperator.BETWEEN, new Object[]{3.0, 5.0}, small);
        onEdt(() -> panel.setData(classifier, fields.mw, CFExpressionSetFieldBinding.create(es, fields.mw)));

        // Moving a set that was bound before the editor opened to an INTEGER field makes a retyped
        // copy and leaves the original as it was.
        chooseFieldOfAnotherType(fields.atoms);

        CFExpressionSetFieldBinding binding = received.get(received.size() - 1);
        CFExpressionSet moved = binding.getExpressionSet();
        assertSame(fields.atoms, binding.getField());
        assertNotSame(es, moved);
        assertEquals("Sizes for Atoms", moved.getDisplayName());
        assertEquals(CFFieldType.INTEGER, moved.getFieldType());
        assertSame(large, moved.getDefaultBin());
        // LESS_THAN 2.5 is dropped because 2.5 does not convert to an integer, while BETWEEN 3.0
        // and 5.0 converts to the longs 3 and 5.
        assertEquals(1, moved.getExpressions().size(), "2.5 is no integer");
        assertArrayEquals(new Object[]{3L, 5L}, moved.getExpressions().get(0).getValues());
        assertEquals(2, es.getExpressions().size());
    }

    @Test
    void placeholdersChosenAgainLeaveNoSetBound() throws Exception {
        CFBinSet binSet = classifier.addBinSet("Sizes");
        CFExpressionSet es = classifier.createExpressionSetFor(binSet, "Sizes for MW", CFFieldType.FLOAT,
                binSet.addBin("Small", CFFormatter.DEFAULT));
        onEdt(() -> panel.setData(classifier, fields.mw, null));
        // Choosing the bin set and then its expression set binds that set.
        onEdt(() -> select(combo("binSetCombo"), binSet::equals));
        onEdt(() -> select(combo("expressionSetCombo"), es::equals));
        assertSame(es, received.get(received.size() - 1).getExpressionSet());

        // Choosing the expression set placeholder hands null to the widget and clears the rows.
        onEdt(() -> select(combo("expressionSetCombo"), "<choose an expression set>"::equals));
        assertNull(received.get(received.size() - 1));
        assertTrue(rows().isEmpty());

        onEdt(() -> select(combo("expressionSetCombo"), es::equals));
        // Choosing the bin set placeholder hands null as well and leaves only the placeholder in
        // the expression set combo, with no item to create a set.
        onEdt(() -> select(combo("binSetCombo"), "<choose a bin set>"::equals));
        assertNull(received.get(received.size() - 1));
        assertEquals(1, combo("expressionSetCombo").getItemCount(), "no new expression set without a bin set");
    }

    @Test
    void newSetRetypedInPlaceIsListedOnlyWithSetsOfItsNewType() throws Exception {
        CFBinSet binSet = classifier.addBinSet("Sizes");
        CFExpressionSet floats = classifier.createExpressionSetFor(binSet, "Sizes for MW", CFFieldType.FLOAT, null);
        onEdt(() -> panel.setData(classifier, fields.mw, CFExpressionSetFieldBinding.create(floats, fields.mw)));
        // The created set is new in this editor, so moving it to the TEXT field below retypes it
        // in place instead of copying it.
        onEdt(() -> select(combo("expressionSetCombo"), "Create new expression set..."::equals));
        CFExpressionSet created = received.get(received.size() - 1).getExpressionSet();

        chooseFieldOfAnotherType(fields.name);

        assertEquals(CFFieldType.TEXT, created.getFieldType());
        // The combo lists only sets of the new type: the created set comes first and the float set
        // is no longer offered.
        assertEquals(2, combo("expressionSetCombo").getItemCount(), "the float set is no longer offered");
        assertSame(created, combo("expressionSetCombo").getItemAt(0));
    }

    @Test
    void binsRemovedInTheBinSetEditorLeaveTheExpressionSet() throws Exception {
        CFExpressionSet es = createFromTemplate();
        CFBin yellow = es.getBinSet().getBins().get(1);
        onEdt(() -> edit(rows().get(0), CFOperator.LESS_THAN, "300"));
        onEdt(() -> click(rows().get(0), "addButton"));
        onEdt(() -> edit(rows().get(1), CFOperator.GREATER_THAN, "900"));
        // In the bin set editor, Red, the third bin and the default, is removed first, then Green,
        // the bin of row 0, and the dialog is confirmed.
        TestDialogDisplayer.answer(d -> {
            try {
                BinSetPanel binSetPanel = (BinSetPanel) d.getMessage();
                JList<?> bins = get(binSetPanel, "binsList");
                bins.setSelectedIndex(2);
                click(binSetPanel, "removeBin");
                bins.setSelectedIndex(0);
                click(binSetPanel, "removeBin");
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
            return pressFirstOption(d);
        });

        onEdt(() -> click(panel, "binSetEditButton"));

        // Removing the bins clears the default bin and drops the expression that used Green,
        // leaving the Yellow one and a single row.
        assertNull(es.getDefaultBin(), "Red, the default bin, is gone");
        assertEquals(List.of(yellow), es.getExpressions().stream().map(CFExpression::getBin).toList());
        assertNull(((JComboBox<?>) get(get(panel, "expressionsListPanel"), "defaultBinCombo")).getSelectedItem());
        assertEquals(1, rows().size());
    }

    @Test
    void fieldComboShowsTheFieldChosenInTheSelector() throws Exception {
        onEdt(() -> panel.setData(classifier, fields.mw, null));

        chooseFieldOfAnotherType(fields.logP);

        // The field chosen in the selector dialog is added to and selected in the field combo.
        assertSame(fields.logP, combo("fieldCombo").getSelectedItem());
    }

    @Test
    void newSetFollowsItsFieldInPlaceAndDropsTheExpressionsThatNoLongerFit() throws Exception {
        CFExpressionSet es = createFromTemplate();
        onEdt(() -> edit(rows().get(0), CFOperator.LESS_THAN, "300"));
        onEdt(() -> click(rows().get(0), "addButton"));
        // The row on the FLOAT set stores "12" as 12.0.
        onEdt(() -> edit(rows().get(1), CFOperator.EQUAL, "12"));

        // LogP has the same type as MW, so the set is only renamed after the new field and the
        // binding moves to it.
        onEdt(() -> select(combo("fieldCombo"), fields.logP::equals));
        assertEquals("Traffic lights for LogP", es.getDisplayName());
        assertSame(fields.logP, received.get(received.size() - 1).getField());

        // Moving the new set to the TEXT field retypes it in place through setFieldType: LESS_THAN
        // does not apply to text and is dropped, and 12.0 converts to "12".
        chooseFieldOfAnotherType(fields.name);

        assertEquals(List.of(es), classifier.getExpressionsSets());
        assertEquals(CFFieldType.TEXT, es.getFieldType());
        assertEquals("Traffic lights for Name", es.getDisplayName());
        assertEquals(1, es.getExpressions().size(), "< does not apply to text");
        assertArrayEquals(new Object[]{"12"}, es.getExpressions().get(0).getValues());
        assertSame(fields.name, received.get(received.size() - 1).getField());
    }

    @Test
    void binSetSavedAsTemplateIsStoredAtOnce() throws Exception {
        onEdt(() -> panel.setData(classifier, fields.mw, null));
        // The new bin set dialog is given the name "Sizes" and two added bins, its first
        // additional button saves it as a template, and the dialog is then confirmed.
        TestDialogDisplayer.answer(d -> {
            try {
                BinSetPanel binSetPanel = (BinSetPanel) d.getMessage();
                JTextField name = get(binSetPanel, "binSetNameTF");
                name.setText("Sizes");
                click(binSetPanel, "addBin");
                click(binSetPanel, "addBin");
                ((JButton) ((DialogDescriptor) d).getAdditionalOptions()[0]).doClick();
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
            return pressFirstOption(d);
        });
        // Answers the notice that the template was saved.
        TestDialogDisplayer.answer(d -> NotifyDescriptor.OK_OPTION);

        onEdt(() -> select(combo("binSetCombo"), "Create new bin set..."::equals));

        // The notice is the second dialog shown, after the bin set editor.
        assertEquals("The bin set \"Sizes\" was saved as a template.", TestDialogDisplayer.SHOWN.get(1).getMessage());
        // A new manager reads the store, so the template must have been saved at once, with both
        // added bins.
        Constructor<CFTemplateManager> restart = CFTemplateManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        CFBinSet saved = restart.newInstance().getTemplates().getBinSets().stream()
                .filter(bs -> bs.getDisplayName().equals("Sizes")).findFirst().orElseThrow();
        assertEquals(2, saved.getBins().size());
        // The expression set made for the new bin set is named after the set and the field.
        assertEquals("Sizes for MW", received.get(received.size() - 1).getExpressionSet().getDisplayName());
    }
}
