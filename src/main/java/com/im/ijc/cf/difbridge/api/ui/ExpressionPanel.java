/*
 * Edits one conditional-formatting rule as a single row: an operator, up to two typed values and
 * the bin the rule assigns, plus buttons to add, remove or move the row. init must run first,
 * because it takes the data convertor from the expression set's field type and fills the operator
 * and bin choices; setExpression can then load an existing rule. Each edit reruns updateValid,
 * which records an error message and colors the values, and then notifies the ExprListener. The
 * four buttons only forward to that same listener, which owns the set of rows.
 */
package com.im.ijc.cf.difbridge.api.ui;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;
import com.im.commons.ui.beans.DocumentAdapter;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFExpression;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.api.CFOperator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

final class ExpressionPanel extends JPanel {
    /**
     * Read from a fresh text field when the class loads, so valid values keep the look-and-feel's
     * default text color.
     */
    private static final Color VALUE_COLOR_CORRECT = new JTextField().getForeground();
    private static final Color VALUE_COLOR_INCORRECT = Color.RED;

    /**
     * Set by init. updateValid and getValues use it to check and convert the typed strings, so
     * both rely on init having run.
     */
    private CFDataConvertor convertor;
    private ExprListener listener;
    /**
     * Null while the expression is valid. isExprValid and getErrorMessage read it as the last
     * updateValid left it.
     */
    private String errMsg;

    private static final int MAX_VALUES = 2;
    /**
     * All MAX_VALUES fields are created once and reused. usedValues counts how many of the first
     * ones are shown and validated, matching the selected operator's parameter count.
     */
    private JTextField[] valueTFs;
    private int usedValues;


    ExpressionPanel() {
        initComponents();
        operatorCombo.setRenderer(new ConditionalFormattingRenderer());
        binCombo.setRenderer(new ConditionalFormattingRenderer());

        // One listener is shared by every value field, so any typing revalidates the whole row
        // before the listener is told.
        DocumentListener valuesDocListener = new DocumentAdapter() {
            public void change(DocumentEvent e) {
                updateValid();
                if (listener != null) {
                    listener.exprChanged(ExpressionPanel.this);
                }
            }

        };

        valueTFs = new JTextField[MAX_VALUES];
        for (int i = 0; i < MAX_VALUES; i++) {
            valueTFs[i] = new JTextField();
            valueTFs[i].getDocument().addDocumentListener(valuesDocListener);
        }
        usedValues = 0;
    }

    /**
     * Validates the entered values against the data convertor and the selected operator
     * and updates the error message and the value colors.
     */
    public void updateValid() {
        errMsg = null;
        List<Object> convertedValues = new ArrayList<Object>(MAX_VALUES);
        // Shown fields are checked in order. After an error, later fields are still colored by
        // their own result but are not converted, and a later error replaces the message. For
        // example, with the first field empty and the second holding text the convertor rejects,
        // both turn red and errMsg names the second value.
        for (int i = 0; i < usedValues; ++i) {
            JTextField tf = valueTFs[i];
            String valueStr = tf.getText();
            boolean valid = true;
            if (valueStr.isEmpty()) {
                valid = false;
                errMsg = NbBundle.getMessage(ExpressionPanel.class, "MSG_ValueCantBeEmpty");
            } else if (!convertor.checkDataAcceptance(valueStr)) {
                valid = false;
                errMsg = NbBundle.getMessage(ExpressionPanel.class, "MSG_InvalidValue", valueStr);
            }
            if (errMsg == null) {
                convertedValues.add(convertor.convert(valueStr));
            }
            tf.setForeground(valid ? VALUE_COLOR_CORRECT : VALUE_COLOR_INCORRECT);
        }
        // The operator judges the converted values only when every field passed. Its rejection
        // marks all shown fields red, because it is not tied to any one field. With no shown
        // fields it receives an empty list.
        if (errMsg == null) {
            errMsg = getOperator().areParamsValid(convertedValues);
            if (errMsg != null) {
                for (int i = 0; i < usedValues; ++i) {
                    valueTFs[i].setForeground(VALUE_COLOR_INCORRECT);
                }
            }
        }
    }

    public boolean isExprValid() {
        return errMsg == null;
    }

