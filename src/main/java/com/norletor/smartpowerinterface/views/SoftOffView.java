/*
 * Runs a slide-to-confirm power-off screen, reporting the user's choice to an MCU messenger and
 * driving the shutdown sequence. As the seek bar advances, the background darkens. Returning the
 * bar to zero cancels the shutdown and finishes the activity, while reaching 100 hides the
 * controls and shows a goodbye text. After a timed delay and a fade, it asks the activity to swap
 * views and sends the MCU the shutdown request. setMessengers and setAppActivity must be called
 * before the seek bar moves, because the listeners and handlers use the activity and messengers
 * without null checks.
 */
package com.norletor.smartpowerinterface.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SMARTBuild;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.smartpowerinterface.ActivityMessages;
import com.norletor.smartpowerinterface.R;
import com.norletor.smartpowerinterface.interfaces.IView;

import java.util.Timer;
import java.util.TimerTask;

public class SoftOffView extends RelativeLayout implements IView {

    private final static String TAG = "smartpower." + SoftOffView.class.getSimpleName();

    /**
     * These constants set the background alpha range that the seek-bar listener computes, from
     * about 165 at progress 0 up to about 254 at progress 100.
     */
    private static final float MIN_TRANSPARENT_PERCENT = 0.65f;
    private static final float MIN_TRANSPARENT_VALUE   = 166.0f;
    private static final float MAX_TRANSPARENT_VALUE   = 1.0f * 255.f;

    private Button      mCancelButton  = null;
    private Button      mRestartButton = null;
    private SeekBar     mSeekBar       = null;
    private Timer       mShutdownTimer = null;
    /**
     * Stays null when the update service cannot be created; every use is guarded.
     */
    private SMARTUpdateService.WakeLock mWakeLock;
    
    /**
     * Both progress fields are shared with the UI-thread runnable. The previous value is only
     * advanced on non-cancel changes, so a drop to zero is detected by comparing against it.
     */
    private int mCurrentProgress = 0;
    private int mPreviousProgress = 0;
    /**
     * Milliseconds that the goodbye text stays visible before the fade-out and shutdown begin.
     */
    private static final int GOODBYE_TIMEOUT = 2000;
    
    private Messenger mMcuMessenger = null;
    private Messenger mActivityMessenger = null;
    private Activity  mMainActivity = null;
    /**
     * When false, the shutdown starts without the user sliding the bar, since setAppActivity jumps
     * the bar to 100.
     */
    private boolean mUserConfirm = true;
        
    public SoftOffView(Context context) {
        super(context);
        init(context);
    }

    public SoftOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoftOffView(Context context, AttributeSet attrs,
                                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * mUserConfirm is assigned after init has already run, so it takes effect only later, in
     * setAppActivity.
     */
    public SoftOffView(Context context, boolean userConfirm) {
        this(context);
        mUserConfirm = userConfirm;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_soft_off, this);
        // initialize properties
        mCancelButton = findViewById(R.id.cancelButton);
        mRestartButton = findViewById(R.id.restartButton);
        // The restart button starts hidden, and the code below never makes it visible.
        mRestartButton.setVisibility(View.GONE);
        mSeekBar = findViewById(R.id.seekBar);
        
        // With no service, the view works normally but no wake lock is ever held.
        SMARTUpdateService service = SMARTUpdateService.create(context); 
        if (service != null) {
        	mWakeLock = service.newWakeLock(767, TAG);
        }
        
        createButtonHoverListener();
        createButtonTouchListener();
        createButtonClickListener();
        createSeekBarChangedListener();
    }

    /**
     * Storing the activity must come before setProgress, because setProgress fires
     * onProgressChanged, which calls mMainActivity.runOnUiThread.
     */
    @Override
	public void setAppActivity(Activity activity) {
        mMainActivity = activity;
        // Setting progress to 100 runs the full completion path: the controls are hidden, the
        // goodbye text appears and the shutdown timer starts.
        if ((mSeekBar != null) && (mUserConfirm == false)) {
        	mSeekBar.setProgress(100);
        }
    }

	/**
	 * Both messengers are used later without null checks; a null one only ends up as a logged
	 * exception in the send helpers.
	 */
	@Override
	public void setMessengers(Messenger mcuMessenger,
			Messenger actMessenger) {
        mMcuMessenger = mcuMessenger;
        mActivityMessenger = actMessenger;
	}
		
