/*
 * Stand-in for the platform's update service: one registry of held wake locks for the process,
 * and the boot update state, read from a system property so that a run can set it.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.SystemProperties;

import java.util.HashSet;
import java.util.Set;

public class SMARTUpdateService {

    private static final Set<WakeLock> sHeldLocks = new HashSet<>();

    public static SMARTUpdateService create(Context context) {
        return new SMARTUpdateService();
    }

    /** @param flags a mask of the flags the lock holds */
    public WakeLock newWakeLock(int flags, String tag) {
        return new WakeLock(flags);
    }

    public boolean isBootUpdatesCompleted() {
        return !SystemProperties.getBoolean("sys.update.boot_pending", false);
    }

    /** True while a held lock shares a flag with the mask. */
    public boolean isWakeLockHeld(int flags) {
        synchronized (sHeldLocks) {
            for (WakeLock lock : sHeldLocks) {
                if ((lock.mFlags & flags) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class WakeLock {

        private final int mFlags;

        private WakeLock(int flags) {
            mFlags = flags;
        }

        public void setHeldState(boolean held) {
            synchronized (sHeldLocks) {
                if (held) {
                    sHeldLocks.add(this);
                } else {
                    sHeldLocks.remove(this);
                }
            }
        }
    }
}
