package com.im.commons.ui;

import java.awt.Color;

/**
 * Swing helpers.
 */
public final class UIUtilities {

    private UIUtilities() {
    }

    /**
     * Blends two colors, each channel taking the ratio (0 to 1) of the first color and the rest
     * of the second.
     */
    public static Color mixColors(Color first, Color second, float ratio) {
        return new Color(mix(first.getRed(), second.getRed(), ratio), mix(first.getGreen(), second.getGreen(), ratio),
                mix(first.getBlue(), second.getBlue(), ratio), mix(first.getAlpha(), second.getAlpha(), ratio));
    }

    private static int mix(int first, int second, float ratio) {
        return Math.round(first * ratio + second * (1 - ratio));
    }
}
