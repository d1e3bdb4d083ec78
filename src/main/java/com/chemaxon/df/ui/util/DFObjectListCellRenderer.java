/*
 * Renders list entries so that a DFField shows as its name with an icon chosen from its data type
 * capability, while any other value goes through the default renderer as text with no icon.
 */
package com.chemaxon.df.ui.util;

import com.im.commons.ui.util.CommonImageUtilities;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.util.DIFUtilities;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Shows a data field by its name and the icon of its data type, and any other value as text.
 */
public class DFObjectListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Icon icon = null;
        // The icon is resolved before the value is replaced by the name, because resolving needs
        // the field itself.
        if (value instanceof DFField) {
            icon = resolveIcon((DFField) value);
            value = ((DFField) value).getName();
        }
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Set after the super call, which sets its own icon from the value, so the field's icon
        // wins; for other values it stays null.
        setIcon(icon);
        return this;
    }

    public static Icon resolveIcon(DFField field) {
        DFFieldDataTypeCapability dataType = DIFUtilities.findCapability(field, DFFieldDataTypeCapability.class);
        // A field without a data type capability passes null to findIcon, which as shown still
        // returns the blank placeholder.
        return new ImageIcon(CommonImageUtilities.findIcon(dataType != null ? dataType.getClass() : null));
    }
}