	/**
	 * For code 1009, arg1 equal to 1 finishes the activity and any other arg1 is ignored. For code
	 * 1010, arg1 equal to 1 reboots and every other value finishes the activity.
	 */
	@Override
	public void handleMessage(Message theMessage) {
		switch (theMessage.what) {
		case 1009:
			if (theMessage.arg1 == 1) {
				mMainActivity.finish();
			}
			break;
		case 1010:
			if (theMessage.arg1 == 1) {
				rebootSystem();	
			} else {
				mMainActivity.finish();
			}
			
			break;
	    default:
	        Log.e(TAG, "Unhandled message " + theMessage.what);	
		}			
	}

	/**
	 * Ties the wake lock to visibility, so it is held only while this view is actually shown.
	 */
	@Override
	public void onVisibilityAggregated(boolean isVisible)
	{
		super.onVisibilityAggregated(isVisible);
		
		if (mWakeLock != null) {
			mWakeLock.setHeldState(isVisible);
		}
	}

	/**
	 * Any failure from reboot is only logged, so the activity stays open if the reboot does not
	 * happen.
	 */
	private void rebootSystem() {
		PowerManager powerManager = (PowerManager) mMainActivity.getSystemService(Context.POWER_SERVICE);
       	try {
       	    powerManager.reboot(null);     
       	} catch (Exception e) {
    	    Log.e(TAG, "Caught unhandled exception rebooting system.");     
       	} 
	}
	
