package com.ixsarix.uniphone;

import static com.ixsarix.uniphone.TestProvisioning.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.activation.RpnActivationActivity;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.CrpnManager;
import com.ixsarix.uniphone.jni.Csettings;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;
import stubs.ShadowCnetworkManager;
import stubs.ShadowCphone;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * The same number is provisioned and set on the SIM, so the inserted SIM belongs to the
     * provisioned line.
     */
    private static final String MSISDN = "46700000001";
    private Application app;
    private UniPhoneService service;
    private ServiceController<UniPhoneService> serviceController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This must come before anything calls WorkManager.getInstance, including the app's own
        // enqueues during provisioning.
        TestProvisioning.startWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        insertSim(true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Id 1 matches the subscription built in insertSim, so a manager asked for that
        // subscription is this shadowed one and shows its SIM state.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        connect(ConnectivityManager.TYPE_WIFI);
        provision();
        // The stored SIP-over-mobile-data choice outlives the test; start from the first start's default.
        PermissionHelper.setSip3gAllowed(false);
    }

    /** The SIM of the provisioned number is in the phone, or taken out. */
    private void insertSim(boolean inserted) {
        // Removal clears the subscription list and marks the SIM absent, so both services agree.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfoList(
                !inserted ? null : java.util.Collections.singletonList(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setNumber(MSISDN).setMcc("240").setMnc("01").setDisplayName("Operator").buildSubscriptionInfo()));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(inserted ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
    }

    /** The system switches the device to Wi-Fi, mobile data or, with -1, no network, and tells the app. */
    private void connect(int type) throws Exception {
        TestProvisioning.connect(app, type, TestProvisioning.SSID);
    }

    /** The settings calls the wizard's RegisterAccountTask makes with the server's reply. */
    private void provision() throws Exception {
        TestProvisioning.provision(app, MSISDN, "");
    }

    /** The launcher's autostart asks for the service in the background; the system creates it. */
    private void startService() {
        Intent autostart = new Intent(app, UniphoneLauncherActivity.class).putExtra("autostart", true);
        // setup() runs the launcher through onResume, where autostart only asks for the service.
        // Nothing runs it until buildService below.
        Robolectric.buildActivity(UniphoneLauncherActivity.class, autostart).setup();
        Intent started = nextServiceStart();
        // Start ids run 1 for this start, 2 for starts handed over by deliverStart, and 9 for the
        // stop in stopEngine.
        serviceController = Robolectric.buildService(UniPhoneService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
        // App code that binds to UniPhoneService then gets this instance instead of a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UniPhoneService.class), service.onBind(started));
        TestProvisioning.announce(app);
    }

    /** The next start of UniPhoneService the app asked for (WorkManager's own services are not run here). */
    private Intent nextServiceStart() {
        Intent intent;
        // Other service starts in the queue are dropped, not kept for later calls. Returns null
        // once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null
                && !UniPhoneService.class.getName().equals(intent.getComponent().getClassName())) {
        }
        return intent;
    }

    /** Waits for a worker, which runs off the main thread, to ask for the service. */
    private Intent awaitServiceStart() throws InterruptedException {
        Intent start = nextServiceStart();
        // Polls for up to 300 × 10 ms = 3 s plus idle time. On timeout the result is null.
        for (int i = 0; i < 300 && start == null; i++) {
            idle();
            Thread.sleep(10);
            start = nextServiceStart();
        }
        return start;
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String statusShown() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        return shadowOf(n).getContentTitle().toString();
    }

    private List<WorkInfo> work(String tag) throws Exception {
        // get() blocks until WorkManager answers. Callers that take get(0) rely on the tag having
        // a single piece of work.
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
    }

    private void delayPassed(UUID id) throws Exception {
        TestProvisioning.delayPassed(app, id);
    }

    /** The system hands the service the start the app asked for. */
    private void deliverStart(int command) throws Exception {
        Intent start = awaitServiceStart();
        // The default of -1 makes a start without a "Command" extra fail against both 0 and 1.
        assertEquals(command, start.getIntExtra("Command", -1));
        // Delivered to the existing service instance, as the system does for a running service.
        serviceController.withIntent(start).startCommand(0, 2);
    }

    /** The app stops the engine with command 1; on a device the process then ends with the service. */
    @After
    public void stopEngine() throws Exception {
        // Stays null in tests that never start the service. Those tests only reset the static.
        if (serviceController != null) {
            serviceController.withIntent(new Intent(app, UniPhoneService.class).putExtra("Command", 1)).startCommand(0, 9);
            // Runs what the stop posts to the main looper before the static is cleared.
            idle();
        }
        // The static outlives the test. Clearing it keeps the next test from finding this test's
        // service.
        Field instance = UniPhoneService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void connectivityChangesReachTheEngineAndTheShownRegistration() throws Exception {
        startService();
        assertTrue(ShadowCphone.isRegistered());
        assertEquals(2, UniPhoneService.getPhoneInterface().getRegisterStatus());
        assertEquals(app.getString(StringResourceIds.line_voip_ready), statusShown());

        // Mobile data only, with SIP over mobile data not allowed: the engine loses the network.
        connect(ConnectivityManager.TYPE_MOBILE);
        // Losing the network shows as soon as connect returns. Registering again later needs
        // await.
        assertFalse(ShadowCphone.isRegistered());
        assertEquals(1, UniPhoneService.getPhoneInterface().getRegisterStatus());
        String offline = statusShown();
        assertNotEquals(app.getString(StringResourceIds.line_voip_ready), offline);

        connect(-1);
        assertFalse(ShadowCphone.isRegistered());
        // With no network at all, the title stays the one shown for mobile data only.
        assertEquals(offline, statusShown());

        connect(ConnectivityManager.TYPE_WIFI);
        await(ShadowCphone::isRegistered);
        assertEquals(2, UniPhoneService.getPhoneInterface().getRegisterStatus());
        assertEquals(app.getString(StringResourceIds.line_voip_ready), statusShown());
    }

    @Test
    public void wifiNetworkNameReachesTheEngine() throws Exception {
        startService();
        // Android quotes the name of a Wi-Fi network.
        assertEquals("\"" + TestProvisioning.SSID + "\"", ShadowCnetworkManager.wifi().getCurrentSsid());
        // The phone moves to another Wi-Fi network.
        TestProvisioning.connect(app, ConnectivityManager.TYPE_WIFI, "Office");
        assertEquals("\"Office\"", ShadowCnetworkManager.wifi().getCurrentSsid());
        // Moving between Wi-Fi networks keeps the registration.
        assertTrue(ShadowCphone.isRegistered());
    }

    @Test
    public void reregisterWorkRunsAKeepAliveRegisterOnTheEngine() throws Exception {
        startService();
        // Starting the service is what schedules this work.
        WorkInfo due = work("reregisterWorker").get(0);
        assertEquals(WorkInfo.State.ENQUEUED, due.getState());

        // The worker runs without waiting out its delay, then asks for a service start with
        // command 0.
        delayPassed(due.getId());
        deliverStart(0);
        // The engine's new registration completes the work and schedules the next re-register in
        // its place.
        await(() -> !due.getId().equals(enqueued("reregisterWorker")));
        assertTrue(ShadowCphone.isRegistered());
    }

    /**
     * Returns the first ENQUEUED work under the tag, or null when there is none.
     */
    private UUID enqueued(String tag) {
        try {
            for (WorkInfo info : work(tag)) {
                if (info.getState() == WorkInfo.State.ENQUEUED) return info.getId();
            }
            return null;
        } catch (Exception e) {
            // Wraps checked exceptions so the method can be used inside await's lambdas.
            throw new AssertionError(e);
        }
    }

    private WorkInfo.State state(UUID id) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launchWorkerStartsTheServiceInTheBackground() throws Exception {
        LaunchUniPhoneServiceWorker.enqueueLaunch(app);
        Intent start = awaitServiceStart();
        // The system creates the service; the worker, which found none yet, tries again later.
        serviceController = Robolectric.buildService(UniPhoneService.class, start).create().startCommand(0, 1);
        service = serviceController.get();
        TestProvisioning.announce(app);
        assertTrue(ShadowCphone.isRegistered());
        UUID launch = work("launchUniphoneServiceWorker").get(0).getId();
        // ENQUEUED again after running means the worker will retry.
        assertEquals(WorkInfo.State.ENQUEUED, state(launch));

        delayPassed(launch);
        deliverStart(0);
        await(() -> state(launch) == WorkInfo.State.SUCCEEDED);
    }

    @Test
    public void stopWorkerStopsTheEngine() throws Exception {
        startService();
        // Enqueued without a tag. deliverStart(1) waits for the worker's request to stop.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(StopUniPhoneServiceWorker.class));
        deliverStart(1);
        assertFalse(UniPhoneService.isEngineStarted());
        assertFalse(ShadowCphone.isRegistered());
    }

    @Test
    public void allowingSipOverMobileDataConnectsTheEngineOnMobileData() throws Exception {
        startService();
        connect(ConnectivityManager.TYPE_MOBILE);
        assertFalse(ShadowCphone.isRegistered());

        // Starts off because setUp stores SIP over mobile data as not allowed.
        assertFalse(Csettings.isPppEnabled());
        // commit() writes synchronously, and idle() lets the app's reaction posted to the main
        // looper run before the check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_sip_advanced_allow_3g_sip", true).commit();
        idle();
        assertTrue(Csettings.isPppEnabled());
        await(ShadowCphone::isRegistered);
        assertEquals(3, UniPhoneService.getPhoneInterface().getRegisterStatus());

        // Forbidding it again on mobile data disconnects the engine; allowing it reconnects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_sip_advanced_allow_3g_sip", false).commit();
        idle();
        assertFalse(ShadowCphone.isRegistered());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_sip_advanced_allow_3g_sip", true).commit();
        idle();
        await(ShadowCphone::isRegistered);
    }

    @Test
    public void simChangesReachTheEngineOnceTheSimStateSettles() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        startService();
        assertTrue(CcellPhone.isRegistered());
        Object receiver = ReflectionHelpers.getField(service, "phoneStateWatcher");
        // The SIM reload is posted to this watcher's own thread. Idling the main looper alone
        // never runs it.
        Looper simThread = ((android.os.Handler) ReflectionHelpers.getField(receiver, "handler")).getLooper();

        // The SIM is taken out; the lines are reloaded 2 s after the system announces it.
        insertSim(false);
        // Sent after insertSim, so the receiver reads the new SIM state.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        // 1900 ms, then 100 ms more, brackets the 2 s delay: still registered at 1.9 s, reloaded
        // at 2.0 s.
        shadowOf(simThread).idleFor(Duration.ofMillis(1900));
        assertTrue(CcellPhone.isRegistered());
        shadowOf(simThread).idleFor(Duration.ofMillis(100));
        assertFalse(CcellPhone.isRegistered());

        // It comes back.
        insertSim(true);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        shadowOf(simThread).idleFor(Duration.ofSeconds(2));
        assertTrue(CcellPhone.isRegistered());
    }

    @Test
    public void changedSipSettingReinitialisesTheEngine() throws Exception {
        startService();
        int before = ShadowCphone.reinitializations();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_sip_advanced_transport_mode", "2").commit();
        // Same bracket for a changed SIP setting: no reinitialisation at 1.9 s, exactly one at 2.0
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(before, ShadowCphone.reinitializations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(before + 1, ShadowCphone.reinitializations());
        assertTrue(ShadowCphone.isRegistered());
        // During a call, while the engine holds the call's bearer, a change waits for the call's end.
        com.ixsarix.uniphone.wrappers.CcallId call = ShadowCphone.incomingCall("5551234", "Bob");
        com.ixsarix.uniphone.jni.CnetworkManager.lockToBearer(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_sip_advanced_transport_mode", "1").commit();
        // 3 s is well past the 2 s delay, yet nothing happens while the call holds the bearer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before + 1, ShadowCphone.reinitializations());
        ShadowCphone.remoteHangUp(call);
        com.ixsarix.uniphone.jni.CnetworkManager.lockToBearer(false);
        // The postponed change is applied once the call has ended and the bearer is released.
        idle();
        assertEquals(before + 2, ShadowCphone.reinitializations());
    }

    @Test
    public void launchWorkerLeavesTheServiceOffWhileTheLineIsDisabled() throws Exception {
        // With the line disabled, the worker must succeed without asking for the service.
        SettingsStore.getInstance().getSlot().setVoipLoginEnabled(false);
        LaunchUniPhoneServiceWorker.enqueueLaunch(app);
        UUID launch = work("launchUniphoneServiceWorker").get(0).getId();
        await(() -> state(launch) == WorkInfo.State.SUCCEEDED);
        assertNull(nextServiceStart());
    }

    @Test
    public void engineAsksTheUserForTheActivationCodeAndReportsAFailedValidation() throws Exception {
        startService();
        // The engine asks on its own thread; with no stored code the app shows the activation screen.
        CompletableFuture<String> asked = CompletableFuture.supplyAsync(CrpnManager::getValidationCode);
        Intent screen = null;
        // The activity is started from the engine's thread, so its start is polled for about 3 s.
        for (int i = 0; i < 300 && screen == null; i++) {
            Thread.sleep(10);
            screen = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(RpnActivationActivity.class.getName(), screen.getComponent().getClassName());
        RpnActivationActivity activity = Robolectric.buildActivity(RpnActivationActivity.class, screen).setup().get();
        ((EditText) activity.findViewById(R.id.rpn_validate_text_edit)).setText("123456");
        activity.findViewById(R.id.rpn_validate_button).performClick();
        // The 3 s bound makes a lost answer fail instead of hanging the test.
        assertEquals("123456", asked.get(3, TimeUnit.SECONDS));

        // The engine stores the code, then the server rejects it: the stored code is dropped and the user is told.
        CrpnManager.saveValidationCode("123456");
        CrpnManager.validationFailed();
        idle();
        // A default of "x" means this passes only if the key is present and holds an empty string.
        assertEquals("", service.getPreferenceString(CrpnManager.VALIDATION_CODE_PREFERENCE_KEY, "x"));
        assertEquals(app.getString(StringResourceIds.rpn_validation_failed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // A rejected code leaves the activation screen open.
        assertFalse(activity.isFinishing());
    }
}
