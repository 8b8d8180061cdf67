/*
 * Shows one of three full-screen power views (soft off, energy save, power off) and moves between
 * them as launch intents and power-state messages from the MCU service arrive. onCreate and
 * onNewIntent pick a view from the ViewType extra, and IncomingHandler reacts to MCU commands and
 * to internal string commands, mostly by calling the swapViewsTo methods or finish. Soft-off and
 * energy-save views are added as a WindowManager overlay tracked in mTopView, while the power-off
 * view becomes the activity's content view. A static MCU messenger is looked up and subscribed
 * when it is null, then unsubscribed and cleared on finish or on a destroy without finish, so each
 * path that needs it fetches it again. While resumed, the activity also registers a touch hit-test
 * rect with the MCU service and disables the system picker unless the board has a physical home
 * button.
 */
package com.norletor.smartpowerinterface;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTMCUService;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.lib.scaler.ServiceMessages.BoardUtils;
import com.norletor.libspm.SPMMessageHandler;
import com.norletor.smartpowerinterface.interfaces.IView;
import com.norletor.smartpowerinterface.views.EnergySaveView;
import com.norletor.smartpowerinterface.views.PowerOffView;
import com.norletor.smartpowerinterface.views.SoftOffView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PowerInterfaceActivity extends Activity {

    private static final String TAG = "smartpower.Activity";

    /**
     * Extra key holding one of the three view-name constants below; onCreate defaults to
     * SOFT_OFF_VIEW when the extra is missing and shows a power-off view for any other unknown
     * value.
     */
    public static final String VIEW_TYPE = "ViewType";
    public static final String SOFT_OFF_VIEW = "SoftOffView";
    public static final String ENERGY_SAVE_VIEW = "EnergySaveView";
    public static final String POWER_OFF_VIEW = "PowerOffView";

    /**
     * Boolean extra given to a new EnergySaveView, false when absent; the service sets it when the
     * requested state is 1.
     */
    public static final String EXTRA_TRANSITION_POWERSAVE = "transition_powersave";
    /**
     * Boolean extra given to a new SoftOffView, true when absent; the shutdown-transition launch
     * sets it to false.
     */
    public static final String EXTRA_USER_CONFIRM = "user_confirm";
    /**
     * Identifier sent as sID with both the show and the hide hit-test requests.
     */
    private static final String RECT_HITTEST_ID = "com.norletor.smartpowerinterface.SmartPowerInterface";

    /**
     * Static, so it is shared by every instance in the process; unsubscribeToMCU clears it, and
     * each later user fetches it again and re-subscribes through getServiceMessenger.
     */
    private static Messenger mMcuMessenger = null;

    /**
     * Sent as replyTo with the MCU subscription and handed to each view through setMessengers, so
     * anything sent to it is handled by IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    private WindowManager mWindowManager;

    /**
     * The view currently added through WindowManager, or null; it must be removed explicitly
     * because it is not part of the activity's content and does not go away with it.
     */
    private View mTopView;

    /**
     * The view currently shown, however it was attached; the handler's choices depend on its
     * concrete type.
     */
    private IView mLoadedView;

    /**
     * Created in onResume and nulled by removeRect, so a non-null value means a hide request is
     * still owed when pausing or finishing.
     */
    private SPMMessageHandler.TOUCH_HITTEST_RECT mHittestRect = null;

    /**
     * Created with the activity, so its messages are handled on the thread that built it, where
     * the view swaps and finish run.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message theMessage) {

            switch (theMessage.what) {
                // Only a loaded soft-off view acts on reboot commands; with any other view the
                // message is only logged.
                case 1010: // MSG_REBOOT_CMD
                    Log.i(TAG, "received MSG_REBOOT_CMD - " + theMessage.arg1);
                    if (mLoadedView instanceof SoftOffView) {
                        // just forward reboot cmd to softoffview
                        mLoadedView.handleMessage(theMessage);
                    }
                    break;
                case 1009: // MSG_POWER_STATE_ON_CMD
                    Log.i(TAG, "received MSG_POWER_STATE_ON_CMD - " + theMessage.arg1);

                    // arg1 0 swaps to the power-off view; any other value finishes the activity
                    // only when the power-off view is shown or the energy-save view reports it is
                    // going to energy saving, and is otherwise ignored.
                    if (theMessage.arg1 == 0) {
                        Log.i(TAG, "handleMessage - swaping views due to power state off command");
                        swapViewsToPowerOff(false);
                    } else if ((mLoadedView != null) && ((mLoadedView instanceof PowerOffView) || ((mLoadedView instanceof EnergySaveView) && ((EnergySaveView)mLoadedView).isGoingToEnergySaving()))) {
                        finish();
                    }

                    break;
                case 1011: // MSG_UPDATE_STATE_CMD
                    Log.i(TAG, "received MSG_UPDATE_STATE_CMD - " + theMessage.arg1);
                    // arg1 1 is handed to a loaded energy-save view; it then also reaches the else
                    // branch below, which logs every non-zero value.
                    if ((theMessage.arg1 == 1) && (mLoadedView != null) && (mLoadedView instanceof EnergySaveView)) {
                        mLoadedView.handleMessage(theMessage);
                    }

                    if (theMessage.arg1 == 0) {
                        Log.i(TAG, "handleMessage - swaping views due to power state update ready command");
                        swapViewsToPowerOff(false);
                    } else {
                        Log.i(TAG, "unhandled MSG_UPDATE_STATE_CMD message " + theMessage.arg1);
                    }
                    break;
                // Internal messages carry a string command in obj and use arg1 as the mute flag,
                // so arg1 1 swaps to a power-off view with the mute option; a message whose obj is
                // not a String is dropped.
                case ActivityMessages.INTERNAL_MESSAGE:
                    if (theMessage.obj instanceof String) {
                        handleInternalMessage((String) theMessage.obj, (theMessage.arg1 != 0));
                    }
                    break;
                default:
                    Log.e(TAG, "Unhandled message " + theMessage.what);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before any content view is set, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Fetched only when no earlier instance left a messenger behind; a fresh fetch also
        // subscribes this instance's messenger for power-state messages.
        if (mMcuMessenger == null) {
            getServiceMessenger();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // Default when the intent has no extras at all; the getString default covers extras
        // without a ViewType.
        String view = SOFT_OFF_VIEW;

        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            view = intentExtras.getString(VIEW_TYPE, SOFT_OFF_VIEW);
        }

        Log.i(TAG, "intent action " + action);

        // Soft-off and energy-save views go on top through WindowManager, while any other ViewType
        // value, not only POWER_OFF_VIEW, falls through to a power-off view set as plain content.
        if (null == mLoadedView) {
            Log.i(TAG, "setting up power app");
            if (view.equals(SOFT_OFF_VIEW)) {
                Log.i(TAG, "showing " + SOFT_OFF_VIEW);
                mLoadedView = new SoftOffView(this.getApplicationContext(),
                        intent.getBooleanExtra(EXTRA_USER_CONFIRM, true));
                mLoadedView.setAppActivity(this);

                setContentViewOnTopMost((SoftOffView) mLoadedView);
            } else if (view.equals(ENERGY_SAVE_VIEW)) {
                Log.i(TAG, "showing " + ENERGY_SAVE_VIEW);
                mLoadedView = new EnergySaveView(this.getApplicationContext(),
                        intent.getBooleanExtra(EXTRA_TRANSITION_POWERSAVE, false));
                mLoadedView.setAppActivity(this);
                setContentViewOnTopMost((EnergySaveView) mLoadedView);
            } else {
                Log.i(TAG, "showing " + POWER_OFF_VIEW);
                mLoadedView = new PowerOffView(this.getApplicationContext());
                mLoadedView.setAppActivity(this);
                setContentView((PowerOffView) mLoadedView);
            }

            // The view receives the MCU messenger, which is still null if the lookup failed,
            // together with this activity's messenger.
            mLoadedView.setMessengers(mMcuMessenger, mMessenger);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Reached when the service launches the activity again while it is on top (single-top); a
        // missing ViewType means soft off, but an unknown value is only logged, whereas onCreate
        // shows power off for it.
        String viewType = intent.getStringExtra(VIEW_TYPE);
        if (viewType != null) {
            // Each swap is skipped when a view of that type is already loaded, so a repeated
            // request with a different confirm or transition flag keeps the existing view.
            if (SOFT_OFF_VIEW.equals(viewType)) {
                swapViewsToSoftOff(intent.getBooleanExtra(EXTRA_USER_CONFIRM, true));
            } else if (ENERGY_SAVE_VIEW.equals(viewType)) {
                swapViewsToEnergySave(intent.getBooleanExtra(EXTRA_TRANSITION_POWERSAVE, false));
            } else if (POWER_OFF_VIEW.equals(viewType)) {
                swapViewsToPowerOff(false);
            } else {
                Log.w(TAG, "Unknown view type: " + viewType);
            }
        } else {
            swapViewsToSoftOff(intent.getBooleanExtra(EXTRA_USER_CONFIRM, true));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Fetches and re-subscribes when unsubscribeToMCU has cleared the shared messenger or an
        // earlier lookup failed.
        if (mMcuMessenger == null) {
            getServiceMessenger();
        }

        if (mLoadedView != null) {
            // The rect is null on the first resume and after removeRect in onPause, so each resume
            // sends one show request; with a null messenger the request is skipped silently.
            if (mHittestRect == null) {
                mHittestRect = new SPMMessageHandler.TOUCH_HITTEST_RECT();
                setHitTestRectVisible(true);
            }
            // disable picker only if HWB is not illuminated
            if (!shouldIlluminateHomeButtonOnReady()) {
                disableSystemUI();
            }
            // Sent on every resume while a view is loaded, whether or not the picker was disabled.
            notifyAppSwitchEvent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Sends the hide request and clears the rect so the next onResume shows it again.
        removeRect();
        // Passing 0 for both animations suppresses the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // A finishing activity has already unsubscribed in finish, so only destruction without
        // finish is handled below.
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Destroyed without finish, e.g. when recreated: the next instance fetches the messenger
        // again and subscribes its own.
        if (!isFinishing()) {
            try {
                unsubscribeToMCU();
            } catch (NullPointerException e) {
                Log.e(TAG, "Caught NullPointerException trying to unsubscribe to MCU Messenger");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "finish");
        // reenable picker only if HWB is not illuminated
        if (!shouldIlluminateHomeButtonOnReady()) {
            enableSystemUI();
        }
        // removeRect has to run before unsubscribeToMCU because the hide request needs the
        // messenger, which unsubscribeToMCU sets to null.
        removeRect();

        // Throws when the messenger is already null, for example after an earlier finish or a
        // failed lookup. It is only logged; the top view is removed before that.
        try {
            unsubscribeToMCU();
        } catch (NullPointerException e) {
            Log.e(TAG, "Caught NullPointerException trying to unsubscribe to MCU Messenger");
        }

    }

    /**
     * Sends the hide request only while a rect exists, and clears it so a second call, such as
     * onPause followed by finish, sends nothing.
     */
    private void removeRect() {
        if (mHittestRect != null) {
            setHitTestRectVisible(false);
            mHittestRect = null;
        }
    }

    /**
     * Looks up the MCU system service binder by name, asks it for its messenger and stores that in
     * the shared static field, then subscribes; a missing service, a null messenger or a
     * RemoteException leaves the field null.
     */
    private void getServiceMessenger() {

        if (mMcuMessenger == null) {
            ISMARTMCUService mcuService = null;

            IBinder b = (IBinder) this.getApplicationContext()
                    .getSystemService("SMARTMCUService");

            if (b != null) {
                mcuService = ISMARTMCUService.Stub.asInterface(b);
            }

            try {
                if (mcuService != null) {
                    mMcuMessenger = mcuService.getMessenger();
                } else {
                    Log.e(TAG, "mMCUServiceMessenger is null");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Failure to retrieve SMARTMCUService Messenger", e);
            }
            try {
                // Runs even when the fetch failed; subscribeToMCU throws NullPointerException for
                // a null messenger, which is only logged here.
                subscribeToMCU();
            } catch (NullPointerException e) {
                Log.e(TAG, "Caught NullPointerException trying to subscribe to MCU Messenger");
            }
        }
    }


    /**
     * Registers to MCU for interesting power state events.
     */
    private void subscribeToMCU() throws NullPointerException {
        Log.d(TAG, "Subscribing to MCU power state msgs");

        if (mMcuMessenger == null) {
            throw new NullPointerException("MCU Messenger is null, cannot subscribe");
        }
        // replyTo carries this activity's messenger with the subscribe request, the messenger that
        // IncomingHandler serves.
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
    private void unsubscribeToMCU() throws NullPointerException {
        Log.d(TAG, "unsubscribing to MCU power state msgs");

        // The WindowManager overlay is torn down here, even without a messenger. A window added
        // through WindowManager stays on screen until it is removed.
        if (mTopView != null) {
            mWindowManager.removeViewImmediate(mTopView);
            mTopView = null;
        }

        if (mMcuMessenger == null) {
            throw new NullPointerException("MCU Messenger is null, cannot unsubscribe");
        }

        // Same category and replyTo as subscribeToMCU, with the unsubscribe code in what.
        Message msg = Message.obtain(null, 2, 1000, 0);
        msg.replyTo = mMessenger;
        try {
            mMcuMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Caught RemoteException unsubscribing to PowerState.", e);
        } catch (Exception e) {
            Log.e(TAG, "Caught unhandled exception unsubscribing to PowerState.", e);
        }
        // Cleared even when sending failed, so the next user looks the service up and subscribes
        // again.
        mMcuMessenger = null;
    }

    /**
     * handles internal messages
     * 
     * @param muteAudio = determines whether SPI powers off with the option to mute audio
     * @param internalMsg = string representation of the message to be handled
     */
    private void handleInternalMessage(String internalMsg, boolean muteAudio) {
        // Only MSG_SWAP_TO_POWEROFF_VIEW is recognised; any other string is logged and ignored.
        if (internalMsg.equals(ActivityMessages.MSG_SWAP_TO_POWEROFF_VIEW)) {
            Log.i(TAG, "handleInternalMessage - swaping views due to power state off command");
            swapViewsToPowerOff(muteAudio);
        } else {
            Log.e(TAG, "unhandled internal message " + internalMsg);
        }
    }

    /**
     * swap out existing view with the power off view
     * 
     * @param muteAudio = determines whether SPI powers off with the option to mute audio
     */
    private void swapViewsToPowerOff(boolean muteAudio) {
        // cancel if views are already initialized
        // this can happen if the power off command is received multiple times
        if ((mLoadedView == null) || (!(mLoadedView instanceof PowerOffView))) {
            // Hiding the old view is enough when it was the content view; a soft-off or
            // energy-save overlay stays added in WindowManager as mTopView, only GONE, until
            // unsubscribeToMCU or the next overlay removes it.
            PowerOffView powerOffView = new PowerOffView(this.getApplicationContext(), muteAudio);

            if ((mLoadedView != null) && (!(mLoadedView instanceof PowerOffView))
                    && (mLoadedView instanceof View)) {
                ((View) mLoadedView).setVisibility(View.GONE);
            }
            mLoadedView = powerOffView;
            powerOffView.setAppActivity(this);
            setContentView(powerOffView);

            // The swap can happen after the messenger was cleared, so it is fetched again before
            // it is handed to the new view.
            if (mMcuMessenger == null) {
                getServiceMessenger();
            }
            mLoadedView.setMessengers(mMcuMessenger, mMessenger);
        }
    }

    /**
     * swap out existing view with the soft off view
     * 
     * @param userConfirm = determines whether the soft off view shows a user confirm dialog after
     *            timeout or not
     */
    private void swapViewsToSoftOff(boolean userConfirm) {
        if (mLoadedView == null || !(mLoadedView instanceof SoftOffView)) {
            Log.i(TAG, "swapViewsToSoftOff");
            // Hiding matters for a power-off content view, which setContentViewOnTopMost leaves in
            // place underneath; an old overlay is removed there anyway.
            if ((mLoadedView != null) && (mLoadedView instanceof View)) {
                ((View) mLoadedView).setVisibility(View.GONE);
            }
            mLoadedView = new SoftOffView(this.getApplicationContext(), userConfirm);
            mLoadedView.setAppActivity(this);
            setContentViewOnTopMost((SoftOffView) mLoadedView);

            if (mMcuMessenger == null) {
                getServiceMessenger();
            }
            mLoadedView.setMessengers(mMcuMessenger, mMessenger);
        }
    }

    /**
     * swap out existing view with the energy save view
     * 
     * @param transitionToPowerSave = determines whether SPI powers off into energy save mode or not
     */
    private void swapViewsToEnergySave(boolean transitionToPowerSave) {
        if (mLoadedView == null || !(mLoadedView instanceof EnergySaveView)) {
            // As in swapViewsToSoftOff, the old view is hidden and the new one replaces any
            // overlay.
            if ((mLoadedView != null) && (mLoadedView instanceof View)) {
                ((View) mLoadedView).setVisibility(View.GONE);
            }
            mLoadedView = new EnergySaveView(this.getApplicationContext(), transitionToPowerSave);
            mLoadedView.setAppActivity(this);
            setContentViewOnTopMost((EnergySaveView) mLoadedView);
            if (mMcuMessenger == null) {
                getServiceMessenger();
            }
            mLoadedView.setMessengers(mMcuMessenger, mMessenger);
        }
    }

    /**
     * Necessary to use WindowManager to add the view on top of e.g. System Bar
     *
     * @param view = view to be shown below system bars but above all other views when SystemUI is
     *            not available
     */
    private void setContentViewOnTopMost(View view) {
        // Only one overlay is kept: the previous one is removed before the new one is added, and
        // mTopView then tracks the new one so teardown can remove it.
        if (mTopView != null) {
            mWindowManager.removeViewImmediate(mTopView);
        }
        mTopView = view;

        // The window type is given as a raw number with full-screen and in-screen layout flags and
        // a translucent format; this constructor makes width and height match parent.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                2110,
                (WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN),
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(view, params);
    }

    /**
     * Sets the hit test rect visibility
     * 
     * @param isVisible the visibility to set
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setHitTestRectVisible(boolean isVisible) {
        Log.d(TAG, "setHitTestRectVisible: " + isVisible);

        Message hittestMessage = Message.obtain();
        if (isVisible) {
            // Use our visible window frame as the source space
            Rect visibleFrame = new Rect(0, 0, 1920, 1080);
            // The decor view fills in the visible frame, which becomes the source area of the
            // hit-test rect.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            SPMMessageHandler.TOUCH_AREA sourceSpace = new SPMMessageHandler.TOUCH_AREA(visibleFrame.left,
                    visibleFrame.top, visibleFrame.right, visibleFrame.bottom);
            // No destination port or destination space is given; only the source area, the
            // power-app screen-off priority and the identifier are set.
            mHittestRect.destinationPort = SPMMessageHandler.VIDEO_INPUT_PORT.NONE;
            mHittestRect.sourceSpace = sourceSpace;
            mHittestRect.destinationSpace = null;
            mHittestRect.iZPriority = SPMMessageHandler.HITTEST_Z_ORDER_PRIORITY.PRIORITY_POWERAPP_SCREENOFF;
            mHittestRect.sID = RECT_HITTEST_ID;

            hittestMessage.what = 801; // show hit test rect
            hittestMessage.obj = mHittestRect;
            // Without a messenger the request is skipped without a log, so the rect object exists
            // but no show request was sent.
            try {
                if (mMcuMessenger != null) {
                    mMcuMessenger.send(hittestMessage);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "Failure communicating with SMARTMCUService", e);
            }
        } else {
            hittestMessage.what = 802; // hide hit test rect
            // The hide request carries the same rect object, with the identifier set by the show
            // branch.
            hittestMessage.obj = mHittestRect;
            try {
                if (mMcuMessenger != null) {
                    mMcuMessenger.send(hittestMessage);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "Failure communicating with SMARTMCUService", e);
            }
        }
    }

    /**
     * True when the board has a physical home button; callers then leave the picker alone, neither
     * disabling it on resume nor re-enabling it on finish.
     */
    private boolean shouldIlluminateHomeButtonOnReady() {
        return BoardUtils.hasPhysicalHomeButton();
    }

    /**
     * disables system UI, closes any apps showing the picker
     */
    private void disableSystemUI() {
        // Sent to the owner user with the disable flag true; enableSystemUI sends the same
        // broadcast with false.
        Intent closeIntent = new Intent("com.norletor.scaler.systemui.channels.COLLAPSE_PICKER");
        closeIntent.putExtra("com.norletor.scaler.systemui.channels.PICKER_DISABLE", true);
        getApplicationContext().sendBroadcastAsUser(closeIntent, SMARTUserHandle.OWNER);
    }

    /**
     * reenables system UI, closes any apps showing the picker
     */
    private void enableSystemUI() {
        Intent closeIntent = new Intent("com.norletor.scaler.systemui.channels.COLLAPSE_PICKER");
        closeIntent.putExtra("com.norletor.scaler.systemui.channels.PICKER_DISABLE", false);
        getApplicationContext().sendBroadcastAsUser(closeIntent, SMARTUserHandle.OWNER);
    }

    /**
     * Notifies SystemUI of app switch
     *
     */
    private void notifyAppSwitchEvent() {
        try {
            // Notify the system UI that a new app is starting on top of the current app, so it can
            // reset the visibility of its view to default
            Intent appSwitchIntent = new Intent("com.android.systemui.channels.SWITCHAPP");
            // The extra carries this package's name, keyed by the action string itself.
            appSwitchIntent.putExtra("com.android.systemui.channels.SWITCHAPP", getApplicationContext()
                    .getPackageName());
            // Sent to the current user, unlike the picker broadcasts, which go to the owner; any
            // failure is only logged.
            getApplicationContext().sendBroadcastAsUser(appSwitchIntent, UserHandle.CURRENT);
        } catch (Exception e) {
            Log.d(TAG, "Failed to notifyAppSwitchEvent");
        }
    }
}