    public String getErrorMessage() {
        return errMsg;
    }

    /**
     * Gets the values to use in the expression.
     *
     * @return the values to use in the expression, or <CODE>null</CODE> if some value is empty or not accepted.
     */
    public Object[] getValues() {
        // Repeats the emptiness and convertor checks but not the operator's areParamsValid check;
        // isExprValid reflects that one. The array has one entry per shown field.
        Object[] values = new Object[usedValues];
        for (int i = 0; i < usedValues; ++i) {
            JTextField tf = valueTFs[i];
            String valueStr = tf.getText();
            if (valueStr.isEmpty() || !convertor.checkDataAcceptance(valueStr)) {
                return null;
            }
            values[i] = convertor.convert(valueStr);
        }
        return values;
    }

    /**
     * Null when the operator list is empty.
     */
    public CFOperator getOperator() {
        return (CFOperator)operatorCombo.getSelectedItem();
    }

    public CFBin getBin() {
        return (CFBin)binCombo.getSelectedItem();
    }

    public void init(CFExpressionSet exprSet) {
        CFFieldType fieldType = exprSet.getFieldType();
        convertor = fieldType.getConvertor();

        // Initializing operator list
        List<CFOperator> operators = CFOperator.getSupportedOperators(fieldType);
        operatorCombo.setModel(new DefaultComboBoxModel<CFOperator>(operators.toArray(new CFOperator[operators.size()])));

        // Initializing value list and value text fields
        int numberOfParams = getOperator() != null ? getOperator().getNumberOfParams() : 0;
        updateValuesPanel(numberOfParams);

        // Initializing bins
        List<CFBin> bins = exprSet.getBinSet().getBins();
        // The bin choices are the bins of the expression set's own bin set.
        binCombo.setModel(new DefaultComboBoxModel<CFBin>(bins.toArray(new CFBin[bins.size()])));

        // Runs last, once the convertor, the operator and the shown value fields are in place.
        updateValid();
    }

    public void setListener(ExprListener listener) {
        this.listener = listener;
    }

    /**
     * Call after init. The operator's parameter count decides which fields are shown, and the
     * values array must be no longer than MAX_VALUES. Each setText fires the shared document
     * listener, so validation runs and any listener is notified once for every field filled.
     */
    public void setExpression(CFExpression expr) {
        // Setting up operator
        operatorCombo.setSelectedItem(expr.getOperator());

        // Setting values panel
        updateValuesPanel(expr.getOperator().getNumberOfParams());

        // setting up text fields
        Object[] values = expr.getValues();
        for (int i = 0; i < values.length; ++i) {
            // A null value becomes an empty field, which updateValid reports as an error.
            valueTFs[i].setText(values[i]==null? "" : DataConvertorUtils.convertObjectToText(values[i]));
        }

        // Selecting the bin
        binCombo.setSelectedItem(expr.getBin());
    }

    public void selectBin(CFBin bin) {
        binCombo.setSelectedItem(bin);
    }

    public void setUpButtonEnabled(boolean enable) {
        upButton.setEnabled(enable);
    }

    public void setDownButtonEnabled(boolean enable) {
        downButton.setEnabled(enable);
    }

    /**
     * Does nothing when the count is unchanged, and counts above MAX_VALUES throw. Hidden fields
     * keep their text: going from a two-value operator to a one-value one hides the second field,
     * and going back shows it again with its old contents.
     */
    private void updateValuesPanel(final int numberOfValues) {
        if (numberOfValues == usedValues) {
            return;
        }
        if (numberOfValues > MAX_VALUES) {
            throw new IllegalStateException("Unsupported number of values: " + numberOfValues);
        }
        valuesPanel.removeAll();
        usedValues = numberOfValues;
        for (int i = 0; i < usedValues; i++) {
            valuesPanel.add(valueTFs[i]);
        }
        valuesPanel.revalidate();
        valuesPanel.repaint();
    }
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        operatorCombo = new JComboBox<CFOperator>();
        valuesPanel = new JPanel();
        arrowLabel = new JLabel();
        binCombo = new JComboBox<CFBin>();
        addButton = new JButton();
        removeButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        setBorder(BorderFactory.createEmptyBorder(4, 1, 2, 1));

