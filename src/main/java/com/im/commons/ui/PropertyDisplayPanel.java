package com.im.commons.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

/**
 * Shows a value of a property, a Color or a Font, by painting it, and edits it in a modal dialog.
 * The layout is left to the form, so the value is painted rather than shown by child components.
 */
public class PropertyDisplayPanel<T> extends JPanel {

    private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    private final Class<T> type;
    private T value;

    public PropertyDisplayPanel(Class<T> type) {
        this.type = type;
    }

    /**
     * Null shows nothing.
     */
    public void setValueToDisplay(T value) {
        this.value = value;
        repaint();
    }

    /**
     * Opens the editor of the type on the displayed value: a colour chooser for a Color, else
     * family, style and size of a Font.
     *
     * @return the chosen value, or null when the dialog was cancelled
     */
    public T openCustomEditor(String title) {
        JComponent editor = type == Color.class ? new JColorChooser(value != null ? (Color) value : Color.WHITE)
                : new FontEditor(value != null ? (Font) value : DEFAULT_FONT);
        if (DialogDisplayer.getDefault().notify(new DialogDescriptor(editor, title)) != DialogDescriptor.OK_OPTION) {
            return null;
        }
        return type.cast(editor instanceof JColorChooser ? ((JColorChooser) editor).getColor()
                : ((FontEditor) editor).getSelectedFont());
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets insets = getInsets();
        if (value instanceof Color) {
            g.setColor((Color) value);
            g.fillRect(insets.left + 2, insets.top + 2, getWidth() - insets.left - insets.right - 4,
                    getHeight() - insets.top - insets.bottom - 4);
        } else if (value instanceof Font) {
            Font font = (Font) value;
            g.setFont(font);
            g.setColor(getForeground());
            FontMetrics metrics = g.getFontMetrics();
            String text = font.getFamily() + ", " + FontEditor.styleName(font.getStyle()) + ", " + font.getSize();
            g.drawString(text, insets.left + 4, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
        }
    }

    /**
     * Family, style and size of a font; the style combo's index is the font style.
     */
    private static final class FontEditor extends JPanel {

        private final JComboBox<String> familyCombo = new JComboBox<>(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        private final JComboBox<String> styleCombo = new JComboBox<>(new String[]{
            styleName(Font.PLAIN), styleName(Font.BOLD), styleName(Font.ITALIC), styleName(Font.BOLD | Font.ITALIC)});
        private final JSpinner sizeSpinner;

        FontEditor(Font font) {
            super(new FlowLayout(FlowLayout.LEADING));
            familyCombo.setSelectedItem(font.getFamily());
            styleCombo.setSelectedIndex(font.getStyle());
            sizeSpinner = new JSpinner(new SpinnerNumberModel(font.getSize(), 1, 200, 1));
            add(new JLabel(NbBundle.getMessage(PropertyDisplayPanel.class, "LBL_FontFamily")));
            add(familyCombo);
            add(new JLabel(NbBundle.getMessage(PropertyDisplayPanel.class, "LBL_FontStyle")));
            add(styleCombo);
            add(new JLabel(NbBundle.getMessage(PropertyDisplayPanel.class, "LBL_FontSize")));
            add(sizeSpinner);
        }

        Font getSelectedFont() {
            return new Font((String) familyCombo.getSelectedItem(), styleCombo.getSelectedIndex(),
                    (Integer) sizeSpinner.getValue());
        }

        static String styleName(int style) {
            return NbBundle.getMessage(PropertyDisplayPanel.class, "LBL_FontStyle" + style);
        }
    }
}
