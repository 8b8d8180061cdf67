/*
 * Drives the app end to end under Robolectric by feeding broadcasts straight into IntentReceiver,
 * building PowerInterfaceService from the service intent the receiver starts, and building
 * PowerInterfaceActivity from the activity intent that the receiver or service starts. The MCU
 * object registered as system service "SMARTMCUService" sends power-state messages to its
 * subscribers. Assertions read back the requests that object recorded, its subscriber list,
 * SMARTUpdateService's process-wide held-lock set, sent broadcasts, and the activity's private
 * mLoadedView. Call order matters: a broadcast or boot must come before launched(), because
 * launched() consumes the next started activity intent. Every step idles the main looper so that
 * posted work runs before anything is checked.
 */
package com.norletor.smartpowerinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.PowerManager;
import android.os.SMARTMCUService;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.libspm.SPMMessageHandler;
import com.norletor.smartpowerinterface.interfaces.IView;
import com.norletor.smartpowerinterface.views.EnergySaveView;
import com.norletor.smartpowerinterface.views.PowerOffView;
import com.norletor.smartpowerinterface.views.SoftOffView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as the panel starts it: broadcasts reach IntentReceiver, the service and the
 * activity are built from the intents the app itself starts, and the MCU stand-in sends its
 * power-state messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerInterfaceTest {

    /**
     * A SHUTDOWN broadcast ends in a SoftOffView and an ENERGY_SAVING one ends in an
     * EnergySaveView, as the tests below show.
     */
    private static final String SHUTDOWN = "com.norletor.intent.action.SHUTDOWN_TRANSITION";
    private static final String ENERGY_SAVING = "com.norletor.intent.action.ENERGY_SAVING_TRANSITION";

    private Application app;
    /**
     * A new object is registered in every setUp, so its subscriber and request lists start empty
     * in each test.
     */
    private SMARTMCUService mcu;
    /**
     * Only broadcast() sets this, and only when the receiver started a service, so it keeps the
     * service of the last such broadcast; tests that call service.destroy() must have broadcast
     * first.
     */
    private ServiceController<PowerInterfaceService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mcu = new SMARTMCUService();
        // From here on, the app's getSystemService("SMARTMCUService") returns this object; tests
        // that later set null make the app run with no MCU.
        shadowOf(app).setSystemService("SMARTMCUService", mcu);
    }

    /**
     * Puts the activity's static mMcuMessenger back to null and empties the static held-lock set,
     * which every SMARTUpdateService instance shares; without the clear, a lock left held in one
     * test would make held() answer true in the next.
     */
    @After
    public void tearDown() {
        // Static state outlives a test under Robolectric.
        ReflectionHelpers.setStaticField(PowerInterfaceActivity.class, "mMcuMessenger", null);
        ((Set<?>) ReflectionHelpers.getStaticField(SMARTUpdateService.class, "sHeldLocks")).clear();
    }

    /**
     * Calls onReceive directly instead of sending the intent, so no receiver has to be registered,
     * and the intent never shows up in getBroadcastIntents.
     */
    private void broadcast(Intent intent) {
        new IntentReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService consumes the intent, so each call sees only the service its own
        // broadcast started; when none was started, the field keeps the earlier service. The
        // service is built from that exact intent, so it sees the wrapped original, and create and
        // startCommand(flags 0, startId 1) run in that order.
        if (started != null) {
            service = Robolectric.buildService(PowerInterfaceService.class, started).create().startCommand(0, 1);
        }
        idle();
    }

    /** Starts the service as at boot, for the MCU events. */
    private void boot() {
        // Going through broadcast() creates the service, which then holds the MCU's first
        // subscription.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private ActivityController<PowerInterfaceActivity> launched() {
        // Consumes the next started activity intent; setup() runs the activity through create,
        // start, postCreate, resume and visible before the looper is idled.
        ActivityController<PowerInterfaceActivity> activity = Robolectric.buildActivity(
                PowerInterfaceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return activity;
    }

    /** Boots the service and opens the activity that an MCU event at the service launches. */
    private ActivityController<PowerInterfaceActivity> openedByMcu(int what, int arg1) throws Exception {
        // Booting first is required: an MCU message reaches the service only once it has
        // subscribed, and launched() needs the intent that the service starts on that message.
        boot();
        mcuSends(what, arg1);
        return launched();
    }

    private void mcuSends(int what, int arg1) throws Exception {
        // sendPowerState posts to each subscriber's Messenger, and those posts run only when the
        // main looper idles.
        mcu.sendPowerState(what, arg1);
        idle();
    }

    /** Runs what is due, with a frame's time for the overlay windows to be laid out. */
    private static void idle() {
        // Advances the paused main looper by 20 ms and runs the tasks due in that window; tasks
        // scheduled further out stay queued, which is why the tests make longer waits explicitly
        // in seconds.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private String launchedViewType() {
        // Consumes the next started activity intent, so each call checks the activity launched by
        // the latest MCU message.
        return shadowOf(app).getNextStartedActivity().getStringExtra(PowerInterfaceActivity.VIEW_TYPE);
    }

    private static IView shown(ActivityController<PowerInterfaceActivity> activity) {
        // Reads the private mLoadedView by reflection; the tests cast the result to View, so the
        // loaded IView objects are Views.
        return ReflectionHelpers.getField(activity.get(), "mLoadedView");
    }

    private List<String> requests() {
        List<String> requests = new ArrayList<>();
        // Formats each request as "what:arg1", so a message with what 1002 and arg1 1 becomes
        // "1002:1". Messages with what 1 and 2 never appear, because the MCU messenger turns those
        // into subscriber changes instead of recording them.
        for (Message message : mcu.getRequests()) {
            requests.add(message.what + ":" + message.arg1);
        }
        return requests;
    }

    private boolean held(int flags) {
        // A new instance still sees the app's locks, because the held set is static. The result is
        // true when any held lock shares a bit with the mask: a lock with flags 512 satisfies
        // held(767), since 512 & 767 = 512, but not held(511), since 512 & 511 = 0.
        return SMARTUpdateService.create(app).isWakeLockHeld(flags);
    }

    private static void touch(View view, int action) {
        // A touch at the origin, with down time, event time and meta state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void broadcastWithActionReachesServiceWrapped() {
        Intent shutdown = new Intent(SHUTDOWN);
        new IntentReceiver().onReceive(app, shutdown);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PowerInterfaceService.class.getName(), started.getComponent().getClassName());
        // The receiver wraps the whole broadcast in EXTRA_INTENT rather than copying only its
        // action.
        assertEquals(SHUTDOWN, ((Intent) started.getParcelableExtra(IntentReceiver.EXTRA_INTENT)).getAction());

        // An intent with no action starts no service.
        new IntentReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceAndActivitySubscribeAndUnsubscribe() throws Exception {
        boot();
        assertEquals(1, mcu.getSubscribers().size());
        mcuSends(1001, 0);
        ActivityController<PowerInterfaceActivity> activity = launched();
        // Opening the activity adds a second subscriber next to the service.
        assertEquals(2, mcu.getSubscribers().size());
        View overlay = (View) shown(activity);

        // A recreated activity takes over the subscription and the screen.
        activity.recreate();
        idle();
        // The count stays at 2 after recreation, so the old instance dropped its subscription and
        // the new one added its own; the old overlay was detached.
        assertEquals(2, mcu.getSubscribers().size());
        assertFalse(overlay.isAttachedToWindow());
        // Message 1009 with arg1 0 turns the view into a PowerOffView, which shows that the new
        // instance receives MCU messages.
        mcuSends(1009, 0);
        assertTrue(shown(activity) instanceof PowerOffView);

        activity.get().finish();
        idle();
        // finish() removes only the activity's subscription, and destroying the service removes
        // the last one.
        assertEquals(1, mcu.getSubscribers().size());
        service.destroy();
        idle();
        assertTrue(mcu.getSubscribers().isEmpty());
    }

    @Test
    public void withoutMcuServiceEverythingLogsAndGoesOn() {
        // With no MCU service, the receiver, service and activity must all still build, show,
        // finish and be destroyed without throwing.
        shadowOf(app).setSystemService("SMARTMCUService", null);
        broadcast(new Intent(SHUTDOWN));
        ActivityController<PowerInterfaceActivity> activity = launched();
        View overlay = (View) shown(activity);
        assertTrue(overlay instanceof SoftOffView);
        activity.get().finish();
        service.destroy();
        assertTrue(activity.get().isFinishing());
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void shutdownTransitionSaysGoodbyeThenPowersOff() throws Exception {
        broadcast(new Intent(SHUTDOWN));
        ActivityController<PowerInterfaceActivity> activity = launched();
        SoftOffView softOff = (SoftOffView) shown(activity);
        // Before the wait, the view reads "Goodbye" and no 1002:1 request has been sent.
        assertEquals("Goodbye", ((TextView) softOff.findViewById(R.id.seekBarTextView)).getText().toString());
        assertFalse(requests().contains("1002:1"));

        // The wait advances both the wall clock (2.5 s) and the looper clock (1 s). After it, the
        // view has switched to PowerOffView, a lock with bit 512 is held and 1002:1 has been
        // recorded.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(activity) instanceof PowerOffView);
        assertTrue(held(512));
        assertTrue(requests().contains("1002:1"));
    }

    @Test
    public void platform995SendsShutdownWithoutPowerOffView() throws Exception {
        // Sets the property that SMARTBuild.MODEL.isPlatform995 reads. After the same wait as the
        // previous test, 1002:1 is still sent but the SoftOffView stays.
        ShadowSystemProperties.override("ro.board.platform995", "true");
        broadcast(new Intent(SHUTDOWN));
        ActivityController<PowerInterfaceActivity> activity = launched();
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(activity) instanceof SoftOffView);
        assertTrue(requests().contains("1002:1"));
    }

    @Test
    public void energySavingCountsDownThenAsksForPowerSave() throws Exception {
        // With requested_state 1, the request below is recorded as 1021:1; the later energy-saving
        // tests pass no requested_state and check for 1021:0 instead.
        broadcast(new Intent(ENERGY_SAVING).putExtra("requested_state", 1));
        ActivityController<PowerInterfaceActivity> activity = launched();
        EnergySaveView energySave = (EnergySaveView) shown(activity);
        TextView countdown = energySave.findViewById(R.id.countdownTextView);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("00:24", countdown.getText().toString());
        // 511 and 512 share no bit, so both must be held: either one lock carries bits from both
        // masks or two locks are held.
        assertTrue(held(511) && held(512));

        // About 35 s of looper time have passed in total at this point.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        assertEquals(View.INVISIBLE, energySave.findViewById(R.id.tapAnywhereTextView).getVisibility());
        assertTrue(requests().contains("1021:1"));
        assertFalse(activity.get().isFinishing());
        // Once it is going to energy saving, the MCU's power-on closes it.
        mcuSends(1009, 1);
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void energySavingClosesWhenUpdatingOrUnsent() {
        // Flag 1 goes into the static held set, so the app sees a lock held during the countdown
        // and the activity finishes instead of requesting energy saving.
        SMARTUpdateService.WakeLock updateLock = SMARTUpdateService.create(app).newWakeLock(1, "update");
        updateLock.setHeldState(true);
        broadcast(new Intent(ENERGY_SAVING));
        ActivityController<PowerInterfaceActivity> locked = launched();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(locked.get().isFinishing());
        // The lock must be released before the next case, because the held set outlives each case.
        updateLock.setHeldState(false);

        // isBootUpdatesCompleted returns false while this property is true, so the activity
        // finishes without recording 1021:0.
        ShadowSystemProperties.override("sys.update.boot_pending", "true");
        broadcast(new Intent(ENERGY_SAVING));
        ActivityController<PowerInterfaceActivity> booting = launched();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(booting.get().isFinishing());
        assertFalse(requests().contains("1021:0"));
        ShadowSystemProperties.override("sys.update.boot_pending", "false");

        // With no MCU, the view still reaches isGoingToEnergySaving and then the activity
        // finishes; with an MCU, as in energySavingCountsDownThenAsksForPowerSave, it stays open
        // until the power-on message.
        shadowOf(app).setSystemService("SMARTMCUService", null);
        broadcast(new Intent(ENERGY_SAVING));
        ActivityController<PowerInterfaceActivity> unsent = launched();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(((EnergySaveView) shown(unsent)).isGoingToEnergySaving());
        assertTrue(unsent.get().isFinishing());
    }

    @Test
    public void mcuEventsAtServiceOpenViews() throws Exception {
        boot();
        // With no activity open, 1010 with arg1 0 and 1009 with arg1 1 launch nothing.
        mcuSends(1010, 0);
        mcuSends(1009, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // 1001 launches the soft-off view whatever arg1 is (5 here); 1010 with arg1 1 does the
        // same, while 1009 and 1011 with arg1 0 launch the power-off view.
        mcuSends(1001, 5);
        Intent softOff = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerInterfaceActivity.SOFT_OFF_VIEW, softOff.getStringExtra(PowerInterfaceActivity.VIEW_TYPE));
        mcuSends(1010, 1);
        assertEquals(PowerInterfaceActivity.SOFT_OFF_VIEW, launchedViewType());
        mcuSends(1009, 0);
        assertEquals(PowerInterfaceActivity.POWER_OFF_VIEW, launchedViewType());
        mcuSends(1011, 0);
        Intent powerOff = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerInterfaceActivity.POWER_OFF_VIEW, powerOff.getStringExtra(PowerInterfaceActivity.VIEW_TYPE));

        ActivityController<PowerInterfaceActivity> activity =
                Robolectric.buildActivity(PowerInterfaceActivity.class, softOff).setup();
        // newIntent delivers the power-off intent to the instance built from the soft-off intent,
        // and that same instance swaps its loaded view.
        activity.newIntent(powerOff);
        assertTrue(shown(activity) instanceof PowerOffView);
        activity.get().finish();
    }

    @Test
    public void slidingShadesCancelsAndMovesByDpad() throws Exception {
        ActivityController<PowerInterfaceActivity> activity = openedByMcu(1001, 0);
        SoftOffView softOff = (SoftOffView) shown(activity);
        SeekBar seekBar = softOff.findViewById(R.id.seekBar);
        View shade = softOff.findViewById(R.id.view_soft_off);

        seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The seek bar's starting progress is not set here; one DPAD_RIGHT press from it lands on
        // 35.
        assertEquals(35, seekBar.getProgress());
        seekBar.setProgress(50);
        // From 50, one DPAD_LEFT press lands on 15, a drop of 35.
        seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(15, seekBar.getProgress());
        seekBar.setProgress(50);
        // The shade's alpha follows the progress as soon as setProgress is called: 50 gives 210. A
        // nonzero value does not close the activity.
        assertEquals(210, ((ColorDrawable) shade.getBackground()).getAlpha());
        assertFalse(activity.get().isFinishing());

        // Reaching 0 sends 1002:0 and finishes the activity.
        seekBar.setProgress(0);
        idle();
        assertTrue(requests().contains("1002:0"));
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void buttonsCancelRestartAndShowTheirState() throws Exception {
        ActivityController<PowerInterfaceActivity> activity = openedByMcu(1001, 0);
        SoftOffView softOff = (SoftOffView) shown(activity);
        Button cancel = softOff.findViewById(R.id.cancelButton);
        Button restart = softOff.findViewById(R.id.restartButton);
        assertEquals("Cancel", cancel.getText().toString());

        touch(cancel, MotionEvent.ACTION_DOWN);
        // Pressing swaps in the pressed background and text color, and releasing restores the
        // bordered background.
        assertEquals(R.drawable.button_bordered_pressed, shadowOf(cancel.getBackground()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.buttonTextColorPressed), cancel.getCurrentTextColor());
        touch(cancel, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.button_bordered, shadowOf(cancel.getBackground()).getCreatedFromResId());
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 0, 0, 0);
        // Marks the event as coming from a pointer; View.dispatchGenericMotionEvent routes hover
        // actions to hover handling only for pointer sources.
        hover.setSource(InputDevice.SOURCE_MOUSE);
        restart.dispatchGenericMotionEvent(hover);
        assertEquals(app.getColor(R.color.buttonTextColorPressed), restart.getCurrentTextColor());

        restart.performClick();
        cancel.performClick();
        idle();
        // 801 was sent when the view was shown, 1003:0 comes from restart and 1002:0 from cancel,
        // in that order.
        assertEquals(List.of("801:0", "1003:0", "1002:0"), requests().subList(0, 3));
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void rebootWhileSoftOffShows() throws Exception {
        ActivityController<PowerInterfaceActivity> activity = openedByMcu(1001, 0);
        // With soft-off shown, 1010 with arg1 1 reboots once through PowerManager and leaves the
        // activity open; arg1 0 then closes it.
        mcuSends(1010, 1);
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        assertEquals(1, shadowOf(powerManager).getTimesRebooted());
        assertFalse(activity.get().isFinishing());

        mcuSends(1010, 0);
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void energySaveCancelledByTouchOrUpdate() throws Exception {
        broadcast(new Intent(ENERGY_SAVING));
        ActivityController<PowerInterfaceActivity> touched = launched();
        // A touch during the countdown cancels it, sending 1002:0 and never 1021:0.
        touch((View) shown(touched), MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(requests().contains("1002:0"));
        assertFalse(requests().contains("1021:0"));
        assertTrue(touched.get().isFinishing());

        broadcast(new Intent(ENERGY_SAVING));
        ActivityController<PowerInterfaceActivity> updating = launched();
        // requests() keeps every case of this test, so the assertFalse below covers both cases.
        // Here MCU message 1011 with arg1 1 during the countdown also prevents 1021:0.
        mcuSends(1011, 1);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(requests().contains("1021:0"));
        assertTrue(updating.get().isFinishing());
    }

    @Test
    public void activitySwitchesViews() throws Exception {
        broadcast(new Intent(ENERGY_SAVING));
        ActivityController<PowerInterfaceActivity> activity = launched();
        mcuSends(1009, 1);
        assertFalse(activity.get().isFinishing());

        // An intent without VIEW_TYPE, or with a value the activity does not know, falls back to
        // SoftOffView.
        activity.newIntent(new Intent());
        assertTrue(shown(activity) instanceof SoftOffView);
        activity.newIntent(new Intent().putExtra(PowerInterfaceActivity.VIEW_TYPE, "Unknown"));
        assertTrue(shown(activity) instanceof SoftOffView);
        activity.newIntent(new Intent().putExtra(PowerInterfaceActivity.VIEW_TYPE,
                PowerInterfaceActivity.ENERGY_SAVE_VIEW));
        assertTrue(shown(activity) instanceof EnergySaveView);

        // Switching from EnergySaveView to PowerOffView this way leaves no lock with bit 512 held.
        // The shutdown path into PowerOffView holds one.
        mcuSends(1011, 0);
        assertTrue(shown(activity) instanceof PowerOffView);
        assertFalse(held(512));
        mcuSends(1009, 1);
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void activityOwnsTheScreenWhileShown() throws Exception {
        ActivityController<PowerInterfaceActivity> activity = openedByMcu(1001, 0);
        View overlay = (View) shown(activity);
        // While the activity is shown, a lock sharing a bit with mask 767 is held.
        assertTrue(held(767));
        // The first request the activity sends is 801, carrying a TOUCH_HITTEST_RECT whose source
        // area has a positive width.
        SPMMessageHandler.TOUCH_HITTEST_RECT rect = (SPMMessageHandler.TOUCH_HITTEST_RECT) mcu.getRequests().get(0).obj;
        assertEquals(801, mcu.getRequests().get(0).what);
        assertEquals(SPMMessageHandler.HITTEST_Z_ORDER_PRIORITY.PRIORITY_POWERAPP_SCREENOFF, rect.iZPriority);
        assertTrue(rect.sourceSpace.right > rect.sourceSpace.left);
        // broadcast() bypasses sendBroadcast, so index 0 is the activity's picker-disable
        // broadcast and index 1 its SWITCHAPP broadcast.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.get(0).getBooleanExtra("com.norletor.scaler.systemui.channels.PICKER_DISABLE", false));
        assertEquals(app.getPackageName(), broadcasts.get(1).getStringExtra("com.android.systemui.channels.SWITCHAPP"));

        activity.pause();
        idle();
        // Pausing sends 802 as the second request.
        assertEquals(802, mcu.getRequests().get(1).what);
        activity.get().finish();
        idle();
        broadcasts = shadowOf(app).getBroadcastIntents();
        // Finishing sends a third broadcast with PICKER_DISABLE false, detaches the overlay,
        // releases the lock and leaves only the service subscribed.
        assertFalse(broadcasts.get(2).getBooleanExtra("com.norletor.scaler.systemui.channels.PICKER_DISABLE", true));
        assertFalse(overlay.isAttachedToWindow());
        assertFalse(held(767));
        assertEquals(1, mcu.getSubscribers().size());
    }

    @Test
    public void physicalHomeButtonKeepsThePicker() throws Exception {
        ShadowSystemProperties.override("ro.board.physical_home_button", "true");
        ActivityController<PowerInterfaceActivity> activity = openedByMcu(1001, 0);
        activity.get().finish();
        // With the property set, no broadcast sent while opening or finishing carries
        // PICKER_DISABLE at all.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertFalse(broadcast.hasExtra("com.norletor.scaler.systemui.channels.PICKER_DISABLE"));
        }
    }

    @Test
    public void iqModelPowerOffViewIsGrey() throws Exception {
        ShadowSystemProperties.override("ro.board.iq_model", "true");
        // Message 1009 with arg1 0 opens the power-off view, whose background must be the
        // ColorDrawable 0xFF808080 when ro.board.iq_model is true.
        ActivityController<PowerInterfaceActivity> activity = openedByMcu(1009, 0);
        View background = activity.get().findViewById(R.id.view_power_off);
        assertEquals(0xFF808080, ((ColorDrawable) background.getBackground()).getColor());
        activity.get().finish();
    }
}
