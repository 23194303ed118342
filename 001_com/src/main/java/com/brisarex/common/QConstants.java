/*
 * Shared AWT colors given as RGB components, and the process exit codes used by the application.
 */
package com.brisarex.common;

import java.awt.Color;

public class QConstants {

    public static final Color PRIMARY_RED = new Color(192, 25, 51);
    public static final Color DARK_RED = new Color(150, 20, 25);

    /**
     * Alpha 100 of 255 makes this grey partly transparent; every other color here is opaque.
     */
    public static final Color OVERLAY_GREY = new Color(224, 224, 224, 100);

    public static final Color LIGHT_GREY = new Color(229, 229, 229);
    public static final Color MEDIUM_GREY = new Color(196, 196, 196);
    public static final Color DARK_GREY = new Color(110, 110, 110);
    public static final Color DARKER_GREY = new Color(76, 76, 76);

    public static final Color TEXT_GREY = new Color(51, 51, 51);
    public static final Color LIGHTEST_GREY = new Color(242, 242, 242);

    public static final Color NEAR_WHITE = new Color(254, 254, 254);

    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color DARK_YELLOW = new Color(180, 180, 0);
    public static final Color GREEN = new Color(70, 180, 55);
    public static final Color BLUE = new Color(15, 150, 205);

    public static final Color WHITE = Color.WHITE;

    public enum ExitCode {
        /**
         * EXIT_OK and SIGN_OK share code 0, so a numeric value alone cannot tell them apart when
         * mapping back to a constant.
         */
        EXIT_OK(0), SIGN_OK(0), SIGN_NOTSIGNED(1), SIGN_ERROR(2), ERROR(100);
        public final int value;

        ExitCode(int value) {
            this.value = value;
        }
    }

}
