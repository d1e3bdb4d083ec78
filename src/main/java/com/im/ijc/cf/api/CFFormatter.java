package com.im.ijc.cf.api;

import java.awt.Color;
import java.awt.Font;

/**
 * How the values of a bin are shown. Immutable: a null part keeps the look of the view.
 */
public final class CFFormatter {

    public static final CFFormatter DEFAULT = new CFFormatter(null, null, null);

    private final Color foreground;
    private final Color background;
    private final Font font;

    private CFFormatter(Color foreground, Color background, Font font) {
        this.foreground = foreground;
        this.background = background;
        this.font = font;
    }

    public static CFFormatter create(Color foreground, Color background, Font font) {
        return new CFFormatter(foreground, background, font);
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public Font getFont() {
        return font;
    }
}
