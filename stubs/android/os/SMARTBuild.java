/*
 * Stand-in for the platform's facts of the panel's model, read from system properties so that a
 * run can set them. Unset means no.
 */
package android.os;

public class SMARTBuild {

    public static class MODEL {

        public static boolean isPlatform995() {
            return SystemProperties.getBoolean("ro.board.platform995", false);
        }
    }
}
