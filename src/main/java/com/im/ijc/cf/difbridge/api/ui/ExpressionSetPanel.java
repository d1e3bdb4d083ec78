/*
 * Lets the user bind a conditional-formatting expression set to a data field for one renderer
 * field: pick or create a bin set, then an expression set filtered by that bin set and by the data
 * field's type, then edit its expressions in an embedded list panel. setData must be called first:
 * it stores the classifier, chooses the data field and fills the field, bin set and expression set
 * combos in that order, because the expression set list reads the bin set selection. Combo
 * handlers rebuild the dependent combo models, and the ignore flags keep the events from
 * programmatic selections from being treated as user choices. Once a selection settles,
 * updateExprSetDetails pushes a binding of the selected expression set and the data field into the
 * property editor or the formatting widget, whichever the constructor was given, and
 * updatePanelValid refreshes the error label and approve button. The bin set and field selector
 * dialogs run later on the event queue and rebuild the combos when they close.
 */
package com.im.ijc.cf.difbridge.api.ui;

import com.chemaxon.df.ui.util.DFObjectListCellRenderer;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.friend.commons.IJCLicenses;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFExpression;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.api.CFOperator;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.cf.difbridge.api.CFFieldTypes;
import com.im.ijc.cf.difbridge.api.templatemanager.CFTemplateManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class ExpressionSetPanel extends JPanel {
    private static final Logger LOGGER = Logger.getLogger(ExpressionSetPanel.class.getName());

    /**
     * Localized placeholder items mixed into the combo models next to real bin sets, templates,
     * expression sets and fields; the handlers recognise them by equals or identity, so each
     * string must stay distinct from the others.
     */
    private static final String CHOOSE_BIN_SET = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_ChooseBinSet");
    private static final String CREATE_NEW_BIN_SET = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_CreateNewBinSet");
    private static final String CHOOSE_BIN_SET_FIRST = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_ChooseBinSetFirst");
    private static final String CREATE_NEW_EXPR_SET = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_CreateNewExprSet");
    private static final String CHOOSE_EXPR_SET = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_ChooseExprSet");
    private static final String DONT_USE_CF = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_DontUseCF");
    private static final String OTHER_TYPE_FIELD = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_OtherTypeField");

    /**
     * Longer renderer field names are cut to this many characters plus "..." and the full name
     * goes to the tooltip, e.g. a 22-character name shows its first 20 characters followed by
     * "...".
     */
    private static final int MAX_RENDERER_FIELD_NAME = 20;

    //------------------------------------------------------------- Model state
    private CFClassifier classifier;
    /**
     * Holds the bin sets and expression sets the combos list and edit; null until setData runs, so
     * no handler may fire before then.
     */
    private DFField rendererField; //the field where will render the data (never change from the model)
    /**
     * Starts as the renderer field or the binding's field; setDataField and addExprSet may switch
     * it, and every binding pushed out pairs the expression set with this field.
     */
    private DFField dataField; //internally renderer field will point to the renderer field but may change to other

    //----------------------------------------------------------------------- GUI

    /**
     * Set while the combo models are rebuilt, so the resulting combo events are ignored.
     */
    private boolean ignoreBinSetChange;
    /**
     * The expression set handler checks this only after clearing keepFieldNameInExprSetSync, so
     * even an ignored programmatic event clears that flag.
     */
    private boolean ignoreExprSetChange;

    /**
     *  Whether the selected expr. set is propagated to the edited property.
     */
    private boolean updateSource;

    /**
     * Shows and edits the expressions of the selected expression set; its error message decides
     * whether the panel is valid.
     */
    private final ExpressionsListPanel expressionsListPanel;

    //------------------------------------------------------- Edited properties
    /**
     *  Null if used with the conditional formatting widget
     */
    private final PropertyEditor exprSetPropEditor;

    /**
     * May be null
     */
    private final JButton approveButton;

    /**
     * Null when the panel edits a property through exprSetPropEditor; updateExprSetDetails writes
     * the binding to whichever of the two is non-null.
     */
    private final ConditionalFormattingWidget cfWidget;

    
    /**
     * Means that we want "new expr. sets" to be synchronized automatically whith
     * the current field name, so changing of the field will also automatically
     * rename the expr. sets attached to the field.
     */
    private boolean keepFieldNameInExprSetSync;

    /**
     * Widget mode: bindings go to the conditional formatting widget and no property editor is
     * used.
     */
    public ExpressionSetPanel(ConditionalFormattingWidget cfWidget, JButton approveButton) {
        this(null, cfWidget, approveButton);
    }
    
    /**
     * Property mode: bindings are written to the given property editor as its value.
     */
    public ExpressionSetPanel(PropertyEditor exprSetPropEditor, JButton approveButton) {
        this(exprSetPropEditor, null, approveButton);
    }
    
    
    /**
     * Creates new form ExpressionSetPanel
     */
    private ExpressionSetPanel(PropertyEditor exprSetPropEditor, ConditionalFormattingWidget cfWidget, JButton approveButton) {
        // Must run before anything else, since the renderers and the list container below are set
        // on components it creates.
        initComponents();

        this.exprSetPropEditor = exprSetPropEditor;
        this.cfWidget = cfWidget;
        this.approveButton = approveButton;
        binSetCombo.setRenderer(new ConditionalFormattingRenderer());
        fieldCombo.setRenderer(new DFObjectListCellRenderer());
        expressionSetCombo.setRenderer(new ConditionalFormattingRenderer());

        keepFieldNameInExprSetSync = false;

        expressionsListPanel = new ExpressionsListPanel();
        // Any edit in the expression list repaints the expression set combo and re-runs validation
        // so the error label and approve button follow each change.
        expressionsListPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                expressionSetCombo.repaint();
                updatePanelValid();
            }
        });
        expressionsListContainer.add(expressionsListPanel, BorderLayout.CENTER);
        // All flags start false, so nothing is pushed to the edited property until setData has
        // filled the combos and switched updateSource on.
        ignoreBinSetChange = false;
        ignoreExprSetChange = false;
        updateSource = false;
    }
    
    //------------------------------------------------------------------------------ Public API

    
    public void setData(CFClassifier classifier, DFField rendererField,
            CFExpressionSetFieldBinding exprSetFieldBinding)
    {
        // Stores the classifier and renderer field, chooses the data field and initial expression
        // set, then rebuilds all combos. The data field starts as the renderer field; with no
        // binding it moves to the first entity field of a supported type when the renderer field
        // has none, and with a binding it becomes the binding's field.
        this.classifier = Preconditions.checkNotNull(classifier, "Classified cannot be null");
        this.rendererField = Preconditions.checkNotNull(rendererField, "Renderer field cannot be null"); //NOI18N
        this.dataField = rendererField;

        CFExpressionSet exprSet = null;

        //---------------------------------------------------------
        // If we don't have expr. set. assigned and the renderer
        // field has no supported type, use the first field
        // in the entity that has one.
        //---------------------------------------------------------
        if (exprSetFieldBinding == null) {
            // A null type means the renderer field can't be classified, so the entity's fields are
            // scanned in order for the first one that can; if none can, dataField stays the
            // renderer field.
            CFFieldType myType = CFFieldTypes.findTypeFor(dataField);
            if (myType == null) {
                //find the first compatible field in the entity
                List<DFField> allFields = rendererField.getEntity().getFields().getItems();
                for (DFField f : allFields) {
                    CFFieldType fType = CFFieldTypes.findTypeFor(f);
                    if (fType != null) {
                        dataField = f;
                        break;
                    }
                }
            }
        } else {
            dataField = exprSetFieldBinding.getField();
            exprSet = exprSetFieldBinding.getExpressionSet();

            DFEntity rendererEntity = rendererField.getEntity();
            DFEntity dataEntity = exprSetFieldBinding.getField().getEntity();
            //expr. set from another entity is kept only if compatible with the renderer field
            if (rendererEntity != dataEntity) {
                LOGGER.log(Level.WARNING, "Renderer field ({0}) doesn't belong to the same entity as data field {1}",
                        new Object[]{rendererEntity.getName(), dataEntity.getName()});
                // A binding from another entity keeps its expression set only when the renderer
                // field maps to the same field type; otherwise the set is dropped, though
                // dataField stays the binding's field.
                if (CFFieldTypes.findTypeFor(rendererField) != exprSet.getFieldType()) {
                    LOGGER.log(Level.WARNING, "Renderer field is not compatible with expression set.");
                    exprSet = null;
                } 
            }
        }

        try {
            // With updateSource off, the programmatic combo selections below don't write the
            // binding back into the property editor or widget; the finally block turns it on so
            // later user actions do.
            updateSource = false;
            rendererFieldIcon.setIcon(DFObjectListCellRenderer.resolveIcon(rendererField));
            String rendererFieldName = rendererField.getName();
            // Names up to the limit are shown whole with no tooltip; longer ones are truncated and
            // the tooltip carries the full name.
            if (rendererFieldName.length() <= MAX_RENDERER_FIELD_NAME) {
                rendererFieldNameLabel.setText(rendererFieldName);
            } else {
                String nameToDisplay = rendererFieldName.substring(0, MAX_RENDERER_FIELD_NAME) + "..."; //NOI18N
                rendererFieldNameLabel.setText(nameToDisplay);
                rendererFieldNameLabel.setToolTipText(rendererFieldName);
            }

            // The field combo is filled first, then the bin set combo, then the expression set
            // combo, because the expression set list is filtered by the bin set selected just
            // before.
            initFieldsComboModel(dataField);

            // The bin set to preselect comes from the expression set, so the expression set can
            // appear among the filtered entries and be selected.
            CFBinSet binSet = exprSet != null ? exprSet.getBinSet() : null;
            updateBinSetComboModel(classifier.getBinSets(), binSet);
            updateExprSetComboModel(exprSet);

            updatePanelValid();
        } finally {
            updateSource = true;
        }
    }

    /**
     * An error is reported only while an expression set is selected, and then it is the list
     * panel's message; otherwise a blank keeps the label's height. The approve button, when given,
     * is enabled exactly when there is no error. Without a visualization license the label shows a
     * notice in place of the blank, but the button stays enabled because err is still null.
     */
    private void updatePanelValid() {
        String err = null;

        CFExpressionSet es = getSelectedExprSet();
        if (es != null) {
            err = expressionsListPanel.getErrorMessage();
        }

        errorLabel.setText(err == null ? " " : err); //NOI18N

        if (approveButton != null) {
            approveButton.setEnabled(err == null);
        }

        if (!IJCLicenses.hasVisualizationLicense() && err == null) {
            errorLabel.setText(NbBundle.getMessage(ExpressionSetPanel.class, "MSG_NoVisualizationLicense"));
        }
    }

    /**
     * Rebuilds the bin set combo as: a choose placeholder only when nothing is to be selected, the
     * don't-use entry, the classifier's bin sets, one holder per template bin set, and the create
     * entry. With no selection the new model starts on its first item, the choose placeholder;
     * with one, the placeholder is left out so the user can't return to it.
     */
    private void updateBinSetComboModel(List<CFBinSet> binSets, CFBinSet selectThis) {
        List<Object> data = new ArrayList<Object>(5);
        if (selectThis == null) {
            data.add(CHOOSE_BIN_SET);
        }

        data.add(DONT_USE_CF);

        data.addAll(binSets);

        //add also templates
        for (CFBinSet template : CFTemplateManager.getDefault().getTemplates().getBinSets()) {
            data.add(new BinSetTemplateHolder(template));
        }

        data.add(CREATE_NEW_BIN_SET);

        try {
            // The flag keeps the action events fired by setModel and setSelectedItem from being
            // taken as a user choice, which could otherwise trigger bin set creation or rebuild
            // the expression set combo early.
            ignoreBinSetChange = true;
            binSetCombo.setModel(new DefaultComboBoxModel(data.toArray(new Object[data.size()])));
            if (selectThis != null) {
                binSetCombo.setSelectedItem(selectThis);
            }
        } finally {
            ignoreBinSetChange = false;
        }

        // Edit and delete are enabled only while a real bin set, not a placeholder or template
        // holder, is selected.
        updateBinSetButtonsState();
    }

    private void updateBinSetButtonsState() {
        boolean enabled = getSelectedBinSet() != null;
        binSetEditButton.setEnabled(enabled);
        binSetDeleteButton.setEnabled(enabled);
    }

    /**
     * Returns null for every placeholder and for template holders, since those aren't CFBinSet
     * instances.
     */
    private CFBinSet getSelectedBinSet() {
        Object sel = binSetCombo.getSelectedItem();
        return sel instanceof CFBinSet ? (CFBinSet) sel : null;
    }

    @SuppressWarnings("AssignmentToMethodParameter")
    private void updateExprSetComboModel(CFExpressionSet selectThis) {
        CFExpressionSet prevSelectedExprSet = getSelectedExprSet();

        List<Object> data = new ArrayList<Object>(5);

        CFBinSet bs = getSelectedBinSet();

        if (bs == null) {
            data.add(CHOOSE_BIN_SET_FIRST);
        } else {
            if (selectThis == null) {
                data.add(CHOOSE_EXPR_SET);
            }

            CFFieldType myFieldType = CFFieldTypes.findTypeFor(dataField);
            //!!! filter expr. sets by selection of the bin set !!!
            
            for (CFExpressionSet es : classifier.getExpressionsSets()) {
                if (es.getBinSet().equals(bs) && es.getFieldType() == myFieldType) {
                    data.add(es);
                }
            }

            data.add(CREATE_NEW_EXPR_SET);
        }

        //if there is an old selection, retain it!
        if (data.contains(prevSelectedExprSet)) {
            selectThis = prevSelectedExprSet;
            data.remove(CHOOSE_EXPR_SET);
        }

        try {
            // Same guard as for the bin set combo, so rebuilding the model doesn't run the
            // create-new logic in expressionSetComboActionPerformed.
            ignoreExprSetChange = true;
            expressionSetCombo.setModel(new DefaultComboBoxModel(data.toArray(new Object[data.size()])));

            if (selectThis != null) {
                expressionSetCombo.setSelectedItem(selectThis);
            }
        } finally {
            ignoreExprSetChange = false;
        }

        // Runs even when the selection didn't change, so the list panel, enable state and pushed
        // binding always match the rebuilt combo.
        updateExprSetDetails();
    }

    private CFExpressionSet getSelectedExprSet() {
        Object sel = expressionSetCombo.getSelectedItem();
        return sel instanceof CFExpressionSet ? (CFExpressionSet) sel : null;
    }

    /**
     * Updates the enable state, the expressions list and also the property that
     * is edited.
     */
    private void updateExprSetDetails() {
        // A selected expression set enables the details; a placeholder disables them and, when
        // updateSource is on, pushes a null binding, which clears any formatting already attached.
        CFExpressionSet exprSet = getSelectedExprSet();
        boolean enabled = exprSet != null;

        if (updateSource) {
            // The binding pairs the expression set with dataField, not rendererField, so switching
            // the data field changes what is pushed.
            CFExpressionSetFieldBinding value = enabled
                ? CFExpressionSetFieldBinding.create(exprSet, dataField) : null;
            
            //attach CF to the renderer!!!
            if (exprSetPropEditor != null) {
                exprSetPropEditor.setValue(value);
            }

            if (cfWidget != null) {
                cfWidget.setConditionalFormatting(value);
            }
        }

        expressionSetDeleteButton.setEnabled(enabled);
        // Passing null empties the list, so its rows always belong to the selected set or to none.
        expressionsListPanel.setExpressionSet(exprSet);

        //enable/disable the panel
        for (Component comp : expressionSetDetailsPanel.getComponents()) {
            comp.setEnabled(enabled);
        }

        updatePanelValid();
    }

    /**
     * Fill the combo with the fields of the same type.
     */
    private void initFieldsComboModel(DFField field) {
        // Lists only fields whose type equals that of the given field, in entity order, skipping
        // fields with no supported type. If any field has a different supported type, one extra
        // entry opens the field selector. When the given field's own type is null, every supported
        // field counts as other.
        CFFieldType myType = CFFieldTypes.findTypeFor(field);
        List<DFField> allFields = field.getEntity().getFields().getItems();
        List<Object> data = new ArrayList<Object>(20);

        boolean hasOtherFields = false;
        
        for (DFField f : allFields) {
            CFFieldType fType = CFFieldTypes.findTypeFor(f);
            if (fType != null) {
                if (fType == myType) {
                    data.add(f);
                } else {
                    //has fields that we cannot select directly - prompt for the selector
                    hasOtherFields = true;
                }
            }
        }

        if (hasOtherFields) {
            data.add(OTHER_TYPE_FIELD);
        }

        fieldCombo.setModel(new DefaultComboBoxModel(data.toArray(new Object[data.size()])));
        // Selecting here fires the combo's action, which reaches setDataField with a field equal
        // to dataField and returns early; callers therefore assign dataField before calling this.
        fieldCombo.setSelectedItem(field);
    }

    /**
     * Opens the dialog later on the event queue to avoid getting colliding
     * components during the update of this widget.
     *
     */
    private void openBinSetDialog(final CFBinSet binSetToEdit, final boolean createOrEdit) {
        // The dialog opens after the current combo event has finished, so the combo rebuilds it
        // triggers don't happen inside that event.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doOpenBinSetDialog(binSetToEdit, createOrEdit);
            }
        });
    }

    @SuppressWarnings("AssignmentToMethodParameter")
    private void doOpenBinSetDialog(CFBinSet binSetToEdit, boolean createOrEdit) {
        String dialogTitle = NbBundle.getMessage(ExpressionSetPanel.class, createOrEdit ? "TIT_CreateBinSet" : "TIT_EditBinSet"); //NOI18N
        final BinSetPanel panel = new BinSetPanel();

        panel.setBinSet(binSetToEdit);

        DialogDescriptor dd = new DialogDescriptor(panel, dialogTitle);
        dd.setModal(true);
        dd.setLeaf(true);

        //---------------------------------------------------------------------
        // The Save as template button
        //---------------------------------------------------------------------
        JButton saveAsTemplateButton = new JButton(NbBundle.getMessage(ExpressionSetPanel.class, "LBL_SaveAsTemplate")); //NOI18N
        // Copies the parameter into a final local because the anonymous listener must capture an
        // unchanging variable and binSetToEdit is reassigned to null on cancel.
        final CFBinSet binSetToSaveAsTemplate = binSetToEdit;
        saveAsTemplateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveBinSetAsTemplate(binSetToSaveAsTemplate);
            }
        });

        boolean alsoAddExprSet = false;
        if (createOrEdit) {
            JButton okButton = new JButton(NbBundle.getMessage(ExpressionSetPanel.class, "LBL_OK")); //NOI18N
            dd.setOptions(new Object[]{okButton, DialogDescriptor.CANCEL_OPTION});
            dd.setAdditionalOptions(new Object[]{saveAsTemplateButton});
            dd.setClosingOptions(new Object[]{okButton, DialogDescriptor.CANCEL_OPTION});
            dd.setValue(okButton);
            // Both buttons are handed to the bin set panel, so it can enable or disable them along
            // with OK.
            panel.setApproveButtons(new JButton[]{saveAsTemplateButton, okButton});

            Object ret = DialogDisplayer.getDefault().notify(dd);
            if (ret == okButton) { //did not cancel
                alsoAddExprSet = true;
            } else {
                //delete the edited bin set!!!
                classifier.removeBinSet(binSetToEdit);
                binSetToEdit = null;
            }

        } else {
            JButton closeButton = new JButton(NbBundle.getMessage(ExpressionSetPanel.class, "LBL_Close")); //NOI18N
            dd.setOptions(new Object[]{closeButton});
            dd.setAdditionalOptions(new Object[]{saveAsTemplateButton});
            dd.setClosingOptions(new Object[]{closeButton});
            dd.setValue(closeButton);
            panel.setApproveButtons(new JButton[]{saveAsTemplateButton});
            DialogDisplayer.getDefault().notify(dd);
        }

        // The bin set combo is rebuilt first, so the expression set combo below is filtered by the
        // bin set just kept, or shows only the choose-bin-set-first placeholder after a cancel.
        updateBinSetComboModel(classifier.getBinSets(), binSetToEdit);
        updateExprSetComboModel(null);

        if (alsoAddExprSet) {
            // Runs after both rebuilds, so addExprSet reads the new bin set from the combo and
            // selects the expression set it creates.
            addExprSet();
        }
    }

    /**
     * Adds the bin set to the template classifier and shows a message with the display name of the
     * bin set returned by that call, which may differ from the source's name.
     */
    private static void saveBinSetAsTemplate(CFBinSet binSet) {
        CFClassifier templates = CFTemplateManager.getDefault().getTemplates();
        CFBinSet addedAs = templates.addBinSetFromTemplate(binSet);

        NotifyDescriptor nd = new NotifyDescriptor.Message(NbBundle.getMessage(ExpressionSetPanel.class, "MSG_BinSetSavedAsTemplate", addedAs.getDisplayName()));
        DialogDisplayer.getDefault().notify(nd);
    }


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the form: bin set row, renderer field and data field row, expression set row, the
        // titled details panel holding the expression list container, and the red error label at
        // the bottom.
        binSetLabel = new JLabel();
        binSetCombo = new JComboBox();
        binSetEditButton = new JButton();
        binSetDeleteButton = new JButton();
        rendererFieldIcon = new JLabel();
        rendererFieldNameLabel = new JLabel();
        fieldLabel = new JLabel();
        fieldCombo = new JComboBox();
        expressionSetLabel = new JLabel();
        expressionSetCombo = new JComboBox();
        expressionSetDeleteButton = new JButton();
        expressionSetDetailsPanel = new JPanel();
        expressionsListContainer = new JPanel();
        errorLabel = new JLabel();

        binSetLabel.setLabelFor(binSetCombo);
        org.openide.awt.Mnemonics.setLocalizedText(binSetLabel, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.binSetLabel.text")); // NOI18N

        binSetCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                binSetComboActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(binSetEditButton, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.binSetEditButton.text")); // NOI18N
        binSetEditButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                binSetEditButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(binSetDeleteButton, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.binSetDeleteButton.text")); // NOI18N
        binSetDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                binSetDeleteButtonActionPerformed(evt);
            }
        });

        // A default icon and size for the renderer field label; setData replaces the icon with one
        // resolved from the renderer field.
        rendererFieldIcon.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/add.png"))); // NOI18N
        rendererFieldIcon.setPreferredSize(new Dimension(16, 16));

        rendererFieldNameLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
        org.openide.awt.Mnemonics.setLocalizedText(rendererFieldNameLabel, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.rendererFieldNameLabel.text")); // NOI18N

        fieldLabel.setLabelFor(fieldCombo);
        org.openide.awt.Mnemonics.setLocalizedText(fieldLabel, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.fieldLabel.text")); // NOI18N

        fieldCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fieldComboActionPerformed(evt);
            }
        });

        expressionSetLabel.setLabelFor(expressionSetCombo);
        org.openide.awt.Mnemonics.setLocalizedText(expressionSetLabel, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.expressionSetLabel.text")); // NOI18N

        expressionSetCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                expressionSetComboActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(expressionSetDeleteButton, NbBundle.getMessage(ExpressionSetPanel.class, "ExpressionSetPanel.expressionSetDeleteButton.text")); // NOI18N
        expressionSetDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                expressionSetDeleteButtonActionPerformed(evt);
            }
        });

        expressionSetDetailsPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ExpressionSetPanel.class, "LBL_ExpressionsBorderTitle"))); // NOI18N

        expressionsListContainer.setLayout(new BorderLayout());

        // The list container fills the details panel horizontally and is at least 210 pixels tall,
        // growing with the dialog.
        GroupLayout expressionSetDetailsPanelLayout = new GroupLayout(expressionSetDetailsPanel);
        expressionSetDetailsPanel.setLayout(expressionSetDetailsPanelLayout);
        expressionSetDetailsPanelLayout.setHorizontalGroup(expressionSetDetailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(expressionSetDetailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(expressionsListContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        expressionSetDetailsPanelLayout.setVerticalGroup(expressionSetDetailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(expressionsListContainer, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
        );

        errorLabel.setForeground(Color.red);
        // A single space rather than an empty text keeps the error label's height when there is no
        // message, matching what updatePanelValid sets.
        org.openide.awt.Mnemonics.setLocalizedText(errorLabel, " ");

        // The three combos share one column that stretches, labels sit in a column to the left and
        // the edit and delete buttons to the right; vertically the details panel takes the spare
        // height.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(errorLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(expressionSetDetailsPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(binSetLabel)
                            .addComponent(expressionSetLabel, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(rendererFieldIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rendererFieldNameLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fieldLabel)))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fieldCombo, 0, 378, Short.MAX_VALUE)
                            .addComponent(binSetCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(expressionSetCombo, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(binSetEditButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(binSetDeleteButton)
                            .addComponent(expressionSetDeleteButton))))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(binSetCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(binSetLabel)
                    .addComponent(binSetEditButton)
                    .addComponent(binSetDeleteButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(fieldCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fieldLabel)
                        .addComponent(rendererFieldNameLabel))
                    .addComponent(rendererFieldIcon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(expressionSetDeleteButton)
                    .addComponent(expressionSetLabel)
                    .addComponent(expressionSetCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(expressionSetDetailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(errorLabel)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void binSetComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_binSetComboActionPerformed
        // Programmatic model rebuilds set this flag; only real user choices go further.
        if (ignoreBinSetChange) {
            return;
        }

        //check the action
        Object selected = binSetCombo.getSelectedItem();

        // Runs before the branches, so the edit and delete buttons follow the new item in every
        // case, including the early returns.
        updateBinSetButtonsState();

        if (CHOOSE_BIN_SET.equals(selected)) {
            // The expression sets of the bin set chosen before are no longer offered or bound.
            updateExprSetComboModel(null);
            return;
        }
        // The bin set is added to the classifier right away under a default name; if the dialog is
        // cancelled, doOpenBinSetDialog removes it again.
        if (CREATE_NEW_BIN_SET.equals(selected)) {
            String defaultName = NbBundle.getMessage(ExpressionSetPanel.class, "NAME_DefaultBinSetName");
            CFBinSet binSet = classifier.addBinSet(defaultName);
            openBinSetDialog(binSet, true);
            return;
        }

        // A template entry adds a new bin set built from the template into this classifier and
        // opens it in create mode, so cancelling removes that bin set and leaves the template
        // itself untouched.
        if (selected instanceof BinSetTemplateHolder) {
            CFBinSet template = ((BinSetTemplateHolder)selected).getOriginal();
            CFBinSet binSet = classifier.addBinSetFromTemplate(template);
            openBinSetDialog(binSet, true);
            return;
        }

        // Reached for the don't-use entry and for real bin sets; with don't-use the expression set
        // combo drops to its choose-bin-set-first placeholder, so no expression set remains
        // selected and a null binding is pushed.
        updateExprSetComboModel(null);
    }//GEN-LAST:event_binSetComboActionPerformed

    private void binSetEditButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_binSetEditButtonActionPerformed
        // The button is enabled only for a real bin set, but the null check still guards direct
        // calls.
        CFBinSet bs = getSelectedBinSet();
        if (bs != null) {
            openBinSetDialog(bs, false);
        }
    }//GEN-LAST:event_binSetEditButtonActionPerformed

    private void binSetDeleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_binSetDeleteButtonActionPerformed
        CFBinSet bs = getSelectedBinSet();
        if (bs == null) {
            return;
        }
        // Only the first expression set using this bin set is named in the confirmation, e.g. with
        // sets A and B on the bin set, the message mentions A alone.
        String dependentES = null;
        for (CFExpressionSet es : classifier.getExpressionsSets()) {
            if (es.getBinSet().equals(bs)) {
                dependentES = es.getDisplayName();
                break;
            }
        }

        String msg = dependentES == null
            ? NbBundle.getMessage(ExpressionSetPanel.class, "MSG_ConfirmDelBinSet1", bs.getDisplayName())
            : NbBundle.getMessage(ExpressionSetPanel.class, "MSG_ConfirmDelBinSet2", bs.getDisplayName(), dependentES);

        if (confirmDelete(msg)) {
            classifier.removeBinSet(bs);
            // Both combos are rebuilt with nothing requested, so the bin set combo shows its
            // choose placeholder and the expression set combo only the choose-bin-set-first entry.
            updateBinSetComboModel(classifier.getBinSets(), null);
            updateExprSetComboModel(null);
        }
    }//GEN-LAST:event_binSetDeleteButtonActionPerformed

    private void expressionSetComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_expressionSetComboActionPerformed
        // Cleared on every event, including ignored ones, so any selection change ends the
        // automatic renaming; callers that want it kept set it true again after rebuilding the
        // combo.
        keepFieldNameInExprSetSync = false;
        
        if (ignoreExprSetChange) {
            return;
        }

        //check the action
        Object selected = expressionSetCombo.getSelectedItem();
        
        if (CHOOSE_EXPR_SET.equals(selected)) {
            // No expression set: a null binding is passed on and the rows are cleared.
            updateExprSetDetails();
            return;
        }

        // Creating goes through addExprSet, which selects the new set and pushes it; any other
        // real set just refreshes the details and pushes its binding.
        if (CREATE_NEW_EXPR_SET.equals(selected)) {
            addExprSet();
        } else {
            updateExprSetDetails();
        }
    }//GEN-LAST:event_expressionSetComboActionPerformed

    /**
     * Creates an expression set for the selected bin set and the data field's type and selects it.
     * The default bin is the bin set's last bin, or null when it has no bins. If the data field's
     * type offers no operators, the first entity field whose type does becomes the data field and
     * a non-blocking message names the renderer and chosen field; if no field qualifies, dataField
     * stays as it was.
     */
    private void addExprSet() {
        CFBinSet binSet = (CFBinSet) binSetCombo.getSelectedItem(); //is available
        List<CFBin> bins = binSet.getBins();
        CFBin defaultBin = bins.isEmpty() ? null : bins.get(bins.size() - 1);

        List<CFOperator> supportedOperators = getSupportedOperators(dataField);
        
        if (supportedOperators.isEmpty()) {
            List<DFField> fields = dataField.getEntity().getFields().getItems();
            for (DFField f : fields) {
                if (!getSupportedOperators(f).isEmpty()) {
                    dataField = f;
                    break;
                }
            }

            NotifyDescriptor.Message dd = new NotifyDescriptor.Message(
                NbBundle.getMessage(ExpressionSetPanel.class, "MSG_OtherFieldUsed", rendererField.getName(), dataField.getName())
            );
            DialogDisplayer.getDefault().notifyLater(dd);
        }

        // The default name includes the data field's name, which is what setDataField later
        // replaces while the sync flag is on.
        String defaultName = NbBundle.getMessage(ExpressionSetPanel.class, "NAME_DefaultExprSetName", binSet.getDisplayName(), dataField.getName());
        CFFieldType fieldType = CFFieldTypes.findTypeFor(dataField);
        CFExpressionSet exprSet = classifier.createExpressionSetFor(binSet, defaultName, fieldType, defaultBin);
        updateExprSetComboModel(exprSet);
        // Set after the combo update, because selecting the new set fires the combo handler, which
        // clears the flag.
        keepFieldNameInExprSetSync = true;
    }

    private void expressionSetDeleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_expressionSetDeleteButtonActionPerformed
        CFExpressionSet exprSet = getSelectedExprSet();
        if (exprSet != null) {
            String msg = NbBundle.getMessage(ExpressionSetPanel.class, "MSG_ConfirmDelExprSet", exprSet.getDisplayName());
            if (confirmDelete(msg)) {
                // With the deleted set gone from the classifier, the rebuilt combo can't retain it
                // and falls back to its choose placeholder, which pushes a null binding.
                classifier.removeExpressionSet(exprSet);
                updateExprSetComboModel(null);
            }
        }
    }//GEN-LAST:event_expressionSetDeleteButtonActionPerformed

    private void fieldComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fieldComboActionPerformed
        // Identity comparison works because the model holds this very string; any other item is a
        // DFField.
        if (fieldCombo.getSelectedItem() == OTHER_TYPE_FIELD) {
            openFieldSelector();
        } else {
            setDataField((DFField) fieldCombo.getSelectedItem());
        }
    }//GEN-LAST:event_fieldComboActionPerformed

    /**
     * Switches the data field and carries the selected expression set along. If the field type
     * changes and the set isn't in sync mode, a converted copy is created and selected instead,
     * after which the method returns because the combo update already refreshed the details. In
     * sync mode the set's own field type is changed in place. With an unchanged type only the
     * rename and the rebinding below apply.
     */
    private void setDataField(DFField newDataField) {
        // Returns early on an equal field, which also ends the echo of the field combo's own
        // selection events.
        if (Objects.equal(dataField, newDataField)) {
            return;
        }

        DFField oldDataField = dataField;
        dataField = newDataField;
        CFExpressionSet es = getSelectedExprSet();

        // The field combo is rebuilt only on a type change, because it lists just the fields of
        // the current type; for a same-type switch the entries stay valid.
        if (CFFieldTypes.findTypeFor(oldDataField) != CFFieldTypes.findTypeFor(dataField)) {
            initFieldsComboModel(dataField);
            if (es != null) {
                CFFieldType newFieldType = CFFieldTypes.findTypeFor(dataField);
                //if the field name is not in sync, convert the expressions into a new expr. set
                if (!keepFieldNameInExprSetSync) {
                    //try to convert the operators and also create new expr. set,
                    //because user did not configured the CF yet
                    CFExpressionSet cloned = cloneExprSetWithDifferentFieldType(classifier, es, newFieldType, dataField);

                    // The copy now carries the field name, so later field changes rename it in
                    // place instead of cloning again.
                    updateExprSetComboModel(cloned); 
                    keepFieldNameInExprSetSync = true;
                    return;
                } else {
                    //update the existing expr. set
                    es.setFieldType(newFieldType);
                    // Refiltered by the new type, which clears the flag as above.
                    updateExprSetComboModel(es);
                    keepFieldNameInExprSetSync = true;
                }
            } else {
                updateExprSetComboModel(null);
            }
        }

        // Renames every occurrence of the old field name in the set's display name, e.g. with
        // fields Weight and Price, "Bins - Weight" becomes "Bins - Price"; names without the old
        // field name are left alone.
        if (keepFieldNameInExprSetSync && es != null) {
            String oldName = oldDataField.getName();
            String esName = es.getDisplayName();
            if (esName.contains(oldName)) {
                String name = esName.replace(oldName, dataField.getName());
                es.setDisplayName(name);

                expressionSetCombo.repaint();
            }
        }
        // Pushes the binding again so it refers to the new data field, even when the expression
        // set itself is unchanged.
        updateExprSetDetails();
    }

    /**
     * Creates a new expression set in the classifier with the same bin set and default bin but the
     * new field type, named after the bin set and the new field. Each expression is copied only if
     * its operator supports the new type and its values convert; for instance an expression whose
     * values fail conversion is dropped while the others are kept. The source set is left in the
     * classifier.
     */
    private static CFExpressionSet cloneExprSetWithDifferentFieldType(CFClassifier classifier, CFExpressionSet exprSet, CFFieldType fieldType, DFField field) {
        CFBinSet bs = exprSet.getBinSet();
        String newDisplayName = NbBundle.getMessage(ExpressionSetPanel.class, "NAME_DefaultExprSetName", bs.getDisplayName(), field.getName());
        //create destination expr. set
        CFExpressionSet cloned = classifier.createExpressionSetFor(bs, newDisplayName, fieldType, exprSet.getDefaultBin());
        //try to clone all expressions
        CFDataConvertor convertor = fieldType.getConvertor();
        for (CFExpression expr : exprSet.getExpressions()) {
            CFOperator operator = expr.getOperator();
            //is this operator available also for the new field type?
            if (!operator.isFieldTypeSupported(fieldType)) {
                continue; //the operator is not compatible with the destination field type
            }
            Object[] newValues = CFExpressionSet.convertValues(convertor, expr.getValues());
            if (newValues == null) {
                continue; //the values probably are not compatible with the new field type, skip the expression
            }
            cloned.addExpression(operator, newValues, expr.getBin());
        }
        return cloned;
    }

    /**
     * Deferred like openBinSetDialog. A cancelled selection leaves the data field unchanged.
     * Either way the field combo then shows the data field instead of the selector's item.
     */
    private void openFieldSelector() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DFField newDataField = selectField();
                if (newDataField != null) {
                    setDataField(newDataField);
                }
                // Reselects the data field in both outcomes, replacing the selector entry in the
                // combo; the resulting combo event reaches setDataField with the same field and
                // returns.
                fieldCombo.setSelectedItem(dataField);
            }
        });

    }

    /**
     * Offers every entity field with a supported type, of any type, starting at the current data
     * field. Returns the chosen field only when Select is pressed; cancel or closing the dialog
     * returns null.
     */
    private DFField selectField() {
        JButton okButton = new JButton(NbBundle.getMessage(ExpressionSetPanel.class, "LBL_Select")); //NOI18N
        List<DFField> allFields = dataField.getEntity().getFields().getItems();
        List<DFField> supportedFields = new ArrayList<DFField>(30);
        for (DFField f : allFields) {
            CFFieldType fType = CFFieldTypes.findTypeFor(f);
            if (fType != null) {
                supportedFields.add(f);
            }
        }

        DataFieldSelector panel = new DataFieldSelector(supportedFields, dataField, okButton);
        String title = NbBundle.getMessage(ExpressionSetPanel.class, "LBL_SelectFieldTitle"); //NOI18N
        DialogDescriptor dd = new DialogDescriptor(
                panel,
                title,
                true,
                new Object[]{okButton, DialogDescriptor.CANCEL_OPTION},
                okButton,
                DialogDescriptor.DEFAULT_ALIGN,
                null,
                null,
                true);

        Object ret = DialogDisplayer.getDefault().notify(dd);

        return ret == okButton ? panel.getSelectedField() : null;
    }

    /**
     * Returns true only when Delete is pressed; cancelling or closing the dialog yields another
     * value and so false.
     */
    private static boolean confirmDelete(String msg) {
        String title = NbBundle.getMessage(ExpressionSetPanel.class, "TITLE_ConfirmDelete");//NOI18N
        JButton deleteButton = new JButton(NbBundle.getMessage(ExpressionSetPanel.class, "LBL_Delete"));//NOI18N
        NotifyDescriptor dd = new NotifyDescriptor.Confirmation(msg, title);
        dd.setOptions(new Object[]{deleteButton, DialogDescriptor.CANCEL_OPTION});
        dd.setValue(deleteButton);
        return DialogDisplayer.getDefault().notify(dd) == deleteButton;
    }

    /**
     * Returns the operators registered for the field's type, or an empty list when the field has
     * no supported type; addExprSet relies on the empty result to look for another field.
     */
    public static ImmutableList<CFOperator> getSupportedOperators(DFField field) {
        CFFieldType fieldType = CFFieldTypes.findTypeFor(field);
        if (fieldType != null) {
            return CFOperator.getSupportedTypes().get(fieldType);
        } else {
            return ImmutableList.of();
        }

    }

    //--------------------------------------------------------------------------
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox binSetCombo;
    private JButton binSetDeleteButton;
    private JButton binSetEditButton;
    private JLabel binSetLabel;
    private JLabel errorLabel;
    private JComboBox expressionSetCombo;
    private JButton expressionSetDeleteButton;
    private JPanel expressionSetDetailsPanel;
    private JLabel expressionSetLabel;
    private JPanel expressionsListContainer;
    private JComboBox fieldCombo;
    private JLabel fieldLabel;
    private JLabel rendererFieldIcon;
    private JLabel rendererFieldNameLabel;
    // End of variables declaration//GEN-END:variables

}
