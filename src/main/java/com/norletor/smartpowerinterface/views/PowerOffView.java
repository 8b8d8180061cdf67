/*
 * Shows the power-off screen. When built with muteAudio true, it holds an update-service wake lock
 * created with id 512 for as long as the view is visible. Only the muteAudio constructor can set
 * that flag, and it does so before init reads it; the other constructors leave it false and never
 * create the lock. It stores the activity and messengers it is given but handles no messages and
 * only logs them.
 */
package com.norletor.smartpowerinterface.views;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.lib.scaler.ServiceMessages.BoardUtils;
import com.norletor.smartpowerinterface.R;
import com.norletor.smartpowerinterface.interfaces.IView;

public class PowerOffView extends RelativeLayout implements IView {
    private static final String TAG = "smartpower.PowerOffView";
    private SMARTUpdateService.WakeLock mWakeLock;
    private Messenger mMcuMessenger = null;
    private Messenger mActivityMessenger = null;
    private Activity mMainActivity = null;
    private boolean mMuteAudio;

    private void init(Context context) {
        if (this.mMuteAudio) {
            SMARTUpdateService updateService = SMARTUpdateService.create(context);
            if (updateService != null) {
                this.mWakeLock = updateService.newWakeLock(512, TAG);
                // Taken at once rather than on the first visibility change; after that,
                // onVisibilityAggregated makes it follow the view's visibility.
                this.mWakeLock.setHeldState(true);
            }
        }
        LayoutInflater.from(context).inflate(R.layout.view_power_off, this);
        // On boards where isIQModel returns true, the root layout's background is replaced after
        // inflation, so it overrides whatever the layout set.
        if (BoardUtils.isIQModel()) {
            Log.i(TAG, "Setting background color to grey");
            RelativeLayout relativeLayout = findViewById(R.id.view_power_off);
            // opaque grey
            relativeLayout.setBackgroundColor(0xFF808080);
            relativeLayout.refreshDrawableState();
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

    @Override
    public void handleMessage(Message message) {
        Log.e(TAG, "Unhandled message " + message.what);
    }

    @Override
    public void onVisibilityAggregated(boolean visible) {
        super.onVisibilityAggregated(visible);
        if (this.mWakeLock != null) {
            this.mWakeLock.setHeldState(visible);
        }
    }

    public PowerOffView(Context context) {
        super(context);
        init(context);
    }

    public PowerOffView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public PowerOffView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * The flag is assigned before init because init decides from it whether to create and hold the
     * wake lock.
     */
    public PowerOffView(Context context, boolean muteAudio) {
        super(context);
        this.mMuteAudio = muteAudio;
        init(context);
    }
}
