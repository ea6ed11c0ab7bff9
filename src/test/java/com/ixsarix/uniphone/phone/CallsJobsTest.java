package com.ixsarix.uniphone.phone;

import static com.ixsarix.uniphone.TestProvisioning.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;
import app.calllog.CallLogDatabase;
import app.calllog.CallLogFragment;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniphoneLauncherActivity;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.ChandoverTrigger;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.ShadowCphone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsJobsTest.EngineCellSink.class)
public class CallsJobsTest {

    /** The engine's end of CcellPhone: the SIM line states the app reports. */
    @Implements(CcellPhone.class)
    public static class EngineCellSink {
        static final List<Integer> lineStates = new java.util.ArrayList<>();

        @Implementation
        protected static void onCellPhoneLineState(int state) {
            lineStates.add(state);
        }
    }

    private static final String MSISDN = "46700000001";
    private Application app;
    private UniPhoneService service;
    private ServiceController<UniPhoneService> serviceController;
    private UniphoneMainSmartPhoneActivity main;
    private ActivityController<UniphoneMainSmartPhoneActivity> mainController;
    private BluetoothHeadset headset;

    @Before
    public void startApp() throws Exception {
        ShadowCphone.reset();
        // The call-log database singleton still holds the previous test's database.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.calllog.CallLogDatabase.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        try {
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException alreadyInitialised) {
        }
        com.ixsarix.uniphone.TestProvisioning.device(app, MSISDN);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        // The headset profile of the phone's Bluetooth, with no headset connected yet.
        headset = org.robolectric.shadow.api.Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        com.ixsarix.uniphone.TestProvisioning.connect(app, ConnectivityManager.TYPE_WIFI, com.ixsarix.uniphone.TestProvisioning.SSID);
        provision();

