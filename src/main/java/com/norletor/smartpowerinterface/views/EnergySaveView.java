/*
 * Shows a 30-second countdown screen that, unless it is touched or interrupted, ends by asking the
 * MCU service to put the panel into standby or power save. Construction inflates the layout,
 * creates two update-service wake locks and starts the timer at once. Visibility changes hold or
 * release those locks, and hiding the view cancels the timer. A touch, an update-state message
 * with arg1 of 1, or a blocked or failed transition finishes the host activity, so setAppActivity
 * and setMessengers must be called before any of these can happen.
 */
package com.norletor.smartpowerinterface.views;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.smartpowerinterface.ActivityMessages;
import com.norletor.smartpowerinterface.R;
import com.norletor.smartpowerinterface.interfaces.IView;

import java.util.Locale;

public class EnergySaveView extends RelativeLayout implements IView {
    private static final String TAG = "smartpower.EnergySaveView";
    private TextView mCountdownTimeText;
    /**
     * Set when the countdown ends and the transition begins, and left true even if the request
     * then fails to send.
     */
    private boolean mGoingToEnergySaving;
    private SMARTUpdateService.WakeLock mMuteWakeLock;
    private TextView mTapAnywhereText;
    private TextView mTitleText;
    private SMARTUpdateService mUpdateService;
    private SMARTUpdateService.WakeLock mWakeLock;
    private CountDownTimer shutdownCountDown;
    private Messenger mMcuMessenger = null;
    private Messenger mActivityMessenger = null;
    private Activity mMainActivity = null;
    /**
     * Read only when the countdown finishes: true sends arg1 1 (power save) and false sends 0
     * (standby).
     */
    private boolean mTransitionToPowerSave = false;

    /**
     * Sends msgType with arg1, and with the low 32 bits of the current time as arg2. Returns true
     * only when an MCU messenger is set and the send does not throw; a RemoteException is logged
     * and reported as false.
     */
    private boolean sendMsgToMCUService(int msgType, int arg1) {
        Message theMessage = Message.obtain(null, msgType, arg1, (int) System.currentTimeMillis());
        theMessage.replyTo = this.mActivityMessenger;
        try {
            if (this.mMcuMessenger != null) {
                this.mMcuMessenger.send(theMessage);
                return true;
            }
            return false;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException is thrown during sending message to MCU service " + msgType);
            return false;
        }
    }

    /**
     * Shared by every constructor. The timer starts here, so the countdown begins as soon as the
     * view is built, not when it is first shown. Both wake locks stay null if the update service
     * cannot be created.
     */
    private void init(Context context) {
        this.mUpdateService = SMARTUpdateService.create(context);
        if (this.mUpdateService != null) {
            this.mWakeLock = this.mUpdateService.newWakeLock(511, TAG);
            this.mMuteWakeLock = this.mUpdateService.newWakeLock(512, TAG);
        }
        LayoutInflater.from(context).inflate(R.layout.view_energy_save, this);
        this.mTitleText = findViewById(R.id.seekBarTextView);
        this.mCountdownTimeText = findViewById(R.id.countdownTextView);
        this.mTapAnywhereText = findViewById(R.id.tapAnywhereTextView);
        createViewTouchListener();
        createCountDownTimerForShutdown();
    }

    /**
     * Ties both wake locks to whether the view is actually visible. Hiding it also cancels the
     * countdown, and nothing in this class starts it again.
     */
    @Override
    public void onVisibilityAggregated(boolean visible) {
        super.onVisibilityAggregated(visible);
        if (this.mWakeLock != null) {
            this.mWakeLock.setHeldState(visible);
        }
        if (this.mMuteWakeLock != null) {
            this.mMuteWakeLock.setHeldState(visible);
        }
        if (!visible && this.shutdownCountDown != null) {
            this.shutdownCountDown.cancel();
        }
    }

    @Override
    public void setAppActivity(Activity activity) {
        this.mMainActivity = activity;
    }

    @Override
    public void setMessengers(Messenger mcuMessenger, Messenger actMessenger) {
        this.mMcuMessenger = mcuMessenger;
        this.mActivityMessenger = actMessenger;
    }

