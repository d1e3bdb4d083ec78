/*
 * Edits a CFBinSet in a Swing form: the set's name at the top, its bins in a list on the left, and
 * on the right the selected bin's name plus the foreground, background and font of its formatter.
 * Edits go straight into the live CFBinSet and CFBin objects: text listeners write names, and the
 * change, clear and panel-click handlers install a new CFFormatter through changeFormatter. List
 * selection drives updateDetailPanel, which loads currentBin and currentFormatter. Most changes
 * end in updateButtonAndErrorMessage, which shows one validation message and enables the approve
 * buttons only when there is none. setBinSet must run before any user edit, since the listeners
 * and handlers dereference binSet.
 */
package com.im.ijc.cf.difbridge.api.ui;

import com.im.commons.ui.PropertyDisplayPanel;
import com.im.commons.ui.beans.DocumentAdapter;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Every edit is applied to the objects passed in as soon as it happens, so the panel has no
 * separate commit or cancel step of its own.
 */
public class BinSetPanel extends javax.swing.JPanel {
    /**
     * The set being edited, assigned by setBinSet; the name listener, validation and the add and
     * remove handlers all read it.
     */
    private CFBinSet binSet;

    /**
     * The bin shown in the detail panel, re-read from the list selection by updateDetailPanel;
     * null when nothing is selected, and the bin-name listener then writes nothing.
     */
    private CFBin currentBin;
    /**
     * Formatter of currentBin as last loaded or installed; the change and clear handlers read its
     * other two values so that editing one of foreground, background or font keeps the rest.
     */
    private CFFormatter currentFormatter;
    /**
     * Buttons enabled only while updateButtonAndErrorMessage finds no error; null until
     * setApproveButtons is called, and validation skips them until then.
     */
    private JButton[] approveButtons;