        // The auto start starts the service in the background, as after the wizard.
        Intent autostart = new Intent(app, UniphoneLauncherActivity.class).putExtra("autostart", true);
        Robolectric.buildActivity(UniphoneLauncherActivity.class, autostart).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UniPhoneService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(UniPhoneService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UniPhoneService.class), service.onBind(started));
        com.ixsarix.uniphone.TestProvisioning.announce(app);

        // The launcher icon opens the main screen, which binds the service.
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        mainController = Robolectric.buildActivity(UniphoneMainSmartPhoneActivity.class, next).setup();
        main = mainController.get();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens opened while starting up
        }
    }

    /** The app stops the engine with command 1 (the process ends with the service on a device). */
    @After
    public void stopEngine() {
        if (UniPhoneService.getInstance() == null) return;
        // The call screen closes 3 s after the calls went idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        serviceController.withIntent(new Intent(app, UniPhoneService.class).putExtra("Command", 1)).startCommand(0, 9);
        idle();
    }

    /** The settings calls the wizard's RegisterAccountTask makes with the server's reply. */
    private void provision() throws Exception {
        com.ixsarix.uniphone.TestProvisioning.provision(app, MSISDN, "");
    }

    /** Delivers the service starts the app asked for, as the system does. */
    private void deliverServiceStarts() {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            serviceController.withIntent(start).startCommand(0, 2);
        }
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PhoneViewFragment phoneView() {
        return (PhoneViewFragment) main.getSupportFragmentManager().findFragmentByTag("phoneViewFragment");
    }

    private CallView shownCallView() {
        PhoneViewFragment fragment = phoneView();
        return (CallView) ((com.ixsarix.uniphone.widgets.PhoneViewFlipper) fragment.getView()
                .findViewById(ViewIds.uniphone_calls_flipper)).getCurrentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ShadowCphone.Call dial(String number) throws Exception {
        main.onDialNumber(number);
        deliverServiceStarts();
        await(() -> !ShadowCphone.calls().isEmpty());
        return ShadowCphone.calls().get(0);
    }

    @Test
    public void keypadCallIsActiveOnScreenAndEndsIntoTheCallLog() throws Exception {
        main.getPresenter().onPageSelected(ViewIds.Tab_Keypad);
        await(() -> main.findViewById(ViewIds.Keypad_Call) != null && main.findViewById(ViewIds.Keypad_Call).isShown());
        for (int key : new int[] {ViewIds.Key1, ViewIds.Key2, ViewIds.Key3, ViewIds.Key4, ViewIds.Key5, ViewIds.Key6}) {
            main.findViewById(key).performClick();
        }
        main.findViewById(ViewIds.Keypad_Call).performClick();
        // The system starts the service (without running the main thread, as the controller would).
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The screen follows the engine: dialing, ringing at the far end, answered.
        List<String> shown = callStatusesUntilActive();
        assertEquals(java.util.Arrays.asList(app.getString(StringResourceIds.dialing_view_call_state_voip_dialing),
                app.getString(StringResourceIds.dialing_view_call_state_voip_ringing),
                app.getString(StringResourceIds.active_view_call_state_voip_active)), shown.subList(shown.size() - 3, shown.size()));
        ShadowCphone.Call call = ShadowCphone.calls().get(0);
        assertEquals("123456", call.info.getNumber());
        assertEquals(3, phoneView().getCurrentViewId());
        CallView view = shownCallView();
        assertTrue(view instanceof ActiveCallView);
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.phoneView).getVisibility());
        assertEquals(app.getString(StringResourceIds.active_view_call_state_voip_active), text(view, ViewIds.textview_call_status));

        view.findViewById(ViewIds.button_end_call).performClick();
        idle();
        assertTrue(ShadowCphone.calls().isEmpty());
        assertEquals(app.getString(StringResourceIds.dialing_view_call_state_ended), text(view, ViewIds.textview_call_status));
        assertEquals(2, lastLogged("123456"));
    }

    /** Runs the main thread task by task until the call is active; returns the call statuses shown on the way. */
    private List<String> callStatusesUntilActive() throws InterruptedException {
        List<String> shown = new java.util.ArrayList<>();
        String active = app.getString(StringResourceIds.active_view_call_state_voip_active);
        for (int i = 0; i < 3000 && !shown.contains(active); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1); // the engine's work on the service's thread
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (phoneView().getCurrentViewId() == 3) {
                String status = text(shownCallView(), ViewIds.textview_call_status);
                if (shown.isEmpty() || !status.equals(shown.get(shown.size() - 1))) shown.add(status);
            }
        }
        return shown;
    }

    /** The type of the latest entry of the number in the app's call log (callLog.db on this device). */
    private int lastLogged(String number) {
        try (Cursor c = CallLogDatabase.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT calltype FROM call_log WHERE number=? ORDER BY _id DESC", new String[] {number})) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** The engine's thread reports a call from the network. */
    private static CcallId incoming(String number, String name) throws Exception {
        CcallId[] id = new CcallId[1];
        Thread network = new Thread(() -> id[0] = ShadowCphone.incomingCall(number, name));
        network.start();
        network.join();
        idle();
        return id[0];
    }

    private static void swipe(View slider, int fromX, int toX) {
        slider.layout(0, 0, 400, 100);
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 50, 0));
        idle();
    }

    @Test
    public void keypadCallLongAfterTheRegistrationReachesTheEngine() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        main.getPresenter().onPageSelected(ViewIds.Tab_Keypad);
        await(() -> main.findViewById(ViewIds.Keypad_Call) != null && main.findViewById(ViewIds.Keypad_Call).isShown());
        main.findViewById(ViewIds.Key7).performClick();
        main.findViewById(ViewIds.Keypad_Call).performClick();
        deliverServiceStarts();
        await(() -> !ShadowCphone.calls().isEmpty());
        assertEquals("7", ShadowCphone.calls().get(0).info.getNumber());
    }

    @Test
    public void incomingCallRingsAndIsRejectedFromItsScreen() throws Exception {
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        // The device plays the ringtone with the player the ring creates.
        ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = shadow);
        incoming("5551234", "Bob");
        // It rings: the ringing takes the audio focus and plays the ringtone.
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring[0].getState());
        assertEquals(2, phoneView().getCurrentViewId());
        CallView view = shownCallView();
        assertTrue(view instanceof IncomingCallView);
        assertEquals("Bob", text(view, ViewIds.textview_call_display_name));

        swipe(view.findViewById(ViewIds.answer_reject_slider), 390, 10);
        assertTrue(ShadowCphone.calls().isEmpty());
        assertEquals(1, lastLogged("5551234"));
        // The ring stops: its player is stopped and released.
        assertEquals(ShadowMediaPlayer.State.END, ring[0].getState());
    }

    @Test
    public void incomingCallInTheBackgroundIsAnsweredFromItsNotification() throws Exception {
        mainController.pause().stop();
        incoming("5551234", "Bob");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertNotNull(notification.fullScreenIntent);
        Notification.Action answer = notification.actions[1];
        assertEquals(app.getString(StringResourceIds.action_answer_call), answer.title.toString());

        mainController.newIntent(shadowOf(answer.actionIntent).getSavedIntent());
        idle();
        assertTrue(ShadowCphone.calls().get(0).answered);
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void unansweredCallLeavesAMissedCallNotification() throws Exception {
        // The caller's photo lookups run at once, so every update of the notification is posted
        // before it is swiped away.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CcallId id = incoming("5551234", "Bob");
        ShadowCphone.remoteHangUp(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted once the caller's photo has been looked up in the background.
        await(() -> shadowOf(manager).getNotification(4) != null);
        assertEquals(1, com.ixsarix.uniphone.jni.CcallInfoManager.getNrOfMissedCalls());

        // Swiping the notification away starts its delete intent, which marks the calls seen.
        Intent dismiss = shadowOf(shadowOf(manager).getNotification(4).deleteIntent).getSavedIntent();
        Robolectric.buildActivity(app.notify.DismissCallLogActivity.class, dismiss).setup();
        assertNull(shadowOf(manager).getNotification(4));
        assertEquals(0, com.ixsarix.uniphone.jni.CcallInfoManager.getNrOfMissedCalls());
        try (Cursor c = CallLogDatabase.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT _id FROM call_log WHERE read=0", null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** The system hands a headset key press and release to the media-button receivers in order. */
    private void pressHeadsetButton() {
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_HEADSETHOOK)), null);
            idle();
        }
    }

    @Test
    public void headsetButtonAnswersARingingCallAndEndsIt() throws Exception {
        incoming("5551234", "Bob");
        pressHeadsetButton();
        assertTrue(ShadowCphone.calls().get(0).answered);
        assertTrue(shownCallView() instanceof ActiveCallView);
        pressHeadsetButton();
        assertTrue(ShadowCphone.calls().isEmpty());
        assertEquals(0, lastLogged("5551234")); // an answered incoming call
    }

    @Test
    public void callDialledWithoutNetworkFailsWithTheRegistrationError() throws Exception {
        com.ixsarix.uniphone.TestProvisioning.connect(app, -1, null);
        main.onDialNumber("123456");
        deliverServiceStarts();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification(6) != null);
        assertTrue(ShadowCphone.calls().isEmpty());
        assertNull(CallQueue.getPendingContact());
        assertEquals(app.getString(StringResourceIds.voip_registration_error),
                shadowOf(shadowOf(manager).getNotification(6)).getContentTitle().toString());
    }

    @Test
    public void inCallButtonsMuteSpeakerHoldResumeAndSendDtmf() throws Exception {
        ShadowCphone.Call call = dial("123456");
        CallView view = shownCallView();
        view.findViewById(ViewIds.button_mute_toggle).performClick();
        idle();
        assertTrue(ShadowCphone.isMicMutedNow());
        view.findViewById(ViewIds.button_speaker_toggle).performClick();
        idle();
        assertTrue(UniPhoneService.getActiveSipService().isLoudSpeakerEnabled());
        assertTrue(((android.widget.Checkable) view.findViewById(ViewIds.button_speaker_toggle)).isChecked());

        view.findViewById(ViewIds.button_pause_toggle).performClick();
        idle();
        assertEquals(CcallInfo.eCallStateHeld, call.state);
        view.findViewById(ViewIds.button_pause_toggle).performClick();
        idle();
        assertEquals(CcallInfo.eCallStateActive, call.state);

        view.findViewById(ViewIds.button_dial_pad_toggle).performClick();
        android.widget.GridView grid = view.findViewById(ViewIds.Keypad_Grid);
        View key = grid.getAdapter().getView(4, null, grid);
        key.performClick();
        assertEquals("5", call.dtmf.toString());

        // A state set while the button is disabled shows once it is enabled again.
        com.ixsarix.uniphone.widgets.UniphoneIconToggleButton speaker = view.findViewById(ViewIds.button_speaker_toggle);
        speaker.setEnabled(false);
        speaker.setChecked(false);
        speaker.setEnabled(true);
        assertFalse(speaker.isChecked());
    }

    /** The phone's own dialer places a call; the ordered broadcast goes to the app's receiver. */
    private Intent dialInOtherDialer(String number) {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null, 0, number, null);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void numberDialledInAnotherDialerAsksForTheLineAndIsTakenOver() throws Exception {
        // Settings: the preferred line is chosen per call.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("settings_misc_prefered_line", false).putBoolean("settings_misc_prefered_line_multisim", false).commit();
        Intent query = dialInOtherDialer("0701234567");
        assertEquals(QueryDialingLineActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("0701234567", query.getStringExtra("callee_number"));

        QueryDialingLineActivity chooser = Robolectric.buildActivity(QueryDialingLineActivity.class, query).setup().get();
        android.widget.ListView lines = chooser.findViewById(ViewIds.list);
        shadowOf(lines).performItemClick(0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getBooleanExtra("InterceptedCall", false));

        mainController.newIntent(call);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        deliverServiceStarts();
        await(() -> !ShadowCphone.calls().isEmpty());
        assertEquals("0701234567", ShadowCphone.calls().get(0).info.getNumber());
    }

    @Test
    public void voicemailOfTheSimIsLeftToTheOtherDialer() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setVoiceMailNumber("0709999999");
        assertNull(dialInOtherDialer("0709999999"));
    }

    @Test
    public void simLineStateReachesTheEngine() {
        EngineCellSink.lineStates.clear();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        idle();
        // In service with the SIM ready: state 1.
        assertEquals(java.util.Collections.singletonList(1), EngineCellSink.lineStates);
    }

    @Test
    public void waitingCallIsAnsweredThenSwappedAndTransferred() throws Exception {
        ShadowCphone.Call first = dial("123456");
        incoming("5551234", "Bob");
        assertTrue(shownCallView() instanceof IncomingCallView);
        swipe(shownCallView().findViewById(ViewIds.answer_reject_slider), 10, 390);
        ShadowCphone.Call second = ShadowCphone.calls().get(1);
        assertTrue(second.answered);
        assertEquals(CcallInfo.eCallStateHeld, first.state);

        CallView view = shownCallView();
        view.findViewById(ViewIds.button_switch_toggle).performClick();
        idle();
        assertEquals(CcallInfo.eCallStateActive, first.state);
        assertEquals(CcallInfo.eCallStateHeld, second.state);

        view.findViewById(ViewIds.button_transfer_toggle).performClick();
        idle();
        assertEquals(java.util.Collections.singletonList("123456>5551234"), ShadowCphone.transfers());
        assertTrue(ShadowCphone.calls().isEmpty());
    }

    private CallLogFragment callLogTab() {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CallLogFragment) return (CallLogFragment) f;
        }
        return null;
    }

    @Test
    public void callFromTheCallLogIsDialled() throws Exception {
        dial("123456");
        shownCallView().findViewById(ViewIds.button_end_call).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        main.getPresenter().onPageSelected(ViewIds.Tab_CallLog);
        await(() -> callLogTab() != null && callLogTab().getListView().getCount() > 0);
        CallLogFragment tab = callLogTab();
        tab.onListItemClick(tab.getListView(), null, 0, 0);
        await(() -> !ShadowCphone.calls().isEmpty());
        assertEquals("123456", ShadowCphone.calls().get(0).info.getNumber());
    }

    @Test
    public void audioRouteIsChosenFromTheCallScreenWithABluetoothHeadset() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice kit = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(kit).setName("Car kit");
        shadowOf(headset).addConnectedDevice(kit);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The call goes to the headset once the system reports its audio channel up.
        dial("123456");
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle();
        assertTrue(audio.isBluetoothScoOn());

        // The audio button offers the phone, the speaker and the headset by its name.
        CallView view = shownCallView();
        androidx.recyclerview.widget.RecyclerView routes = openRouteMenu(view);
        assertEquals(3, routes.getChildCount());
        assertEquals("Car kit", text(routes.getChildAt(2), ViewIds.name));
        routes.getChildAt(1).performClick();
        idle();
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(((android.widget.Checkable) view.findViewById(ViewIds.button_speaker_toggle)).isChecked());

        openRouteMenu(view).getChildAt(2).performClick();
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle();
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(audio.isBluetoothScoOn());
    }

    /** Taps the audio button and returns the laid-out rows of the route menu it opens. */
    private static androidx.recyclerview.widget.RecyclerView openRouteMenu(CallView view) {
        view.findViewById(ViewIds.button_speaker_toggle).performClick();
        idle();
        com.afollestad.materialdialogs.MaterialDialog menu =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        androidx.recyclerview.widget.RecyclerView routes = menu.getRecyclerView();
        routes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        routes.layout(0, 0, 480, 800);
        return routes;
    }

    @Test
    public void callFromAHomeQuickCallShowsOnTheCallScreen() throws Exception {
        Robolectric.buildContentProvider(com.ixsarix.uniphone.TabsJobsTest.SystemContacts.class)
                .create(android.provider.ContactsContract.AUTHORITY);
        // Quick call 1 (slot index 1) holds Alice's number, as the quick-call setup stores it.
        Intent alice = new Intent(Intent.ACTION_PICK, android.net.Uri.parse(android.provider.ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/alice"));
        SettingsStore.getInstance().getSlot().setPhoneNumber(1,
                new com.ixsarix.uniphone.wrappers.Contact(app, alice).getPhoneNumbers(app).get(0));
        mainController.pause().resume();
        idle();
        main.findViewById(ViewIds.quickAction1).performClick();
        deliverServiceStarts();
        await(() -> !ShadowCphone.calls().isEmpty());
        assertEquals("5550001", ShadowCphone.calls().get(0).info.getNumber());
        CallView view = shownCallView();
        assertTrue(view instanceof ActiveCallView);
        assertEquals("Alice Example", text(view, ViewIds.textview_call_display_name));
        assertEquals(app.getString(StringResourceIds.active_view_call_state_voip_active), text(view, ViewIds.textview_call_status));
    }

    @Test
    @SuppressWarnings("removal")
    public void handoverTriggerStopsWithTheService() {
        // The engine starts the Wi-Fi RSSI trigger while the service runs.
        ChandoverTrigger.start();
        assertTrue(ChandoverTrigger.isStarted());
        // The service ends the process after releasing its parts; the exit is held back here.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            serviceController.destroy();
        } catch (SecurityException processExit) {
            assertEquals("exit 0", processExit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertFalse(ChandoverTrigger.isStarted());
        assertFalse(UniPhoneService.isEngineStarted());
    }
}