    /**
     * Message 1009 asks the activity to swap to the power-off view and, when arg1 is 1, also
     * finishes the activity. Message 1011 with arg1 of 1 stops the countdown and finishes the
     * activity. Other codes are only logged.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1009:
                Message msg = Message.obtain(null, ActivityMessages.INTERNAL_MESSAGE,
                        ActivityMessages.MSG_SWAP_TO_POWEROFF_VIEW);
                try {
                    this.mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "Caught RemoteException sending internal message.", e);
                }
                if (message.arg1 == 1) {
                    this.mMainActivity.finish();
                }
                break;
            case 1011:
                Log.i(TAG, "received MSG_UPDATE_STATE_CMD - " + message.arg1);
                if (message.arg1 == 1) {
                    Log.i(TAG, "cancel Energy Saving prompt - panel is currently updating");
                    if (this.shutdownCountDown != null) {
                        this.shutdownCountDown.cancel();
                    }
                    this.mMainActivity.finish();
                }
                break;
            default:
                Log.e(TAG, "Unhandled message " + message.what);
        }
    }

    public boolean isGoingToEnergySaving() {
        return this.mGoingToEnergySaving;
    }

    public EnergySaveView(Context context) {
        super(context);
        init(context);
    }

    public EnergySaveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public EnergySaveView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * The flag is set after init has already started the timer; this works because it is read only
     * when the timer finishes.
     */
    public EnergySaveView(Context context, boolean transitionToPowerSave) {
        super(context);
        init(context);
        this.mTransitionToPowerSave = transitionToPowerSave;
    }

    /**
     * Any touch sends message 1002 with arg1 0 to the MCU messenger, stops the countdown and
     * finishes the activity. Returning false leaves the event unconsumed.
     */
    private void createViewTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i(TAG, "viewTouched");
                Message msg = Message.obtain(null, 1002);
                msg.arg1 = 0;
                try {
                    mMcuMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "Caught RemoteException sending message to SMARTMCUService", e);
                } catch (Exception e) {
                    Log.e(TAG, "Caught unhandled exception sending message to SMARTMCUService", e);
                }
                if (shutdownCountDown != null) {
                    shutdownCountDown.cancel();
                }
                mMainActivity.finish();
                return false;
            }
        });
    }

    private void createCountDownTimerForShutdown() {
        this.shutdownCountDown = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCountdownTimeText != null) {
                    // Whole seconds left, shown as minutes:seconds; for example, 29500 ms gives 29
                    // seconds and the text 00:29.
                    long secondsRemaining = millisUntilFinished / 1000;
                    mCountdownTimeText.setText(String.format(Locale.US, "%1$02d:%2$02d", secondsRemaining / 60, secondsRemaining % 60));
                }
            }

            @Override
            public void onFinish() {
                // Only the main wake lock is dropped here; the mute lock stays held until the view
                // is hidden.
                if (mWakeLock != null) {
                    mWakeLock.setHeldState(false);
                }
                // An unfinished boot update or a held update lock keeps the panel awake
                if (mUpdateService != null && (!mUpdateService.isBootUpdatesCompleted() || mUpdateService.isWakeLockHeld(1))) {
                    Log.d(TAG, "Transitioning panel to STANDBY blocked by active update");
                    mMainActivity.finish();
                } else if (!goToEnergySavingState()) {
                    Log.e(TAG, "Failed send POWERSAVE/STANDBY request");
                    mMainActivity.finish();
                }
            }
        };
        this.shutdownCountDown.start();
    }

    /**
     * Marks the transition and hides the three texts, then sends request 1021 with arg1 1 for
     * power save or 0 for standby, returning whether the send succeeded.
     */
    private boolean goToEnergySavingState() {
        this.mGoingToEnergySaving = true;
        if (this.mTitleText != null) {
            this.mTitleText.setVisibility(View.INVISIBLE);
        }
        if (this.mCountdownTimeText != null) {
            this.mCountdownTimeText.setVisibility(View.INVISIBLE);
        }
        if (this.mTapAnywhereText != null) {
            this.mTapAnywhereText.setVisibility(View.INVISIBLE);
        }
        Log.d(TAG, "Transitioning panel to " + (this.mTransitionToPowerSave ? "POWERSAVE" : "STANDBY"));
        return sendMsgToMCUService(1021, this.mTransitionToPowerSave ? 1 : 0);
    }
}