    /** Creates new form BinSetPanel */
    public BinSetPanel() {
        // Must run first, because the listeners below are attached to components that
        // initComponents creates.
        initComponents();

        // An empty name is never written to the set, which keeps its last non-empty name while the
        // error label reports the problem. A blank name such as two spaces is not empty, so it is
        // stored, yet the trimmed check still flags it and disables the approve buttons.
        binSetNameTF.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void change(DocumentEvent e) {
                String name = binSetNameTF.getText();
                if (!name.isEmpty()) {
                    binSet.setDisplayName(name);
                }
                updateButtonAndErrorMessage();
            }
        });

        // When no bin is selected, updateDetailPanel clears this field, and the null check keeps
        // that from renaming anything. Because currentBin is assigned before the field is refilled
        // on a selection change, text seen here always goes to the newly selected bin.
        binNameTF.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void change(DocumentEvent e) {
                String name = binNameTF.getText();
                if (currentBin != null) {
                    if (!name.isEmpty()) {
                        currentBin.setDisplayName(name);
                        // The list holds the same CFBin objects, so a repaint is enough to show
                        // the new name without rebuilding the model.
                        binsList.repaint();   // so we update our own list
                    }
                    updateButtonAndErrorMessage();
                }
            }
        });

        binsList.setCellRenderer(new ConditionalFormattingRenderer());
        binsList.getSelectionModel().addListSelectionListener
        (new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skipping adjusting events means the detail panel reloads once per settled
                // selection rather than on every intermediate step of a drag.
                if (!e.getValueIsAdjusting()) {
                    updateDetailPanel();
                }
            }
        });

        // At this point the set-name field is still empty, so the first branch of the check fires
        // and the short-circuit on isBinSelected keeps binSet, still null, from being read.
        updateButtonAndErrorMessage();
    }

    public void setApproveButtons(JButton[] approveButtons) {
        // Copies the array but not the buttons themselves. A null argument throws. The buttons
        // then follow the names already shown.
        this.approveButtons = Arrays.copyOf(approveButtons, approveButtons.length);
        // Applies the current validation result to the new buttons at once, so they start out
        // disabled if an error is already shown.
        updateButtonAndErrorMessage();
    }

    public void setBinSet(CFBinSet binSet) {
        // Assigned before the name field is filled, so the set-name listener that setText triggers
        // writes into this set and not a previous one or null.
        this.binSet = binSet;

        binSetNameTF.setText(binSet.getDisplayName());
        // Selecting the whole name lets typing replace it outright.
        binSetNameTF.selectAll();

        // Replacing the model clears the old selection, and the selection listener then reloads
        // the detail panel.
        binsList.setModel(createModel(binSet));

        // Selecting the first bin fires the selection listener, which loads that bin into the
        // detail panel; an empty set leaves nothing selected.
        if (binsList.getModel().getSize() > 0) {
            binsList.setSelectedIndex(0);
        }

        updateButtonAndErrorMessage();
    }

    /**
     * Builds a snapshot of the bins in getBins order. Renames show through because the elements
     * are the bins themselves, but additions and removals need a fresh model, which is why addBin
     * and removeBin call this again.
     */
    private static ListModel createModel(CFBinSet binSet) {
        DefaultListModel model = new DefaultListModel();
        for (CFBin bin : binSet.getBins()) {
            model.addElement(bin);
        }
        return model;
    }

    /**
     * Always rebuilds the details from the list selection rather than from currentBin, so it is
     * also the way to refresh after the bin's formatter changes.
     */
    private void updateDetailPanel() {
        currentBin = (CFBin) binsList.getSelectedValue();
        boolean enabled = currentBin != null;

        // Disabling every direct child of detailsPanel, including the change and clear buttons, is
        // what keeps those handlers from running with a null currentFormatter.
        for (Component comp : detailsPanel.getComponents()) {
            comp.setEnabled(enabled);
        }

        // With nothing selected the three display panels get null and show no value.
        currentFormatter = enabled ?
            currentBin.getFormatter() : null;
        ((ColorPanel) fgPanel).setValueToDisplay(
            enabled ? currentFormatter.getForeground() : null);
        ((ColorPanel) bgPanel).setValueToDisplay(
            enabled ? currentFormatter.getBackground() : null);
        ((FontPanel) fontPanel).setValueToDisplay(
            enabled ? currentFormatter.getFont() : null);

        // Runs after currentBin is assigned, so the bin-name listener triggered by this setText
        // targets the bin just selected.
        binNameTF.setText(enabled ? currentBin.getDisplayName() : "");

        updateButtonAndErrorMessage();
    }

    /**
     * Only the first problem found is shown, checked in order: empty set name, then empty
     * selected-bin name, then any bin with a blank name. For example, set name "A" with the
     * selected bin's field cleared to "" yields the bin-name message from the second branch.
     */
    private void updateButtonAndErrorMessage() {
        String err = null;

        boolean isBinSelected = binsList.getSelectedIndex() >= 0;
        if (binSetNameTF.getText().trim().isEmpty()) {
            err = NbBundle.getMessage(BinSetPanel.class,
                "MSG_BinSetNameCantBeEmpty");
        } else if (isBinSelected && binNameTF.getText().trim().isEmpty()) {
            err = NbBundle.getMessage(BinSetPanel.class,
                "MSG_BinNameCantBeEmpty");
        } else {
            // This also catches bins that are not selected, for instance one renamed to spaces
            // before another bin was chosen. The loop has no break, but each match sets the same
            // message, so the result is the same.
            for (CFBin bin : binSet.getBins()) {
                if (bin.getDisplayName().trim().isEmpty()) {
                    err = NbBundle.getMessage(BinSetPanel.class,
                        "MSG_BinNameCantBeEmpty");
                }
            }
        }
        // A single space instead of an empty string keeps the label's text height, so the layout
        // does not jump when a message appears or clears.
        errorLabel.setText(err == null ? " " : err);

        if (approveButtons != null) {
            for (int i = 0; i < approveButtons.length; i++) {
                approveButtons[i].setEnabled(err == null);
            }
        }

        // The remove button needs a selection and at least two bins, so the set can't be reduced
        // below one bin from here. With two bins and one selected it is enabled; after that
        // removal only one bin remains and it turns off.
        removeBin.setEnabled(isBinSelected && binSet.getBins().size() > 1);
    }

    /**
     * Typed display for a Color property; fgPanel and bgPanel are declared as JPanel and cast back
     * to this class wherever the value is shown or edited.
     */
    private static class ColorPanel extends PropertyDisplayPanel<Color> {
        public ColorPanel() {
            super(Color.class);
        }
    }
    /**
     * Typed display for a Font property; fontPanel is cast back to this class in the same way.
     */
    private static class FontPanel extends PropertyDisplayPanel<Font> {
        public FontPanel() {
            super(Font.class);
        }
    }

    /**
     * Installs a newly created formatter built from the three values instead of modifying the
     * existing one; a null argument clears that component. It requires currentBin to be non-null,
     * which the disabled detail controls and the panel-click guards ensure.
     */
    private void changeFormatter(Color fg, Color bg, Font font) {
        currentFormatter = CFFormatter.create(fg, bg, font);
        currentBin.setFormatter(currentFormatter);
        // Reloading through the selection refreshes the three display panels from the bin's new
        // formatter and reruns validation.
        updateDetailPanel();
        binsList.repaint();   // so we update our own list
    }

  /** This method is called from within the constructor to
     * initialize the form. WARNING: Do NOT modify this code. The content
     * of this method is always regenerated by the Form Editor.
     */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    binSetNameLabel = new JLabel();
    binSetNameTF = new JTextField();
    mainSplitPanel = new JSplitPane();
    binsPanel = new JPanel();
    binsLabel = new JLabel();
    binsSP = new JScrollPane();
    binsList = new JList<CFBin>();
    removeBin = new JButton();
    addBin = new JButton();
    detailsPanel = new JPanel();
    binNameLabel = new JLabel();
    binNameTF = new JTextField();
    fgLabel = new JLabel();
    fgPanel = new ColorPanel();
    fgChangeButton = new JButton();
    fgClearButton = new JButton();
    bgLabel = new JLabel();
    bgPanel = new ColorPanel();
    bgChangeButton = new JButton();
    bgClearButton = new JButton();
    fontLabel = new JLabel();
    fontPanel = new FontPanel();
    fontChangeButton = new JButton();
    fontClearButton = new JButton();
    errorLabel = new JLabel();

    binSetNameLabel.setLabelFor(binSetNameTF);
    Mnemonics.setLocalizedText(binSetNameLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.binSetNameLabel.text")); // NOI18N

    // The divider starts 120 pixels from the left, and a weight of 0.5 splits any later size
    // change evenly between the bin list and the details.
    mainSplitPanel.setDividerLocation(120);
    mainSplitPanel.setResizeWeight(0.5);

    binsLabel.setLabelFor(binsList);
    Mnemonics.setLocalizedText(binsLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.binsLabel.text")); // NOI18N

    // Single selection is required, since getSelectedValue drives one currentBin and one set of
    // detail fields.
    binsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    binsSP.setViewportView(binsList);

    // Icons are loaded as classpath resources from within the module's own jar.
    removeBin.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/remove.png"))); // NOI18N
    removeBin.setMinimumSize(new Dimension(20, 20));
    removeBin.setPreferredSize(new Dimension(20, 20));
    removeBin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        removeBinActionPerformed(evt);
      }
    });

    addBin.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/cf/difbridge/resources/add.png"))); // NOI18N
    addBin.setMinimumSize(new Dimension(20, 20));
    addBin.setPreferredSize(new Dimension(20, 20));
    addBin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        addBinActionPerformed(evt);
      }
    });

    GroupLayout binsPanelLayout = new GroupLayout(binsPanel);
    binsPanel.setLayout(binsPanelLayout);
    binsPanelLayout.setHorizontalGroup(
      binsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(binsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(binsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(binsSP, 0, 99, Short.MAX_VALUE)
          .addComponent(binsLabel)
          .addGroup(binsPanelLayout.createSequentialGroup()
            .addComponent(addBin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(removeBin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        .addContainerGap())
    );
    binsPanelLayout.setVerticalGroup(
      binsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(binsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(binsLabel)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(binsSP, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(binsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
          .addComponent(addBin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(removeBin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );

    mainSplitPanel.setLeftComponent(binsPanel);

    binNameLabel.setLabelFor(binNameTF);
    Mnemonics.setLocalizedText(binNameLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.binNameLabel.text")); // NOI18N

    Mnemonics.setLocalizedText(fgLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.fgLabel.text")); // NOI18N

    fgPanel.setBorder(BorderFactory.createEtchedBorder());
    fgPanel.setMinimumSize(new Dimension(100, 25));
    fgPanel.setPreferredSize(new Dimension(150, 25));
    fgPanel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        fgPanelMouseClicked(evt);
      }
    });
    // The generated layout is replaced here with a BorderLayout, the same as bgPanel below.
    fgPanel.setLayout(new BorderLayout());

    Mnemonics.setLocalizedText(fgChangeButton, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.fgChangeButton.text")); // NOI18N
    fgChangeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fgChangeButtonActionPerformed(evt);
      }
    });

    Mnemonics.setLocalizedText(fgClearButton, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.fgClearButton.text")); // NOI18N
    fgClearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fgClearButtonActionPerformed(evt);
      }
    });

    Mnemonics.setLocalizedText(bgLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.bgLabel.text")); // NOI18N

    bgPanel.setBorder(BorderFactory.createEtchedBorder());
    bgPanel.setMinimumSize(new Dimension(100, 25));
    bgPanel.setPreferredSize(new Dimension(150, 25));
    bgPanel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        bgPanelMouseClicked(evt);
      }
    });
    bgPanel.setLayout(new BorderLayout());

    Mnemonics.setLocalizedText(bgChangeButton, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.bgChangeButton.text")); // NOI18N
    bgChangeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        bgChangeButtonActionPerformed(evt);
      }
    });

    Mnemonics.setLocalizedText(bgClearButton, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.bgClearButton.text")); // NOI18N
    bgClearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        bgClearButtonActionPerformed(evt);
      }
    });

    Mnemonics.setLocalizedText(fontLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.fontLabel.text")); // NOI18N

    fontPanel.setBorder(BorderFactory.createEtchedBorder());
    fontPanel.setMinimumSize(new Dimension(100, 25));
    fontPanel.setPreferredSize(new Dimension(150, 25));
    fontPanel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        fontPanelMouseClicked(evt);
      }
    });

    GroupLayout fontPanelLayout = new GroupLayout(fontPanel);
    fontPanel.setLayout(fontPanelLayout);
    fontPanelLayout.setHorizontalGroup(
      fontPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 155, Short.MAX_VALUE)
    );
    fontPanelLayout.setVerticalGroup(
      fontPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 21, Short.MAX_VALUE)
    );

    Mnemonics.setLocalizedText(fontChangeButton, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.fontChangeButton.text")); // NOI18N
    fontChangeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fontChangeButtonActionPerformed(evt);
      }
    });

    Mnemonics.setLocalizedText(fontClearButton, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.fontClearButton.text")); // NOI18N
    fontClearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fontClearButtonActionPerformed(evt);
      }
    });

    GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
    detailsPanel.setLayout(detailsPanelLayout);
    detailsPanelLayout.setHorizontalGroup(
      detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, detailsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(fgLabel)
          .addComponent(binNameLabel)
          .addComponent(fontLabel)
          .addComponent(bgLabel))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
          .addComponent(binNameTF, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
          .addGroup(GroupLayout.Alignment.LEADING, detailsPanelLayout.createSequentialGroup()
            .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addGroup(GroupLayout.Alignment.LEADING, detailsPanelLayout.createSequentialGroup()
                .addComponent(fgPanel, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fgChangeButton))
              .addGroup(detailsPanelLayout.createSequentialGroup()
                .addComponent(bgPanel, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bgChangeButton))
              .addGroup(detailsPanelLayout.createSequentialGroup()
                .addComponent(fontPanel, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fontChangeButton)))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(fontClearButton)
              .addComponent(bgClearButton)
              .addComponent(fgClearButton))))
        .addContainerGap())
    );
    detailsPanelLayout.setVerticalGroup(
      detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(detailsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(binNameLabel)
          .addComponent(binNameTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
          .addComponent(fgLabel)
          .addComponent(fgPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(fgChangeButton)
            .addComponent(fgClearButton)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
          .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(bgChangeButton)
            .addComponent(bgClearButton))
          .addComponent(bgPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(bgLabel))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(fontChangeButton)
            .addComponent(fontClearButton))
          .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(fontLabel)
            .addComponent(fontPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        .addContainerGap(132, Short.MAX_VALUE))
    );

    mainSplitPanel.setRightComponent(detailsPanel);

    // The initial text comes from the bundle, but updateButtonAndErrorMessage overwrites it at the
    // end of the constructor.
    errorLabel.setForeground(Color.red);
    Mnemonics.setLocalizedText(errorLabel, NbBundle.getMessage(BinSetPanel.class, "BinSetPanel.errorLabel.text")); // NOI18N

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
          .addComponent(mainSplitPanel, GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(binSetNameLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(binSetNameTF))
          .addComponent(errorLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(binSetNameLabel)
          .addComponent(binSetNameTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(mainSplitPanel)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(errorLabel)
        .addContainerGap())
    );
  }// </editor-fold>//GEN-END:initComponents

    private void fgClearButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_fgClearButtonActionPerformed
    {//GEN-HEADEREND:event_fgClearButtonActionPerformed
        // Clearing passes null for the foreground only; background and font are carried over from
        // currentFormatter.
        changeFormatter(null, currentFormatter.getBackground(), currentFormatter.getFont());
    }//GEN-LAST:event_fgClearButtonActionPerformed

    private void fgChangeButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_fgChangeButtonActionPerformed
    {//GEN-HEADEREND:event_fgChangeButtonActionPerformed
        String title = NbBundle.getMessage(BinSetPanel.class, "TIT_EditFgColor");
        // The editor opens on the panel's current value; the result is cast to Color, and a null
        // result leaves the formatter unchanged.
        Color newValue = (Color) ((ColorPanel) fgPanel).openCustomEditor(title);
        if (newValue != null) {
            changeFormatter(newValue, currentFormatter.getBackground(), currentFormatter.getFont());
        }
    }//GEN-LAST:event_fgChangeButtonActionPerformed

    private void bgChangeButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_bgChangeButtonActionPerformed
    {//GEN-HEADEREND:event_bgChangeButtonActionPerformed
        String title = NbBundle.getMessage(BinSetPanel.class, "TIT_EditBgColor");
        // Same as the foreground editor, but the chosen color replaces only the background.
        Color newValue = (Color) ((ColorPanel) bgPanel).openCustomEditor(title);
        if (newValue != null) {
            changeFormatter(currentFormatter.getForeground(), newValue, currentFormatter.getFont());
        }
    }//GEN-LAST:event_bgChangeButtonActionPerformed

    private void fontChangeButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_fontChangeButtonActionPerformed
    {//GEN-HEADEREND:event_fontChangeButtonActionPerformed
        String title = NbBundle.getMessage(BinSetPanel.class, "TIT_EditFont");
        // The font editor result replaces only the font, keeping both colors.
        Font newValue = (Font) ((FontPanel) fontPanel).openCustomEditor(title);
        if (newValue != null) {
            changeFormatter(currentFormatter.getForeground(), currentFormatter.getBackground(), newValue);
        }
    }//GEN-LAST:event_fontChangeButtonActionPerformed

    private void bgClearButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_bgClearButtonActionPerformed
    {//GEN-HEADEREND:event_bgClearButtonActionPerformed
        // Clears the background only and keeps the foreground and font.
        changeFormatter(currentFormatter.getForeground(), null, currentFormatter.getFont());
    }//GEN-LAST:event_bgClearButtonActionPerformed

    private void fontClearButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_fontClearButtonActionPerformed
    {//GEN-HEADEREND:event_fontClearButtonActionPerformed
        // Clears the font only and keeps both colors.
        changeFormatter(currentFormatter.getForeground(), currentFormatter.getBackground(),
            null);
    }//GEN-LAST:event_fontClearButtonActionPerformed

    private void fgPanelMouseClicked(MouseEvent evt)//GEN-FIRST:event_fgPanelMouseClicked
    {//GEN-HEADEREND:event_fgPanelMouseClicked
        // The guard makes a click on the swatch do nothing while no bin is selected; otherwise it
        // behaves exactly like the change button.
        if (currentFormatter != null) {
            fgChangeButtonActionPerformed(null);
        }
    }//GEN-LAST:event_fgPanelMouseClicked

    private void addBinActionPerformed(ActionEvent evt)//GEN-FIRST:event_addBinActionPerformed
    {//GEN-HEADEREND:event_addBinActionPerformed
        String defaultName = NbBundle.getMessage(BinSetPanel.class, "MSG_DefaultBinName");
        // The new bin gets the default name from the bundle and the default formatter, and is
        // added through the set so that getBins includes it.
        CFBin bin = binSet.addBin(defaultName, CFFormatter.DEFAULT);
        binsList.setModel(createModel(binSet));
        // Selecting the new bin fires the selection listener, which fills the name field with the
        // default name and reruns validation, enabling the remove button once there are two or
        // more bins.
        binsList.setSelectedValue(bin, true);
        // Deferred until the current event has been handled, so the select-all and focus act on
        // the field after the selection has refilled it and typing replaces the default name.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                binNameTF.selectAll();
                binNameTF.requestFocus();
            }
        });
    }//GEN-LAST:event_addBinActionPerformed

    private void bgPanelMouseClicked(MouseEvent evt)//GEN-FIRST:event_bgPanelMouseClicked
    {//GEN-HEADEREND:event_bgPanelMouseClicked
        // Same guard as the foreground swatch: it opens the background editor only when a bin is
        // selected.
        if (currentFormatter != null) {
            bgChangeButtonActionPerformed(null);
        }
    }//GEN-LAST:event_bgPanelMouseClicked

    private void fontPanelMouseClicked(MouseEvent evt)//GEN-FIRST:event_fontPanelMouseClicked
    {//GEN-HEADEREND:event_fontPanelMouseClicked
        // Opens the font editor only when a bin is selected.
        if (currentFormatter != null) {
            fontChangeButtonActionPerformed(null);
        }
    }//GEN-LAST:event_fontPanelMouseClicked

    private void removeBinActionPerformed(ActionEvent evt)//GEN-FIRST:event_removeBinActionPerformed
    {//GEN-HEADEREND:event_removeBinActionPerformed
        if (currentBin != null) {
            // The position is taken before removal so the selection can stay in place. For bins A,
            // B, C with C at index 2 removed, the count drops to 2 and min(2, 1) selects B;
            // removing A at 0 selects B at index 0.
            int index = binSet.getBins().indexOf(currentBin);
            binSet.removeBin(currentBin);
            binsList.setModel(createModel(binSet));
            int count = binSet.getBins().size();
            if (count > 0) {
                index = Math.min(index, count - 1);
                binsList.setSelectedIndex(index);
            }
            // Called explicitly because no selection event fires when the set ends up empty, and
            // the remove button and messages must still be updated.
            updateButtonAndErrorMessage();
        }

    }//GEN-LAST:event_removeBinActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton addBin;
  private JButton bgChangeButton;
  private JButton bgClearButton;
  private JLabel bgLabel;
  private JPanel bgPanel;
  private JLabel binNameLabel;
  private JTextField binNameTF;
  private JLabel binSetNameLabel;
  private JTextField binSetNameTF;
  private JLabel binsLabel;
  /**
   * Declared raw although created as JList<CFBin>; values read from it are cast to CFBin.
   */
  private JList binsList;
  private JPanel binsPanel;
  private JScrollPane binsSP;
  private JPanel detailsPanel;
  private JLabel errorLabel;
  private JButton fgChangeButton;
  private JButton fgClearButton;
  private JLabel fgLabel;
  /**
   * Holds a ColorPanel created in initComponents, which the handlers rely on when casting.
   */
  private JPanel fgPanel;
  private JButton fontChangeButton;
  private JButton fontClearButton;
  private JLabel fontLabel;
  /**
   * Holds a FontPanel created in initComponents, which the font handlers cast back to.
   */
  private JPanel fontPanel;
  private JSplitPane mainSplitPanel;
  private JButton removeBin;
  // End of variables declaration//GEN-END:variables

}
