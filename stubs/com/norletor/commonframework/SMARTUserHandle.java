/*
 * Stand-in for the platform's user handles: the owner user.
 */
package com.norletor.commonframework;

import android.os.UserHandle;

public class SMARTUserHandle {

    public static final UserHandle OWNER = UserHandle.OWNER;
}
