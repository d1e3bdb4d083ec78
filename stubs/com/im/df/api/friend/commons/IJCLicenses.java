/*
 * STAND-IN for the host application's licence check, which is not part of this module. It
 * always refuses: no start, setting or test may pass it.
 */
package com.im.df.api.friend.commons;

/**
 * The licences of the host application.
 */
public final class IJCLicenses {

    private IJCLicenses() {
    }

    public static boolean hasVisualizationLicense() {
        return false;
    }
}
