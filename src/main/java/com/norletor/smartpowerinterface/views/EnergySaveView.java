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
import com.norletor.smartpowerinterface.R;
import com.norletor.smartpowerinterface.interfaces.IView;

import java.util.Locale;

/**
 * Countdown screen that sends the panel to standby or power-save after 30 seconds unless touched,
 * or cancelled by a message.
 */
public class EnergySaveView extends RelativeLayout implements IView {
    private static final String TAG = "smartpower.EnergySaveView";
    private TextView mCountdownTimeText;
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
    private boolean mTransitionToPowerSave = false;

    /**
     * Returns false when no MCU messenger is set or the send fails, so callers can fall back.
     */
    private boolean sendMsgToMCUService(int msgType, int arg1) {
        // arg2 carries the current time cast to int, so only its low 32 bits survive.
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
     * The countdown starts here, at construction, not when the view is shown.
     */
    private void init(Context context) {
        this.mUpdateService = SMARTUpdateService.create(context);
        if (this.mUpdateService != null) {
            this.mWakeLock = this.mUpdateService.newWakeLock(511, TAG);
            this.mMuteWakeLock = this.mUpdateService.newWakeLock(512, TAG);
        }
        LayoutInflater.from(context).inflate(R.layout.view_energy_save, this);
        this.mTitleText = (TextView) findViewById(R.id.seekBarTextView);
        this.mCountdownTimeText = (TextView) findViewById(R.id.countdownTextView);
        this.mTapAnywhereText = (TextView) findViewById(R.id.tapAnywhereTextView);
        createViewTouchListener();
        createCountDownTimerForShutdown();
    }

    /**
     * Wake locks are held exactly while the view is visible. Hiding cancels the countdown, but
     * showing again does not restart it.
     */
    @Override // android.view.ViewGroup, android.view.View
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

    @Override // com.norletor.smartpowerinterface.interfaces.IView
    public void setAppActivity(Activity activity) {
        this.mMainActivity = activity;
    }

    @Override // com.norletor.smartpowerinterface.interfaces.IView
    public void setMessengers(Messenger mcuMessenger, Messenger actMessenger) {
        this.mMcuMessenger = mcuMessenger;
        this.mActivityMessenger = actMessenger;
    }

    @Override // com.norletor.smartpowerinterface.interfaces.IView
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1009:
                // Any reply sent here goes out before the activity may finish.
                Message msg = Message.obtain(null, -1, "com.norletor.smartpowerinterface.swap_to_poweroff");
                try {
                    // Needs setMessengers first; only RemoteException is caught.
                    this.mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "Caught RemoteException sending internal message.", e);
                }
                if (message.arg1 == 1) {
                    this.mMainActivity.finish();
                    return;
                }
                return;
            case 1011:
                Log.i(TAG, "received MSG_UPDATE_STATE_CMD - " + message.arg1);
                // arg1 of 1 aborts the prompt and closes the activity; any other value is ignored.
                if (message.arg1 == 1) {
                    Log.i(TAG, "cancel Energy Saving prompt - panel is currently updating");
                    if (this.shutdownCountDown != null) {
                        this.shutdownCountDown.cancel();
                    }
                    this.mMainActivity.finish();
                    return;
                }
                return;
            default:
                Log.e(TAG, "Unhandled message " + message.what);
                return;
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
     * The flag is read only when the countdown finishes, so setting it after init still takes
     * effect.
     */
    public EnergySaveView(Context context, boolean transitionToPowerSave) {
        super(context);
        init(context);
        this.mTransitionToPowerSave = transitionToPowerSave;
    }

    private void createViewTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i(EnergySaveView.TAG, "viewTouched");
                Message msg = Message.obtain(null, 1002);
                msg.arg1 = 0;
                try {
                    // With no MCU messenger set, the resulting exception is caught by the generic
                    // handler.
                    EnergySaveView.this.mMcuMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(EnergySaveView.TAG, "Caught RemoteException sending message to SMARTMCUService", e);
                } catch (Exception e) {
                    Log.e(EnergySaveView.TAG, "Caught unhandled exception sending message to SMARTMCUService", e);
                }
                if (EnergySaveView.this.shutdownCountDown != null) {
                    EnergySaveView.this.shutdownCountDown.cancel();
                }
                EnergySaveView.this.mMainActivity.finish();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    private void createCountDownTimerForShutdown() {
        this.shutdownCountDown = new CountDownTimer(30000L, 1000L) {
            @Override // android.os.CountDownTimer
            public void onTick(long millisUntilFinished) {
                if (EnergySaveView.this.mCountdownTimeText != null) {
                    // Integer division truncates. For example, 29500 ms gives 29 s and shows
                    // "00:29".
                    long secondsRemaining = millisUntilFinished / 1000;
                    EnergySaveView.this.mCountdownTimeText.setText(String.format(Locale.US, "%1$02d:%2$02d", Long.valueOf(secondsRemaining / 60), Long.valueOf(secondsRemaining % 60)));
                }
            }

            @Override // android.os.CountDownTimer
            public void onFinish() {
                // Only the main lock is released; the mute lock stays held while the view is
                // visible.
                if (EnergySaveView.this.mWakeLock != null) {
                    EnergySaveView.this.mWakeLock.setHeldState(false);
                }
                // An unfinished boot update or a held update lock keeps the panel awake
                if (EnergySaveView.this.mUpdateService != null && (!EnergySaveView.this.mUpdateService.isBootUpdatesCompleted() || EnergySaveView.this.mUpdateService.isWakeLockHeld(1))) {
                    Log.d(EnergySaveView.TAG, "Transitioning panel to STANDBY blocked by active update");
                    // Blocked transitions close the activity instead of entering the energy-saving
                    // state.
                    EnergySaveView.this.mMainActivity.finish();
                } else if (!EnergySaveView.this.goToEnergySavingState()) {
                    Log.e(EnergySaveView.TAG, "Failed send POWERSAVE/STANDBY request");
                    EnergySaveView.this.mMainActivity.finish();
                }
            }
        };
        this.shutdownCountDown.start();
    }

    /**
     * On success the activity stays open with the texts hidden. The flag stays true even if the
     * send fails.
     */
    private boolean goToEnergySavingState() {
        this.mGoingToEnergySaving = true;
        if (this.mTitleText != null) {
            // INVISIBLE hides the texts but keeps their layout space.
            this.mTitleText.setVisibility(4);
        }
        if (this.mCountdownTimeText != null) {
            this.mCountdownTimeText.setVisibility(4);
        }
        if (this.mTapAnywhereText != null) {
            this.mTapAnywhereText.setVisibility(4);
        }
        Log.d(TAG, new StringBuilder().append("Transitioning panel to ").append(this.mTransitionToPowerSave ? "POWERSAVE" : "STANDBY").toString());
        // arg1 is 1 for power-save and 0 for standby.
        return sendMsgToMCUService(1021, this.mTransitionToPowerSave ? 1 : 0);
    }
}
