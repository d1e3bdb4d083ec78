/*
 * EXAMPLE of the host application's part: it makes an in-memory entity, an empty classifier and a
 * widget that keeps the binding it is given, shows the expression set editor in a dialog, and
 * prints what the user made when the dialog closes.
 */
package com.im.ijc.cf.example;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.stub.HostDialogDisplayer;
import com.im.df.stub.InMemoryEntity;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpression;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.cf.difbridge.api.ui.ConditionalFormattingWidget;
import com.im.ijc.cf.difbridge.api.ui.ExpressionSetPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public final class ConditionalFormattingExample {

    private ConditionalFormattingExample() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.openide.util.Lookup", HostDialogDisplayer.HostLookup.class.getName());
        // The dialog is modal, so notify blocks inside showEditor until it closes, and
        // invokeAndWait returns only after the report is printed; System.exit then ends the JVM
        // even though Swing threads are still alive.
        SwingUtilities.invokeAndWait(ConditionalFormattingExample::showEditor);
        System.exit(0);
    }

    private static void showEditor() {
        InMemoryEntity entity = new InMemoryEntity("Compounds");
        DFField mw = entity.addField("MW", new DFFieldFloatCapability() { }, true);
        entity.addField("LogP", new DFFieldFloatCapability() { }, true);
        entity.addField("Atoms", new DFFieldIntegerCapability() { }, true);
        entity.addField("Name", new DFFieldTextCapability() { }, true);
        entity.addField("Registered", new DFFieldDateCapability() { }, true);
        // A null capability leaves Structure with none of the four data type capabilities, so the
        // editor is offered a field that no convertor handles.
        entity.addField("Structure", null, true);

        // The classifier starts with no bin sets and no expression sets, so everything printed
        // after the dialog closes was made in the editor.
        CFClassifier classifier = CFClassifier.createNewClassifier();
        // The widget holds the same classifier instance that setData gets below, so both views of
        // it stay in step.
        Widget widget = new Widget(classifier);
        // The same button instance goes to the panel and into the dialog's options, and the
        // identity test after notify depends on that.
        JButton okButton = new JButton("OK");
        ExpressionSetPanel panel = new ExpressionSetPanel(widget, okButton);
        panel.setData(classifier, mw, null);
        DialogDescriptor dd = new DialogDescriptor(panel, "Conditional formatting of " + mw.getName(), true,
                new Object[]{okButton, DialogDescriptor.CANCEL_OPTION}, okButton, DialogDescriptor.DEFAULT_ALIGN,
                null, null);
        // Closing the window or pressing Cancel returns something other than okButton, so both are
        // reported as Cancel.
        Object pressed = DialogDisplayer.getDefault().notify(dd);

        System.out.println("Dialog closed with " + (pressed == okButton ? "OK" : "Cancel"));
        // The binding stays null, printed as none, when the editor never called
        // setConditionalFormatting.
        System.out.println("Binding: " + describe(widget.getConditionalFormatting()));
        for (CFBinSet binSet : classifier.getBinSets()) {
            List<String> bins = new ArrayList<>();
            for (CFBin bin : binSet.getBins()) {
                // Formatter parts may be null, meaning the view's own look is kept, and they then
                // print as null.
                bins.add(bin.getDisplayName() + " [foreground " + bin.getFormatter().getForeground() + ", background "
                        + bin.getFormatter().getBackground() + ", font " + bin.getFormatter().getFont() + "]");
            }
            System.out.println("Bin set " + binSet.getDisplayName() + ": " + String.join("; ", bins));
        }
        for (CFExpressionSet es : classifier.getExpressionsSets()) {
            // The default bin becomes null when its bin is removed from the bin set, which name
            // reports as none.
            System.out.println("Expression set " + es.getDisplayName() + " (" + es.getFieldType() + ", bin set "
                    + es.getBinSet().getDisplayName() + ", otherwise " + name(es.getDefaultBin()) + ")");
            for (CFExpression expr : es.getExpressions()) {
                List<String> values = new ArrayList<>();
                for (Object value : expr.getValues()) {
                    // A Double goes through BigDecimal in plain notation: 1.0E7 prints as 10000000
                    // and 2.50 as 2.5, the text the float convertor accepts back.
                    values.add(DataConvertorUtils.convertObjectToText(value));
                }
                // Several operand values are joined with and, so values 100 and 500 print as 100
                // and 500 followed by the target bin.
                System.out.println("  " + expr.getOperator().getDisplayName() + " " + String.join(" and ", values)
                        + " -> " + name(expr.getBin()));
            }
        }
    }

    private static String name(CFBin bin) {
        return bin == null ? "none" : bin.getDisplayName();
    }

    private static String describe(CFExpressionSetFieldBinding binding) {
        return binding == null ? "none" : binding.getDisplayName();
    }

    /**
     * The host's editing context of one field: it keeps the binding that the editor gives it.
     */
    private static final class Widget implements ConditionalFormattingWidget {

        private final CFClassifier classifier;
        /**
         * Null until the editor hands over a binding; a later call replaces the earlier one.
         */
        private CFExpressionSetFieldBinding binding;

        Widget(CFClassifier classifier) {
            this.classifier = classifier;
        }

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
            return binding;
        }

        @Override
        public void setConditionalFormatting(CFExpressionSetFieldBinding exprSetBinding) {
            binding = exprSetBinding;
            // Printing on every hand-over shows in the log when the editor sets the binding, which
            // can happen before the dialog closes.
            System.out.println("Widget received binding: " + describe(exprSetBinding));
        }
    }
}
