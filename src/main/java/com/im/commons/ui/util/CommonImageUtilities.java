package com.im.commons.ui.util;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The images of the application's types.
 */
public final class CommonImageUtilities {

    /**
     * The module ships no type icons yet: every type gets this blank 16x16 placeholder.
     */
    private static final Image PLACEHOLDER = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

    private CommonImageUtilities() {
    }

    /**
     * Returns the icon of the type, such as a field's data type capability.
     */
    public static Image findIcon(Class<?> type) {
        return PLACEHOLDER;
    }
}
