/*
 * Panel for picking a single data field from a list; the choice is read back through
 * getSelectedField. The constructor fills the list in the caller's order and preselects a field.
 * It then ties the caller's approve button to the list, enabling it only while some entry is
 * selected. initComponents must run first, because the constructor works on the list that it
 * creates.
 */
package com.im.ijc.cf.difbridge.api.ui;

import com.chemaxon.df.ui.util.DFObjectListCellRenderer;
import com.im.df.api.ddl.DFField;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.NbBundle;

class DataFieldSelector extends JPanel {


    /**
     * When selectThis is null the first field is preselected, so fields must then be non-empty. A
     * selectThis that is not in the list leaves nothing selected.
     */
    DataFieldSelector(List<DFField> fields, DFField selectThis, final JButton approveButton) {
        initComponents();
        final DefaultListModel model = new DefaultListModel();
        for (DFField f : fields) {
        	model.addElement(f);
        }
        fieldsList.setModel(model);
        if (selectThis == null) {
        	selectThis = fields.get(0);
        }
        // Selecting the currently selected field.
        fieldsList.setSelectedValue(selectThis, true);
        fieldsList.setCellRenderer(new DFObjectListCellRenderer());
        // The listener is added after the initial selection, so it does not run for it. The
        // approve button keeps the state the caller gave it until the user changes the selection.
        fieldsList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				approveButton.setEnabled(fieldsList.getSelectedIndex() >= 0);
			}
        	
        	
        });

    }

    /**
     * Returns null while no entry is selected.
     */
    public DFField getSelectedField() {
        return fieldsList.getSelectedValue();
    }
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        fieldListLabel = new JLabel();
        fieldScrollPane = new JScrollPane();
        fieldsList = new JList<>();

        fieldListLabel.setLabelFor(fieldsList);
        fieldListLabel.setText(NbBundle.getMessage(DataFieldSelector.class, "DataFieldSelector.fieldListLabel.text"));

        // Single selection matches getSelectedField, which can return only one field.
        fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fieldScrollPane.setViewportView(fieldsList);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The scroll pane has a fixed preferred size of 155 by 200 pixels. The trailing container
        // gaps absorb any extra space instead of stretching the list.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(fieldListLabel)
                    .addComponent(fieldScrollPane, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fieldListLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(fieldScrollPane, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private JLabel fieldListLabel;
    private JScrollPane fieldScrollPane;
    private JList<DFField> fieldsList;
}
