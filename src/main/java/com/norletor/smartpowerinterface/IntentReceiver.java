/*
 * Forwards each broadcast that has a non-empty action to PowerInterfaceService, wrapped whole in
 * an extra, so every decision about the broadcast is made in the service.
 */
package com.norletor.smartpowerinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

/**
 * The BroadcastReceiver manages intents
 * 
 */
public class IntentReceiver extends BroadcastReceiver {

    private static final String TAG = "smartpower.IntentReceiver";

    public static final String EXTRA_INTENT = "intent";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive," + intent.getAction());

        if (!TextUtils.isEmpty(intent.getAction())) {
            Intent service = new Intent(context, PowerInterfaceService.class);
            // The service reads the original broadcast back from this extra key in onStartCommand.
            service.putExtra(EXTRA_INTENT, intent);
            context.startServiceAsUser(service, UserHandle.OWNER);
        }
    }
}
