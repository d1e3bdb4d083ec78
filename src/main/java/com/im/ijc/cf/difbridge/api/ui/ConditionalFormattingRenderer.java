/*
 * Renders conditional-formatting objects in Swing lists and combo boxes. It swaps each value for a
 * display string before handing it to DefaultListCellRenderer, then decorates the label that comes
 * back. Bins get their formatter's colors and field types get an icon. Bin sets and expression
 * sets are shown in bold unless the renderer was built for the template manager window, and values
 * of any other type reach the default rendering unchanged.
 */
package com.im.ijc.cf.difbridge.api.ui;

import com.im.commons.ui.UIUtilities;
import com.im.commons.ui.util.CommonImageUtilities;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.api.CFOperator;
import com.im.ijc.cf.difbridge.api.CFFieldTypes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.openide.util.NbBundle;

public class ConditionalFormattingRenderer extends DefaultListCellRenderer {
	private static final String BOLD_BEGIN = "<html><b>";
	private static final String BOLD_END   = "</b></html>";

	/**
	 * When true, bin set and expression set names are shown plain instead of being wrapped in the
	 * HTML bold tags.
	 */
	private boolean forTemplateManagerWindow;

	public ConditionalFormattingRenderer() {
		this(false);
	}

	public ConditionalFormattingRenderer(boolean forTemplateManagerWindow) {
		this.forTemplateManagerWindow = forTemplateManagerWindow;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// Kept because value is replaced by a string below, while the bin colors applied after the
		// default rendering still need the original object.
		Object origValue = value;
		Image icon       = null;
		if (value instanceof CFBin) {
			value = ((CFBin) value).getDisplayName();
		} else if (value instanceof CFBinSet) {
			value = ((CFBinSet) value).getDisplayName();
			if (!forTemplateManagerWindow) {
				value = BOLD_BEGIN + value + BOLD_END;
			}
		} else if (value instanceof BinSetTemplateHolder) {
			String displayName = ((BinSetTemplateHolder) value).getOriginal().getDisplayName();
			// A template holder renders as a localized prompt built from the template's name,
			// which tells it apart from an ordinary bin set listed with the same name.
			value       = NbBundle.getMessage(ConditionalFormattingRenderer.class, "MSG_CreateNewBinSetFromTemplate", displayName);
		} else if (value instanceof CFExpressionSet) {
			value = ((CFExpressionSet) value).getDisplayName();
			if (!forTemplateManagerWindow) {
				value = BOLD_BEGIN + value + BOLD_END;
			}
		} else if (value instanceof CFOperator) {
			value = ((CFOperator) value).getDisplayName();
		} else if (value instanceof CFFieldType) {
			CFFieldType ft = (CFFieldType) value;
			value = CFFieldTypes.getDisplayName(ft);
			icon  = CommonImageUtilities.findIcon(CFFieldTypes.getCapabilityType(ft));
		}
		Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Colors are applied after super, which resets the label to list or selection colors on
		// each call. A selected bin keeps a hint of its own background by mixing it with the
		// selection background at weight 0.25f. A null formatter color leaves the default in
		// place.
		if (origValue instanceof CFBin) {
			CFBin bin = (CFBin) origValue;
			Color c   = bin.getFormatter().getBackground();
			if (c != null) {
				if (isSelected) {
					c = UIUtilities.mixColors(c, comp.getBackground(), 0.25f);
				}
				setBackground(c);
			}
			c = bin.getFormatter().getForeground();
			if (c != null) {
				setForeground(c);
			}
		}
		// The icon is set on every call, to null when none was found, because the same label
		// renders each cell and would otherwise keep the previous field type's icon.
		if (comp instanceof JLabel) {
			((JLabel) comp).setIcon(icon != null ? new ImageIcon(icon) : null);
		}
		return comp;
	}

}