    /**
     * Runs on the UI thread, posted by ShutdownRequestTask once the goodbye delay expires.
     */
    private void runShutdownTasks() {

       	// Fade out the goodbye text, then switch to the power off screen
    	final Animation fadeout = new AlphaAnimation(1f, 0.f);
    	fadeout.setDuration(500);
    	// All the shutdown work happens in onAnimationEnd, so the MCU message is sent only after
    	// the 500 ms fade completes.
    	fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                Log.i(TAG, "onAnimationEnd");
                // Without this, the text would reappear at full alpha once the animation ends,
                // because the animation does not persist its final state.
                findViewById(R.id.seekBarTextView).setVisibility(View.INVISIBLE);
            	
            	// Skipped on 995 platforms
            	if (!SMARTBuild.MODEL.isPlatform995()) {
                    // this will switch to the shutdown screen
                    switchToPowerOffView();
            	} 
            	
                // this will send the command to the mcu to turn us off.
                sendMcuShutdownMessage();  
            }

            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {}
        });
    	
        View textView = findViewById(R.id.seekBarTextView);
    	textView.startAnimation(fadeout);

    }
    
    /**
     * The message carries arg1 1 and the swap request as its obj; the activity's handler is
     * expected to interpret them.
     */
    private void switchToPowerOffView() {
    	
        // send message to the app to change views
        Message actMsg = Message.obtain(null, ActivityMessages.INTERNAL_MESSAGE, 1, 0,
                ActivityMessages.MSG_SWAP_TO_POWEROFF_VIEW);

        try {
            // The generic catch also covers a messenger that was never set, so the shutdown flow
            // continues to the MCU message.
            mActivityMessenger.send(actMsg);
        } catch (RemoteException e) {
		    Log.e(TAG, "Caught RemoteException sending internal message", e);
        } catch (Exception e) {
		    Log.e(TAG, "Caught unhandled exception sending internal message", e);
        }     	
    }

    private void sendMcuShutdownMessage() {
    	
        // send a message to MCU to hard shutdown
        Message mcuMsg = Message.obtain(null, 1002);
        // arg1 1 marks this code-1002 message as the confirmed shutdown; the cancel button sends
        // the same code with arg1 0.
        mcuMsg.arg1 = 1;

        try {
        	mMcuMessenger.send(mcuMsg);
        } catch (RemoteException e) {
		    Log.e(TAG, "Caught RemoteException sending message to SMARTMCUService", e);
        } catch (Exception e) {
		    Log.e(TAG, "Caught unhandled exception sending message to SMARTMCUService", e);
        }     	
    }

    
    /**
     * Dispatch onClick events.
     */
    private void createButtonClickListener() {

        // Cancel button action
        mCancelButton.setOnClickListener(new OnClickListener() {
            // Also reached programmatically through performClick when the seek bar is dragged back
            // to zero.
            @Override
            public void onClick(View v) {
                Log.i(TAG, "cancelButtonClicked");
                // Tell the MCU process the shutdown is cancelled
                Message mcuMsg = Message.obtain(null, 1002);
                mcuMsg.arg1 = 0;
                try {
                	mMcuMessenger.send(mcuMsg);
                } catch (RemoteException e) {
        		    Log.e(TAG, "Caught RemoteException sending message to SMARTMCUService", e);
                } catch (Exception e) {
        		    Log.e(TAG, "Caught unhandled exception sending message to SMARTMCUService", e);
                }     	
        		// The activity finishes even when the send to the MCU fails, because the
        		// exceptions are caught above.
        		mMainActivity.finish();
            }
        });

        // Restart button action
        mRestartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "restartButtonClicked");
                // Send the restart request to the MCU process
                Message mcuMsg = Message.obtain(null, 1003);
                try {
                	mMcuMessenger.send(mcuMsg);
                } catch (RemoteException e) {
        		    Log.e(TAG, "Caught RemoteException sending message to SMARTMCUService", e);
                } catch (Exception e) {
        		    Log.e(TAG, "Caught unhandled exception sending message to SMARTMCUService", e);
                }     	
            }
        });

    }

    /**
     * Change button color during touch events
     */
    private void createButtonTouchListener() {
        
        // Cancel button
        mCancelButton.setOnTouchListener(new OnTouchListener() {

            // Only the down and up actions change the style; other actions leave the current look
            // unchanged.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Pressed
                	mCancelButton.setBackground(getResources().getDrawable(R.drawable.button_bordered_pressed));
                	mCancelButton.setTextColor(getResources().getColor(R.color.buttonTextColorPressed));
                    break;
                    
                case MotionEvent.ACTION_UP:
                    // Released
                	mCancelButton.setBackground(getResources().getDrawable(R.drawable.button_bordered));
                	mCancelButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
                    break;
                    
                default:
                	break;
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // press handling and the click listener still fires.
                return false;
            }
        });
        
        // Restart button
        mRestartButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                	// Pressed
                	mRestartButton.setBackground(getResources().getDrawable(R.drawable.button_bordered_pressed));
                	mRestartButton.setTextColor(getResources().getColor(R.color.buttonTextColorPressed));
                    break;
                    
                case MotionEvent.ACTION_UP:
                	// Released
                	mRestartButton.setBackground(getResources().getDrawable(R.drawable.button_bordered));
                	mRestartButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
                    break;
                   
                default:
                	break;
                }
                return false;
            }
        });
    }
    
    /**
     * Gives stylus hover the same pressed look as a touch, and restores the normal look when the
     * hover ends.
     */
    @SuppressLint("NewApi")
	private void createButtonHoverListener() {
    	// Cancel button
    	mCancelButton.setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View view, MotionEvent motionEvent) 
			{
				switch (motionEvent.getAction()) {
				
                case MotionEvent.ACTION_HOVER_ENTER:
                	//stylus hovered over the view
                	mCancelButton.setBackground(getResources().getDrawable(R.drawable.button_bordered_pressed));
                	mCancelButton.setTextColor(getResources().getColor(R.color.buttonTextColorPressed));
                	break;
                	
                case MotionEvent.ACTION_HOVER_EXIT:
                	//stylus hover ended
                	mCancelButton.setBackground(getResources().getDrawable(R.drawable.button_bordered));
                	mCancelButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
                	break;
				
				}
				// Returning false lets the default hover handling still run.
				return false;
			}
		});
    	
    	// Restart button
    	mRestartButton.setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View view, MotionEvent motionEvent) 
			{
				switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                	//stylus hovered over the view
                	mRestartButton.setBackground(getResources().getDrawable(R.drawable.button_bordered_pressed));
                	mRestartButton.setTextColor(getResources().getColor(R.color.buttonTextColorPressed));
                	break;
                	
                case MotionEvent.ACTION_HOVER_EXIT:
                	//stylus hover ended
                	mRestartButton.setBackground(getResources().getDrawable(R.drawable.button_bordered));
                	mRestartButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
                	break;	
				}
				return false;
			}
		});
    	
    }

    /**
     * The change listener below handles all the seek-bar logic, and the key listener lets a D-pad
     * move the bar in steps of 35.
     */
    private void createSeekBarChangedListener() {
    	
        // Seekbar action
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
        	@Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int i, boolean b) {
                
            	Log.i(TAG, "setOnSeekBarChangeListener - i: " + i + ", b: " + b);
            	// This is stored in a field, not captured, so the runnable reads whatever value is
            	// current when it executes.
            	mCurrentProgress = i;
            	// This call needs mMainActivity to be set already. A call made from the UI thread
            	// runs at once, so the field value matches i.
            	mMainActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (mCurrentProgress != mPreviousProgress) {
							// Only a decrease that lands exactly on 0 cancels. For example, 35 to
							// 0 cancels, while a first report of 0 equals the initial previous
							// value and does nothing.
							if (mCurrentProgress < mPreviousProgress && mCurrentProgress == 0) {
								mCancelButton.performClick();
							} else {
								mPreviousProgress = mCurrentProgress;
							
								// change the shade
								float currentPercentOfTravel = mCurrentProgress
										* ((MAX_TRANSPARENT_VALUE - MIN_TRANSPARENT_VALUE) / MAX_TRANSPARENT_VALUE);
								// This works out to progress × 89 / 100 + 165.75. For example,
								// progress 50 gives 44.5 + 165.75 = 210.25, and progress 100 gives
								// 254.75.
								float newTransparencyValue = MAX_TRANSPARENT_VALUE * currentPercentOfTravel / 100.f
										+ MIN_TRANSPARENT_PERCENT * MAX_TRANSPARENT_VALUE;
                            
								// The cast truncates, so the examples above become alpha 210 and
								// 254. The alpha stays within 0 to 255 while progress stays within
								// 0 to 100.
								int newOpaque = (int)newTransparencyValue;
							
								RelativeLayout view = findViewById(R.id.view_soft_off);
								view.setBackgroundColor(Color.argb(newOpaque, 0, 0, 0));
								view.refreshDrawableState();
                            
								// Upon completion...
								if (mCurrentProgress == 100) {
								
									// hide buttons
									mRestartButton.setVisibility(View.INVISIBLE);
									// Hiding the seek bar stops further drags, so the completion
									// branch runs only once per screen.
									mCancelButton.setVisibility(View.INVISIBLE);
									mSeekBar.setVisibility(View.INVISIBLE);
                             
									// update the text message
									TextView msgTxt = findViewById(R.id.seekBarTextView);
									msgTxt.setText(getResources().getString(R.string.seekBarTextView_goodbye));
									msgTxt.refreshDrawableState();

									// start the count down timer for goodbye message to go away
									mShutdownTimer = new Timer();
									// The task runs on the Timer's own thread, so it must post
									// back to the UI thread before it touches any views.
									mShutdownTimer.schedule(new ShutdownRequestTask(), GOODBYE_TIMEOUT);
								}
							}
						}
					}
            	});
            }
        });

        // Only key-down events are handled. For example, a left press from 35 sets progress to 0,
        // which triggers the cancel path through onProgressChanged.
        mSeekBar.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Returning true consumes the key, so the SeekBar's own arrow handling does
					// not also move the bar.
					mSeekBar.setProgress(mSeekBar.getProgress() - 35);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					mSeekBar.setProgress(mSeekBar.getProgress() + 35);
					return true;
				}
				
				return false;
			}
        	
        });

    }
    
    /**
     * Class to handle shutting down
     */
    class ShutdownRequestTask extends TimerTask {
        /**
         * Shadows the outer TAG, so this task's log lines carry their own tag.
         */
        private final static String TAG = "ShutdownRequestTask";
        
        /**
         * Runs once on the timer thread after GOODBYE_TIMEOUT.
         */
        @Override
        public void run () {
            Log.i(TAG, "shutdown task");
            // The timer runs this one task, so its thread is ended once the task runs.
            mShutdownTimer.cancel();
            // The views may only be touched on the UI thread, so the fade-out and the shutdown
            // messages are posted there.
            mMainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    runShutdownTasks();
                }
            });
        }
        
    }
    
}
