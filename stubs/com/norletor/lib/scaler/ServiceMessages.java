/*
 * Stand-in for the platform's facts of the board, read from system properties so that a run can
 * set them. Unset means no.
 */
package com.norletor.lib.scaler;

import android.os.SystemProperties;

public class ServiceMessages {

    public static class BoardUtils {

        public static boolean hasPhysicalHomeButton() {
            return SystemProperties.getBoolean("ro.board.physical_home_button", false);
        }

        public static boolean isIQModel() {
            return SystemProperties.getBoolean("ro.board.iq_model", false);
        }
    }
}
