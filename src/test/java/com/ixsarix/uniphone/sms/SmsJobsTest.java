package com.ixsarix.uniphone.sms;

import static com.ixsarix.uniphone.TestProvisioning.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import app.sms.SmsMessage2;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.TabsJobsTest;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.UniphoneLauncherActivity;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;


import java.time.Duration;
import java.util.concurrent.Executor;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowCphone;
import stubs.ShadowCsmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
    private static final String MSISDN = "46700000001";
    private Application app;
    private UniPhoneService service;
    private ServiceController<UniPhoneService> serviceController;
    private UniphoneMainSmartPhoneActivity main;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowCphone.reset();
        ShadowCsmsManager.reset();
        try {
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException initialisedByAnEarlierTest) {
        }
        com.ixsarix.uniphone.TestProvisioning.device(app, MSISDN);
        com.ixsarix.uniphone.TestProvisioning.connect(app, ConnectivityManager.TYPE_WIFI, com.ixsarix.uniphone.TestProvisioning.SSID);
        provision();

        Intent autostart = new Intent(app, UniphoneLauncherActivity.class).putExtra("autostart", true);
        Robolectric.buildActivity(UniphoneLauncherActivity.class, autostart).setup();
        Intent started = shadowOf(app).getNextStartedService();
        serviceController = Robolectric.buildService(UniPhoneService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UniPhoneService.class), service.onBind(started));
        com.ixsarix.uniphone.TestProvisioning.announce(app);
    }

    /** The app stops the engine with command 1 (on a device the process ends with the service). */
    @After
    public void stopEngine() {
        serviceController.withIntent(new Intent(app, UniPhoneService.class).putExtra("Command", 1)).startCommand(0, 9);
        idle();
    }

    /** The settings calls the wizard's RegisterAccountTask makes with the server's reply. */
    private void provision() throws Exception {
        com.ixsarix.uniphone.TestProvisioning.provision(app, MSISDN, "<smsRoutingPolicy>always</smsRoutingPolicy>"
                + "<smsTimeToLive>1440</smsTimeToLive><smsMaxMessages>5</smsMaxMessages>"
                + "<smsCenterAddress>+46700000100</smsCenterAddress>");
    }

    private UniphoneMainSmartPhoneActivity openSmsTab() {
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity().putExtra("StartTab", R.id.Tab_SMS);
        main = Robolectric.buildActivity(UniphoneMainSmartPhoneActivity.class, next).setup().get();
        idle();
        return main;
    }


    /** Runs the app's delayed work of this kind once its delay has passed, as the system's job scheduler does. */
    private void runDelayedWork(Class<? extends Worker> type, Duration delay) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        Executor direct = Runnable::run;
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(type.getName()).get()) {
            if (info.getState() != WorkInfo.State.ENQUEUED) continue;
            WorkerParameters params = new WorkerParameters(info.getId(), Data.EMPTY, info.getTags(), new WorkerParameters.RuntimeExtras(),
                    0, direct, new WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), null, null);
            type.getConstructor(Context.class, WorkerParameters.class).newInstance(app, params).doWork();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the conversation screen the way the SMS tab's "new" action does. */
    private SmsConversationDetailFragment newConversation() {
        openSmsTab();
        main.findViewById(R.id.Action_NewSmsConversation).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        UniphoneDetailsActivity details = Robolectric.buildActivity(UniphoneDetailsActivity.class, next).setup().get();
        idle();
        return (SmsConversationDetailFragment) details.getSupportFragmentManager().getFragments().get(0);
    }

    private static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Types a message and sends it once the engine's registration has settled. */
    private void send(View root, String text) {
        type(root, R.id.message_edit_text, text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        root.findViewById(R.id.send_button).performClick();
    }

    /** The row of the conversation's message list that shows this text, or null. */
    private static View row(View root, String text) {
        return row((RecyclerView) root.findViewById(R.id.messages_list), text);
    }

    /** The row of a list that shows this text, or null (the list is laid out at phone size first). */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) return child;
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shown(View row, int id) {
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newMessageIsQueuedThenSentAndDelivered() throws Exception {
        View root = newConversation().getView();
        type(root, R.id.filter, "+46701111111");
        await(() -> root.findViewById(R.id.message_composer).getVisibility() == View.VISIBLE);
        // Sending queues the message and re-registers; the engine gets it once registered again.
        send(root, "Hello");
        await(() -> ShadowCsmsManager.sent().size() == 1);
        assertEquals("+46701111111", ShadowCsmsManager.sent().get(0).getConversation().getAddress());
        await(() -> shown(row(root, "Hello"), R.id.delivered));
        assertEquals(View.GONE, row(root, "Hello").findViewById(R.id.delivery_failed).getVisibility());
    }

    /** A conversation with the given addresses, typed into the address bar of a new conversation. */
    private View conversationWith(String... addresses) throws Exception {
        View root = newConversation().getView();
        for (String address : addresses) type(root, R.id.filter, address);
        await(() -> root.findViewById(R.id.message_composer).getVisibility() == View.VISIBLE);
        return root;
    }

    @Test
    public void groupMessageGoesToEveryAddress() throws Exception {
        View root = conversationWith("+46701111111", "+46702222222");
        send(root, "To both");
        await(() -> ShadowCsmsManager.sent().size() == 2);
        assertEquals("+46701111111", ShadowCsmsManager.sent().get(0).getConversation().getAddress());
        assertEquals("+46702222222", ShadowCsmsManager.sent().get(1).getConversation().getAddress());
        await(() -> row(root, "To both") != null);
        // The info action lists the recipients.
        UniphoneDetailsActivity conversation = (UniphoneDetailsActivity) root.getContext();
        conversation.findViewById(R.id.Action_Info).performClick();
        idle();
        Intent next = shadowOf(conversation).getNextStartedActivity();
        assertEquals(11, next.getIntExtra("DetailView", 0));
        UniphoneDetailsActivity info = Robolectric.buildActivity(UniphoneDetailsActivity.class, next).setup().get();
        android.widget.ListView recipients = info.findViewById(android.R.id.list);
        await(() -> recipients.getAdapter() != null && recipients.getAdapter().getCount() == 2);
    }

    @Test
    public void lostRegistrationShowsTheOfflineBanner() throws Exception {
        View root = conversationWith("+46701111111");
        assertEquals(View.GONE, root.findViewById(R.id.offlineDropdown).getVisibility());
        com.ixsarix.uniphone.TestProvisioning.connect(app, -1, null);
        await(() -> root.findViewById(R.id.offlineDropdown).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.voip_registration_error), ((TextView) root.findViewById(R.id.offlineText)).getText().toString());
    }

    @Test
    public void refusedMessageShowsFailed() throws Exception {
        ShadowCsmsManager.refuse("+46703333333");
        View root = conversationWith("+46703333333");
        send(root, "Nope");
        await(() -> shown(row(root, "Nope"), R.id.delivery_failed));
    }

    @Test
    public void unansweredMessageIsFailedByTheUnsentWorker() throws Exception {
        ShadowCsmsManager.leaveUnanswered("+46704444444");
        View root = conversationWith("+46704444444");
        send(root, "Anyone?");
        await(() -> ShadowCsmsManager.sent().size() == 1);
        await(() -> row(root, "Anyone?") != null);
        assertEquals(View.GONE, row(root, "Anyone?").findViewById(R.id.delivery_failed).getVisibility());
        runDelayedWork(ProcessUnsentSmsWorker.class, Duration.ofMinutes(2));
        await(() -> shown(row(root, "Anyone?"), R.id.delivery_failed));
    }

    @Test
    public void incomingSmsShowsInItsConversationWithNotification() throws Exception {
        ShadowCsmsManager.incomingSms("+46705555555", "Hi there");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Hi there".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        openSmsTab();
        await(() -> row((RecyclerView) main.findViewById(R.id.conversations_list), "Hi there") != null);
    }

    @Test
    public void conversationIsOpenedAndDeleted() throws Exception {
        ShadowCsmsManager.incomingSms("+46706666666", "Open me");
        idle();
        openSmsTab();
        RecyclerView list = main.findViewById(R.id.conversations_list);
        await(() -> row(list, "Open me") != null);
        row(list, "Open me").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        UniphoneDetailsActivity details = Robolectric.buildActivity(UniphoneDetailsActivity.class, next).setup().get();
        View root = details.getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> row(root, "Open me") != null);

        main.findViewById(R.id.Action_DeleteSmsConversation).performClick();
        row(list, "Open me").performClick();
        main.findViewById(R.id.Action_DeleteSmsConversation).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> row(list, "Open me") == null);
    }

    @Test
    public void incompleteLongSmsIsShownByTheIncompleteWorker() throws Exception {
        openSmsTab();
        RecyclerView list = main.findViewById(R.id.conversations_list);
        ShadowCsmsManager.incomingSmsPart("+46707777777", "First half", 42, 1, 2);
        idle();
        assertNull(row(list, "First half"));
        runDelayedWork(ProcessIncompleteSmsWorker.class, Duration.ofMinutes(1));
        await(() -> row(list, "First half " + app.getString(R.string.sms_incomplete_text_part)) != null);
        // A hidden part stays hidden when it is passed on in a Parcel.
        SmsMessage2 part = new SmsMessage2("First half", "+46707777777", 1L);
        part.setIsHidden(true);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        part.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(SmsMessage2.CREATOR.createFromParcel(parcel).isHidden());
    }

    @Test
    public void addressSearchFindsAContact() throws Exception {
        Robolectric.setupContentProvider(TabsJobsTest.SystemContacts.class, ContactsContract.AUTHORITY);
        View root = newConversation().getView();
        ((TextView) root.findViewById(R.id.filter)).setText("ali");
        RecyclerView suggestions = root.findViewById(R.id.participant_list);
        await(() -> row(suggestions, "Alice Example") != null);
        assertNull(row(suggestions, "Bob Builder"));
        row(suggestions, "Alice Example").performClick();
        await(() -> root.findViewById(R.id.message_composer).getVisibility() == View.VISIBLE);
    }

    /** The app refuses an address with one of two messages, depending on whether suggestions are listed. */
    private boolean addressRefused() {
        return toastShown(R.string.sms_bad_address_toast) || toastShown(R.string.sms_select_contact_toast);
    }

    private boolean toastShown(int text) {
        return ShadowToast.getLatestToast() != null
                && app.getString(text).equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void badAddressesAndEmptyMessageAreRefused() throws Exception {
        View root = newConversation().getView();
        type(root, R.id.filter, "*100#");
        await(() -> addressRefused());
        ShadowToast.reset();
        type(root, R.id.filter, "+");
        await(() -> addressRefused());
        // A refused address is no recipient, so there is nothing to write to yet.
        assertTrue(root.findViewById(R.id.message_composer).getVisibility() != View.VISIBLE);
        type(root, R.id.filter, "+46708888888");
        await(() -> root.findViewById(R.id.message_composer).getVisibility() == View.VISIBLE);
        type(root, R.id.message_edit_text, "");
        assertEquals(false, root.findViewById(R.id.send_button).isEnabled());
        // Retyping the last word of a long message with a letter outside the GSM alphabet
        // doubles the size of its segments; the message is cut to the segments allowed.
        TextView message = root.findViewById(R.id.message_edit_text);
        message.setText(new String(new char[340]).replace('\0', 'a'));
        message.getEditableText().replace(330, 340, "aaaaaaaaa\u0142");
        assertEquals(335, message.length());
    }
}
