/*
 * Stand-in for the platform's screen manager message types that a hit test rect message carries.
 */
package com.norletor.libspm;

public class SPMMessageHandler {

    public enum VIDEO_INPUT_PORT {
        NONE
    }

    public enum HITTEST_Z_ORDER_PRIORITY {
        PRIORITY_POWERAPP_SCREENOFF
    }

    public static class TOUCH_AREA {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public TOUCH_AREA(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static class TOUCH_HITTEST_RECT {
        public VIDEO_INPUT_PORT destinationPort;
        public TOUCH_AREA sourceSpace;
        public TOUCH_AREA destinationSpace;
        public HITTEST_Z_ORDER_PRIORITY iZPriority;
        public String sID;
    }
}