        operatorCombo.setMinimumSize(new Dimension(80, 20));
        operatorCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                operatorComboActionPerformed(evt);
            }
        });

        valuesPanel.setMinimumSize(new Dimension(80, 20));
        // One row with as many columns as fields are added, and 4-pixel gaps, so one or two value
        // fields share the panel's width equally.
        valuesPanel.setLayout(new GridLayout(1, 0, 4, 4));

        arrowLabel.setText(NbBundle.getMessage(ExpressionPanel.class, "ExpressionPanel.arrowLabel.text")); // NOI18N

        binCombo.setMinimumSize(new Dimension(80, 20));
        binCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                binComboActionPerformed(evt);
            }
        });

        addButton.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/add.png"))); // NOI18N
        addButton.setMinimumSize(new Dimension(20, 20));
        addButton.setPreferredSize(new Dimension(20, 20));
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/remove.png"))); // NOI18N
        removeButton.setMinimumSize(new Dimension(20, 20));
        removeButton.setPreferredSize(new Dimension(20, 20));
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        upButton.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/up.png"))); // NOI18N
        upButton.setMinimumSize(new Dimension(20, 20));
        upButton.setPreferredSize(new Dimension(20, 20));
        upButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        downButton.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/down.png"))); // NOI18N
        downButton.setMinimumSize(new Dimension(20, 20));
        downButton.setPreferredSize(new Dimension(20, 20));
        downButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Left to right the row is operator, values, arrow, bin, then the four buttons. The combos
        // and the values panel can stretch to Short.MAX_VALUE, while the buttons stay at their
        // 20-pixel preferred size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(operatorCombo, 0, 98, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(valuesPanel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(arrowLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(binCombo, 0, 134, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(upButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(downButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically all components are top-aligned in one band, and only the arrow label and the
        // bin combo are baseline-aligned. The values panel is held at 20 pixels high.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(arrowLabel)
                .addComponent(binCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(operatorCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(valuesPanel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(upButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(downButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Resizes the value fields to the new operator's parameter count, because the count can differ
     * between operators. Their text is selected so typing replaces it, and the first field gets
     * focus before the row is revalidated and the listener notified.
     */
    private void operatorComboActionPerformed(ActionEvent evt) {
        updateValuesPanel(getOperator().getNumberOfParams());
        for (int i = 0; i < usedValues; ++i) {
            valueTFs[i].selectAll();
        }
        if (usedValues > 0) {
            valueTFs[0].requestFocus();
        }

        updateValid();
        if (listener != null) {
            listener.exprChanged(ExpressionPanel.this);
        }
    }

    /**
     * updateValid does not look at the bin. It is rerun so that errMsg is current when the
     * listener reads the row.
     */
    private void binComboActionPerformed(ActionEvent evt) {
        updateValid();
        if (listener != null) {
            listener.exprChanged(ExpressionPanel.this);
        }
    }

    /**
     * The buttons act only through the listener; while none is set they do nothing.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        if (listener != null) {
            listener.add(ExpressionPanel.this);
        }
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
        if (listener != null) {
            listener.remove(ExpressionPanel.this);
        }
    }

    private void upButtonActionPerformed(ActionEvent evt) {
        if (listener != null) {
            listener.moveUp(ExpressionPanel.this);
        }
    }

    private void downButtonActionPerformed(ActionEvent evt) {
        if (listener != null) {
            listener.moveDown(ExpressionPanel.this);
        }
    }

    /**
     * Implemented by the owner of the rows. Each call passes the panel that raised the request, so
     * the owner can add, remove, reorder or re-read that row.
     */
    public interface ExprListener {
        void moveUp(ExpressionPanel expressionPanel);
        void moveDown(ExpressionPanel expressionPanel);
        void add(ExpressionPanel expressionPanel);
        void remove(ExpressionPanel expressionPanel);
        void exprChanged(ExpressionPanel expressionPanel);
    }


    private JButton addButton;
    private JLabel arrowLabel;
    private JComboBox<CFBin> binCombo;
    private JButton downButton;
    private JPanel jPanel1;
    private JComboBox<CFOperator> operatorCombo;
    private JButton removeButton;
    private JButton upButton;
    private JPanel valuesPanel;
}
