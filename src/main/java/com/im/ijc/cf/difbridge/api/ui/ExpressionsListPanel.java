/*
 * Swing panel for editing one CFExpressionSet: its display name, its field type (shown, but
 * disabled in the constructor), an ordered stack of ExpressionPanel rows, and a default-bin combo
 * placed after the rows. setExpressionSet loads a set and rebuilds the rows. Each row reports
 * moves, adds, removes and edits to one shared inner listener. That listener reorders the children
 * of expressionsPanel and then calls regenerateExpressions, which writes the rows back into the
 * set in their on-screen order. Edits are announced through ChangeSupport, and getErrorMessage
 * returns the first validation problem.
 */
package com.im.ijc.cf.difbridge.api.ui;

import com.im.commons.ui.beans.DocumentAdapter;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFExpression;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.openide.awt.Mnemonics;
import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

class ExpressionsListPanel extends JPanel {
	
	/**
	 * The one listener instance given to every row; a row's listener is set to null before the row
	 * is dropped, so a detached row cannot call back into this panel.
	 */
	private final ExpressionPanel.ExprListener exprListener;
	
	/**
	 * Null means nothing is being edited, and every handler below checks for that before touching
	 * the set.
	 */
	private CFExpressionSet expressionSet;
	/**
	 * Created once and re-added as the last child of expressionsPanel after the rows; moveDown and
	 * remove rely on it always being last.
	 */
	private JPanel defaultBinPanel;
	private JComboBox defaultBinCombo;
	private ChangeSupport changeSupport;
    private javax.swing.JPanel expressionsPanel;
    private javax.swing.JScrollPane expressionsScrollPane;
    private javax.swing.JComboBox fieldTypeCombo;
    private javax.swing.JLabel fieldTypeLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTF;

    
    /**
     * initComponents must run first because the document listener registered below uses nameTF.
     */
    ExpressionsListPanel() {
        initComponents();
        initDefaultBinComponents();
        exprListener = new ExprListener();
        changeSupport = new ChangeSupport(this);
        nameTF.getDocument().addDocumentListener(new DocumentAdapter() {

            public void change(DocumentEvent e) {
                if (expressionSet == null) { return; }
                
                String name = nameTF.getText();
                // A blank name is not pushed into the set, so the set keeps its last non-blank
                // name. The change is still fired so listeners can re-query getErrorMessage, which
                // reports the blank name.
                if (!name.trim().isEmpty()) {
                    expressionSet.setDisplayName(name);
                }
                changeSupport.fireChange();
            }        
        });
        fieldTypeCombo.setRenderer(new ConditionalFormattingRenderer());
        fieldTypeCombo.setEnabled(false);
    }
    
