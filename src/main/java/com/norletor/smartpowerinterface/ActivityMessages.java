/*
 * Constants the activity's handler matches to recognise internal string commands.
 */
package com.norletor.smartpowerinterface;

public class ActivityMessages {

    public static final int INTERNAL_MESSAGE = -1;
    public static final String MSG_SWAP_TO_POWEROFF_VIEW = "com.norletor.smartpowerinterface.swap_to_poweroff";

}
