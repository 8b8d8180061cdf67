/*
 * Stays subscribed to power-state messages from the MCU service and turns those messages and
 * forwarded broadcasts into launches of PowerInterfaceActivity with a chosen view type.
 * IntentReceiver starts it with the original broadcast in an extra, and onStartCommand maps
 * energy-saving and shutdown transitions to energy-save and soft-off launches. IncomingHandler
 * maps reboot, power-state and update-state commands, plus message 1001, to soft-off or power-off
 * launches. Each launch is single-top in a new task, so an activity already on top receives it in
 * onNewIntent instead of being created again.
 */
package com.norletor.smartpowerinterface;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTMCUService;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

public class PowerInterfaceService extends Service {

    private static final String TAG = "smartpower.Service";

    private Messenger mMcuMessenger;

    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message theMessage) {

            switch (theMessage.what) {
                case 1010: // MSG_REBOOT_CMD
                    Log.i(TAG, "received MSG_REBOOT_CMD - " + theMessage.arg1);
                    // Only arg1 1 launches the soft-off view; other reboot values are only logged.
                    if (theMessage.arg1 == 1)
                        launchView(PowerInterfaceActivity.SOFT_OFF_VIEW);

                    break;
                case 1009: // MSG_POWER_STATE_ON_CMD
                    Log.i(TAG, "received MSG_POWER_STATE_ON_CMD - " + theMessage.arg1);

                    // arg1 0 launches the power-off view; a subscribed activity also handles this
                    // command, and its power-off swap is skipped when one is already shown.
                    if (theMessage.arg1 == 0) {
                        launchView(PowerInterfaceActivity.POWER_OFF_VIEW);
                    }

                    break;
                case 1011: // MSG_UPDATE_STATE_CMD
                    Log.i(TAG, "received MSG_UPDATE_STATE_CMD - " + theMessage.arg1);

                    if (theMessage.arg1 == 0) {
                        launchView(PowerInterfaceActivity.POWER_OFF_VIEW);
                    }
                    break;

                // Launches the soft-off view whatever the message arguments are.
                case 1001:
                    launchView(PowerInterfaceActivity.SOFT_OFF_VIEW);
                    break;
                default:
                    Log.e(TAG, "Unhandled message " + theMessage.what);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // The lookup happens once per service instance; if it fails, the service stays
        // unsubscribed until it is created again.
        mMcuMessenger = getServiceMessenger();
        if (mMcuMessenger != null) {
            subscribeToMCU();
        } else {
            Log.e(TAG, "Failed get MCU messenger");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart under START_STICKY can deliver a null intent, and intents without the wrapped
        // broadcast are ignored.
        if (intent != null) {
            Intent broadcast = intent.getParcelableExtra(IntentReceiver.EXTRA_INTENT);

            if (broadcast != null) {
                String action = broadcast.getAction();
                Log.i(TAG, "onStartCommand, action " + action);

                // Boot completed only needs the service to be running, which onCreate has already
                // handled along with the subscription.
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    Log.i(TAG, "boot completed");
                } else if ("com.norletor.intent.action.ENERGY_SAVING_TRANSITION".equals(action)) {
                    // requested_state defaults to 0; only 1 turns on the power-save transition, so
                    // 0 or any other value shows the energy-save view without it.
                    int requestedState = broadcast.getIntExtra("requested_state", 0);
                    // launch the energy save view, telling it whether to transition into power save
                    Intent launchIntent = getViewTypeLaunchIntent(PowerInterfaceActivity.ENERGY_SAVE_VIEW);
                    launchIntent.putExtra(PowerInterfaceActivity.EXTRA_TRANSITION_POWERSAVE,
                            (requestedState == 1));

                    launchView(launchIntent);
                } else if ("com.norletor.intent.action.SHUTDOWN_TRANSITION".equals(action)) {
                    Intent launchIntent = getViewTypeLaunchIntent(PowerInterfaceActivity.SOFT_OFF_VIEW);
                    // A shutdown transition shows soft off without user confirmation, whereas the
                    // activity uses true when the extra is absent.
                    launchIntent.putExtra(PowerInterfaceActivity.EXTRA_USER_CONFIRM, false);
                    launchView(launchIntent);
                }
            }
        }

        // Sticky, so the system may recreate the service after it is killed, running onCreate
        // again and resubscribing.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Only a service that obtained a messenger subscribed, so only then is an unsubscribe
        // sent.
        if (mMcuMessenger != null) {
            unsubscribeToMCU();
            mMcuMessenger = null;
        }
        super.onDestroy();
    }

    private Messenger getServiceMessenger() {

        IBinder b = (IBinder) this.getApplicationContext()
                .getSystemService("SMARTMCUService");
        // asInterface returns null for a null binder, which the check below turns into a null
        // result.
        ISMARTMCUService mcuService = ISMARTMCUService.Stub.asInterface(b);

        if (mcuService != null) {
            try {
                return mcuService.getMessenger();
            } catch (RemoteException e) {
                Log.e(TAG, "Failure to retrieve SMARTMCUService Messenger", e);
            }
        }

        return null;
    }

    /**
     * Registers to MCU for interesting power state events.
     */
    private void subscribeToMCU() {
        // replyTo registers the service's own messenger, so power-state messages reach
        // IncomingHandler.
        Message msg = Message.obtain(null, 1, 1000, 0); // 1000 for
                                                        // "powerstate"
        msg.replyTo = mMessenger;
        try {
            mMcuMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Caught RemoteException subscribing to PowerState.", e);
        } catch (Exception e) {
            Log.e(TAG, "Caught unhandled exception subscribing to PowerState.", e);
        }
    }

    /**
     * unregisters to MCU for interesting messages.
     */
    private void unsubscribeToMCU() {
        Log.d(TAG, "unsubscribing to MCU power state msgs");
        // Same category and replyTo as the subscription, with the unsubscribe code; onDestroy
        // clears the field afterwards.
        Message msg = Message.obtain(null, 2, 1000, 0);
        msg.replyTo = mMessenger;
        try {
            mMcuMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Caught RemoteException unsubscribing to PowerState.", e);
        } catch (Exception e) {
            Log.e(TAG, "Caught unhandled exception unsubscribing to PowerState.", e);
        }
    }

    /**
     * Generates a launch intent for one of the views
     * 
     * @param typeOfInterface = name of interface that should be launched by the intent
     * @return the launch intent for the specified interface
     */
    private Intent getViewTypeLaunchIntent(String typeOfInterface) {
        // NEW_TASK is needed because the start comes from a non-activity context, and SINGLE_TOP
        // sends a repeat launch to onNewIntent of an activity already on top.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(getApplicationContext(), PowerInterfaceActivity.class);
        intent.putExtra(PowerInterfaceActivity.VIEW_TYPE, typeOfInterface);
        return intent;
    }

    /**
     * @param launchIntent = launch intent to launch the given interface
     */
    private void launchView(Intent launchIntent) {
        // Started for the current user, while IntentReceiver starts this service for the owner.
        getApplicationContext().startActivityAsUser(launchIntent, UserHandle.CURRENT);
    }

    /**
     * @param typeOfInterface = name of interface that should be launched by the intent
     */
    private void launchView(String typeOfInterface) {
        Intent launchIntent = getViewTypeLaunchIntent(typeOfInterface);
        launchView(launchIntent);
    }
}