    private void initDefaultBinComponents() {
        defaultBinPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        defaultBinPanel.setBorder(BorderFactory.createEmptyBorder(4, 1, 2, 1));
        JLabel otherwiseLabel = new JLabel();
        Mnemonics.setLocalizedText(otherwiseLabel, NbBundle.getMessage(ExpressionsListPanel.class, "LBL_DefaultBin"));
        defaultBinPanel.add(otherwiseLabel);
        defaultBinCombo = new JComboBox();
        defaultBinCombo.setPreferredSize(new Dimension(140, defaultBinCombo.getPreferredSize().height));
        defaultBinCombo.setRenderer(new ConditionalFormattingRenderer());
        // Selecting a bin writes it straight into the set as its default bin; with no set loaded
        // the selection is ignored.
        defaultBinCombo.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (expressionSet != null) {
                    expressionSet.setDefaultBin((CFBin) defaultBinCombo.getSelectedItem());
                }
            }
        });
        defaultBinPanel.add(defaultBinCombo);
        otherwiseLabel.setLabelFor(defaultBinCombo);
    }
    
    public void setExpressionSet(CFExpressionSet expressionSet) {
        // The field is assigned before the widgets are updated, so the listeners triggered by
        // setText and setSelectedItem below already see the new set.
        this.expressionSet = expressionSet;
        if (expressionSet == null) {
            nameTF.setText("");
            // Empty models clear both combos when no set is loaded.
            fieldTypeCombo.setModel(new DefaultComboBoxModel<>(new CFFieldType[] {}));
            defaultBinCombo.setModel(new DefaultComboBoxModel<>(new CFBin[] {}));
        } else {
            nameTF.setText(expressionSet.getDisplayName());
            List<CFBin> bins = expressionSet.getBinSet().getBins();
            fieldTypeCombo.setModel(new DefaultComboBoxModel<>(CFFieldType.values()));
            fieldTypeCombo.setSelectedItem(expressionSet.getFieldType());
            // The default-bin combo offers exactly the bins of the set's bin set.
            defaultBinCombo.setModel(new DefaultComboBoxModel<>(bins.toArray(new CFBin[bins.size()])));
            defaultBinCombo.setSelectedItem(expressionSet.getDefaultBin());
            nameTF.selectAll();
            nameTF.requestFocus();
        }
        // The name field is disabled when there is no set; updateExpressions then leaves only an
        // empty stack.
        nameTF.setEnabled(expressionSet != null);
        updateExpressions();
        expressionsPanel.revalidate();
        expressionsPanel.repaint();
    }
    
    /**
     * Returns null when everything is valid. Otherwise it returns the blank-name message first,
     * and after that the first row error, checking rows from top to bottom.
     */
    public String getErrorMessage() {
        if (nameTF.getText().trim().isEmpty()) {
            return NbBundle.getMessage(ExpressionsListPanel.class, "MSG_ExprSetNameCantBeEmpty");
        }
        for (ExpressionPanel exprP : getExpressionPanels()) {
            String msg = exprP.getErrorMessage();
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }
    
    /**
     * Collects the rows by type, which skips defaultBinPanel. The capacity of 5 is only an initial
     * size.
     */
    private List<ExpressionPanel> getExpressionPanels() {
        List<ExpressionPanel> list = new ArrayList<>(5);
        for (Component comp : expressionsPanel.getComponents()) {
            if (comp instanceof ExpressionPanel) {
                list.add((ExpressionPanel) comp);
            }
        }
        return list;
    }
    
    /**
     * Old rows are detached from the listener before removal so they stop driving regeneration.
     */
    private void updateExpressions() {
        for (ExpressionPanel p : getExpressionPanels()) {
            p.setListener(null);
        }
        expressionsPanel.removeAll();
        if (expressionSet == null) {
            return;
        }
        List<CFExpression> expressions = expressionSet.getExpressions();
        // This placeholder row has no expression and both move buttons disabled. It is not written
        // into the set until it reports a change and is valid.
        if (expressions.isEmpty()) {
            // create one expression by default, so user would see panel ready for filling
            ExpressionPanel exprPanel = createExprPanel(expressionSet, null, false, false);
            expressionsPanel.add(exprPanel);
        } else {
            boolean first = true;
            ExpressionPanel panel = null;
            // The first row cannot move up, every row can initially move down, and the last row is
            // corrected after the loop.
            for (CFExpression expr : expressionSet.getExpressions()) {
                panel = createExprPanel(expressionSet, expr, !first, true);
                expressionsPanel.add(panel);
                first = false;
            }
            panel.setDownButtonEnabled(false); // disable Down button for the last panel
        }
        // The default-bin panel goes after all rows, which keeps the "last component" rule that
        // moveDown and remove depend on.
        expressionsPanel.add(defaultBinPanel);
    }
    
    /**
     * When expression is null, the new row preselects the first bin that is neither the default
     * bin nor used by an existing expression. For example, with bins A, B, C, default A and one
     * expression on B, C is preselected. If every bin is taken, nothing is preselected.
     */
    private ExpressionPanel createExprPanel(CFExpressionSet es, CFExpression expression, boolean upEnabled, 
            boolean downEnabled) {
        ExpressionPanel p = new ExpressionPanel();
        p.init(es);
        if (expression != null) {
            p.setExpression(expression);
        } else {
            List<CFBin> bins = es.getBinSet().getBins();
            bins.remove(es.getDefaultBin()); // remove default one
            for (CFExpression expr : es.getExpressions()) {
                bins.remove(expr.getBin());
            }
            if (!bins.isEmpty()) {
                p.selectBin(bins.get(0));
            }
        }
        
        p.setUpButtonEnabled(upEnabled);
        p.setDownButtonEnabled(downEnabled);
        p.setListener(exprListener);
        return p;
    }
    
    /**
     * Returns 0 when the panel is not found, so an unknown panel is treated like the first row.
     */
    private int getIndexOfExprPanel(ExpressionPanel panel) {
        for (int i = 0; i < expressionsPanel.getComponentCount(); i++) {
            if (expressionsPanel.getComponent(i) == panel) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * First reapplies the move-button states from each row's current position. Then, only if every
     * row is valid, it replaces the set's expressions in on-screen order; if any row is invalid,
     * the set keeps its previous expressions. The change is fired in every case, including when no
     * set is loaded.
     */
    private void regenerateExpressions() {
        if (expressionSet != null) {
            // Persist new order of expressions in ExpressionSet
            boolean ok = true;
            boolean first = true;
            ExpressionPanel lastPanel = null;
            for (ExpressionPanel p : getExpressionPanels()) {
                p.setUpButtonEnabled(!first);
                p.setDownButtonEnabled(true);
                lastPanel = p;
                first = false;
                // The non-short-circuit &= still calls isExprValid on each row and keeps updating
                // buttons after an invalid row.
                ok &= p.isExprValid();
            }
            if (lastPanel != null) {
                lastPanel.setDownButtonEnabled(false); // disable Down button for the last panel
            }
            if (ok) {
                expressionSet.removeAllExpressions();
                for (ExpressionPanel p : getExpressionPanels()) {
                    expressionSet.addExpression(p.getOperator(), p.getValues(), p.getBin());
                }
            }
        }
        changeSupport.fireChange();
    }
    
    private class ExprListener implements ExpressionPanel.ExprListener {
        
        @Override
        public void moveUp(ExpressionPanel source) {
            int index = getIndexOfExprPanel(source);
            // A row at index 0 is already on top.
            if (index > 0) {
                expressionsPanel.remove(source);
                expressionsPanel.add(source, index - 1);
                refreshPanel();
            }
        }
        
        @Override
        public void moveDown(ExpressionPanel source) {
            int index = getIndexOfExprPanel(source);
            // With three rows plus the default panel there are 4 components. The row at index 2 is
            // last because 2 < 2 fails, so it stays put; the row at index 1 moves to index 2.
            if (index < expressionsPanel.getComponentCount() - 2) { // -2 -> don't count default panel
                expressionsPanel.remove(source);
                expressionsPanel.add(source, index + 1);
                refreshPanel();
            }
        }
        
        @Override
        public void add(ExpressionPanel source) {
            // The new row is inserted directly below the source with both buttons enabled;
            // regenerateExpressions then corrects the buttons by position.
            expressionsPanel.add(createExprPanel(expressionSet, null, true, true),
                    getIndexOfExprPanel(source) + 1);
            refreshPanel();
        }
        
        @Override
        public void remove(ExpressionPanel source) {
            // More than 2 components means at least two rows plus the default panel. With 2 (one
            // row and the default panel) the removal is ignored, so the last row cannot be
            // removed.
            if (expressionsPanel.getComponentCount() > 2) {
                source.setListener(null);
                expressionsPanel.remove(source);
                refreshPanel();
            } 
        }
        
        @Override
        public void exprChanged(ExpressionPanel source) {
            regenerateExpressions();
        }
        
        /**
         * Regenerates first, then lays out and repaints again because the child list of
         * expressionsPanel has changed.
         */
        private void refreshPanel() {
            regenerateExpressions();
            expressionsPanel.revalidate();
            expressionsPanel.repaint();
        }
    }
    
    /**
     * Listeners are notified on every name edit and every regeneration.
     */
    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    
    private void initComponents() {

        nameLabel = new javax.swing.JLabel();
        nameTF = new javax.swing.JTextField();
        fieldTypeLabel = new javax.swing.JLabel();
        fieldTypeCombo = new javax.swing.JComboBox<CFFieldType>();
        expressionsScrollPane = new javax.swing.JScrollPane();
        expressionsPanel = new javax.swing.JPanel();

        nameLabel.setLabelFor(nameTF);
        org.openide.awt.Mnemonics.setLocalizedText(nameLabel, org.openide.util.NbBundle.getMessage(ExpressionsListPanel.class, "ExpressionsListPanel.nameLabel.text")); // NOI18N

        fieldTypeLabel.setLabelFor(fieldTypeCombo);
        org.openide.awt.Mnemonics.setLocalizedText(fieldTypeLabel, org.openide.util.NbBundle.getMessage(ExpressionsListPanel.class, "ExpressionsListPanel.fieldTypeLabel.text")); // NOI18N

        // Horizontal scrolling is turned off, so the rows are laid out to the viewport width.
        expressionsScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        expressionsScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // The vertical BoxLayout stacks children in component order, so the child order is exactly
        // the expression order that regenerateExpressions persists.
        expressionsPanel.setLayout(new javax.swing.BoxLayout(expressionsPanel, javax.swing.BoxLayout.Y_AXIS));
        expressionsScrollPane.setViewportView(expressionsPanel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(nameLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(nameTF, javax.swing.GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fieldTypeLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fieldTypeCombo, 0, 153, Short.MAX_VALUE))
            .addComponent(expressionsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nameTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel)
                    .addComponent(fieldTypeLabel)
                    .addComponent(fieldTypeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(expressionsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE))
        );
    }

}
