package app.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.settings.SettingsStore;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.TestProvisioning;
import com.ixsarix.uniphone.UniPhoneService;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import stubs.ShadowCphone;
import com.ixsarix.uniphone.UniphoneLauncherActivity;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import com.ixsarix.uniphone.storage.SecurePrefs;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import stubs.CmsStandInServer;

/** The provisioning wizard from the launcher, against the CMS stand-in on localhost:8480. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WizardJobsTest.ShadowSmsRetriever.class)
public class WizardJobsTest {
    private static final String APP_HASH = "FA+9qCX9VSu";

    /**
     * Google Play services on the device: the SMS retriever starts listening. Under Robolectric there is
     * no Play services; the library's own client then fails its start (ApiException 17, API_UNAVAILABLE).
     */
    @Implements(SmsRetriever.class)
    public static class ShadowSmsRetriever {
        static boolean playServices;

        @Implementation
        protected static SmsRetrieverClient getClient(Activity activity) {
            if (!playServices) return reflector(Library.class).getClient(activity);
            return new SmsRetrieverClient(activity) {
                @Override
                public Task<Void> startSmsRetriever() {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> startSmsUserConsent(String sender) {
                    return Tasks.forResult(null);
                }
            };
        }

        @ForType(SmsRetriever.class)
        interface Library {
            @Static
            @Direct
            SmsRetrieverClient getClient(Activity activity);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CmsStandInServer server;
    private ProvisioningActivity wizard;
    private ServiceController<UniPhoneService> service;

    @Before
    public void startServer() throws Exception {
        newProcess();
        ShadowCphone.reset();
        TestProvisioning.startWorkManager(app);
        ShadowSmsRetriever.playServices = true;
        // Other test runs on this machine may hold the port for a moment.
        for (long end = System.currentTimeMillis() + 60000; server == null; Thread.sleep(100)) {
            try {
                server = new CmsStandInServer(8480, APP_HASH);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
        server.start();
        // The device is online and the user grants what the wizard asks for.
        TestProvisioning.connect(app, ConnectivityManager.TYPE_WIFI, TestProvisioning.SSID);
        TestProvisioning.device(app, "31612345678");
    }

    /**
     * A new process on a new install: Robolectric keeps the app's classes, and with them their static
     * caches, from one test to the next.
     */
    private static void newProcess() throws Exception {
        blank(SecurePrefs.class.getDeclaredField("instance"));
        blank(SettingsStore.class.getDeclaredField("listener"));
        blank(PermissionHelper.class.getDeclaredField("permissionHandler"));
        for (Class<?> type : new Class<?>[] {ProvisioningSettings.class, SmsActivationFragment.class, ActivationCodeFragment.class,
                ActivationCodeFragment2.class, ActivationCodeFragment3.class, EmailActivationFragment.class, EmailEntryFragment.class,
                EmailSignupFragment.class, EmailMsisdnFragment.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) blank(field);
            }
        }
    }

    private static void blank(Field field) throws Exception {
        field.setAccessible(true);
        field.set(null, field.getType() == String.class ? "" : field.getType() == int.class ? (Object) 0 : null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The app stops the engine with command 1; on a device the process then ends with the service.
        if (service != null) service.withIntent(new Intent(app, UniPhoneService.class).putExtra("Command", 1)).startCommand(0, 9);
        ReflectionHelpers.setStaticField(UniPhoneService.class, "instance", null);
    }

    /** The launcher icon, then the wizard it opens, with the init reply in. */
    private void launch() throws InterruptedException {
        int asked = server.requests().size();
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        wizard = Robolectric.buildActivity(ProvisioningActivity.class, next).setup().get();
        // Continue shows at once; the init reply (how the user is named, ...) is in once the task is done.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> server.requests().size() > asked && tasks.getActiveCount() == 0 && continueShown());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    private Fragment page() {
        return wizard.getSupportFragmentManager().findFragmentById(ViewIds.WizardPageContainer);
    }

    private void awaitPage(Class<?> page) throws InterruptedException {
        try {
            await(() -> page.isInstance(page()));
        } catch (AssertionError e) {
            throw new AssertionError("on " + page() + ": " + texts(wizard.getWindow().getDecorView()) + server.requests(), e);
        }
    }

    private boolean continueShown() {
        return wizard.findViewById(ViewIds.wizard_continue_button).getVisibility() == View.VISIBLE;
    }

    private void tapContinue() {
        assertTrue(continueShown());
        wizard.findViewById(ViewIds.wizard_continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String text) {
        ((TextView) page().getView().findViewById(field)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(String text) {
        return texts(wizard.getWindow().getDecorView()).contains(text);
    }

    private static String texts(View view) {
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The last SMS or e-mail the server sent, which must have gone to this user. */
    private String sentTo(String user) {
        List<String[]> outbox = server.outbox();
        String[] last = outbox.get(outbox.size() - 1);
        assertEquals(user, last[0]);
        return last[1];
    }

    private String codeSentTo(String user) {
        return sentTo(user).replaceAll("(?s).*Code: (\\d+).*", "$1");
    }

    /** What Google Play services broadcasts when the SMS arrived (status 0) or when it waited in vain (15). */
    private void smsRetrieved(int status, String sms) {
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Number entry up to the code page: the SMS retriever listens, the server sent the SMS. */
    private void activateNumber(String typed) throws InterruptedException {
        launch();
        tapContinue();
        awaitPage(SmsActivationFragment.class);
        type(ViewIds.wizardPhoneNumber, typed);
        tapContinue();
        awaitPage(ActivationCodeFragment3.class);
    }

    private Intent finishWizard() throws Exception {
        awaitPage(ProvisionedFragment.class);
        tapContinue();
        Intent main = shadowOf(wizard).getNextStartedActivity();
        assertEquals(UniphoneMainSmartPhoneActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        assertTrue(ProvisioningSettings.isProvisioned());
        return main;
    }

    /** The main screen that the wizard opened: it binds the service, which the system creates, and starts it; the engine registers. */
    private void openMainScreen(Intent main) throws Exception {
        Intent bind = new Intent(app, UniPhoneService.class);
        service = Robolectric.buildService(UniPhoneService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UniPhoneService.class), service.get().onBind(bind));
        Robolectric.buildActivity(UniphoneMainSmartPhoneActivity.class, main).setup();
        Intent start;
        while (!UniPhoneService.class.getName().equals((start = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
        }
        service.withIntent(start).startCommand(0, 1);
        TestProvisioning.announce(app);
        await(ShadowCphone::isRegistered);
    }

    @Test
    public void smsActivationReachesTheMainScreen() throws Exception {
        activateNumber("0612345678");
        // A message without a line end after its code is ignored.
        smsRetrieved(0, "Code: 123456");
        smsRetrieved(0, sentTo("31612345678"));
        openMainScreen(finishWizard());
        assertTrue(server.account("31612345678").provisioned);
    }

    @Test
    public void registerWorkFetchesTheAccountThatTheServerChanged() throws Exception {
        activateNumber("0612345678");
        smsRetrieved(0, sentTo("31612345678"));
        openMainScreen(finishWizard());
        server.account("31612345678").sipPassword = "changed";
        // The register work that the service queued is due.
        TestProvisioning.delayPassed(app, WorkManager.getInstance(app).getWorkInfosForUniqueWork("RegisterAccount").get().get(0).getId());
        await(() -> "changed".equals(SettingsStore.getInstance().getSlot().getSipPassword()));
    }

    @Test
    public void registerWorkIsQueuedAgainAfterTheServerCouldNotBeReached() throws Exception {
        activateNumber("0612345678");
        smsRetrieved(0, sentTo("31612345678"));
        openMainScreen(finishWizard());
        server.stop();
        WorkManager work = WorkManager.getInstance(app);
        UUID failed = work.getWorkInfosForUniqueWork("RegisterAccount").get().get(0).getId();
        TestProvisioning.delayPassed(app, failed);
        await(() -> {
            try {
                return work.getWorkInfosForUniqueWork("RegisterAccount").get().stream()
                        .anyMatch(next -> !next.getId().equals(failed) && next.getState() == WorkInfo.State.ENQUEUED);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void continueStartsTheInitOnceTheNetworkIsBack() throws Exception {
        TestProvisioning.connect(app, -1, null);
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        wizard = Robolectric.buildActivity(ProvisioningActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(shows(app.getString(StringResourceIds.error_no_internet)));
        TestProvisioning.connect(app, ConnectivityManager.TYPE_WIFI, TestProvisioning.SSID);
        tapContinue();
        await(() -> !server.requests().isEmpty() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        tapContinue();
        awaitPage(SmsActivationFragment.class);
    }

    @Test
    public void noSmsInTimeGoesBackToTheNumber() throws Exception {
        activateNumber("0612345678");
        smsRetrieved(15, null);
        awaitPage(SmsActivationFragment.class);
        assertTrue(shows(wizard.getString(StringResourceIds.wizard_provision_response_no_sms)));
    }

    @Test
    public void withoutPlayServicesTheNumberPageSaysSo() throws Exception {
        ShadowSmsRetriever.playServices = false;
        launch();
        tapContinue();
        awaitPage(SmsActivationFragment.class);
        type(ViewIds.wizardPhoneNumber, "0612345678");
        tapContinue();
        await(() -> shows(wizard.getString(StringResourceIds.wizard_provision_response_auth_setup_error)));
        assertTrue(page() instanceof SmsActivationFragment);
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void emptyOrShortNumberIsRefused() throws Exception {
        launch();
        tapContinue();
        awaitPage(SmsActivationFragment.class);
        assertFalse(continueShown());
        TextView number = page().getView().findViewById(ViewIds.wizardPhoneNumber);
        type(ViewIds.wizardPhoneNumber, "0612");
        assertFalse(continueShown());
        number.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page().getView().findViewById(ViewIds.wizardPhoneNumberHelper).isShown());
        assertTrue(page() instanceof SmsActivationFragment);
        // A number given with "00" loses it, as one given with '+' does.
        type(ViewIds.wizardPhoneNumber, "0031612345678");
        assertEquals("31612345678", number.getText().toString());
    }

    @Test
    public void typedCodeReachesTheMainScreen() throws Exception {
        activateNumber("0612345678");
        type(ViewIds.activationCode, codeSentTo("31612345678"));
        tapContinue();
        finishWizard();
    }

    @Test
    public void shortCodeIsRefused() throws Exception {
        activateNumber("0612345678");
        type(ViewIds.activationCode, "123");
        assertFalse(continueShown());
        TextView code = page().getView().findViewById(ViewIds.activationCode);
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page().getView().findViewById(ViewIds.wizardActivationCodeHelper).isShown());
        assertTrue(page() instanceof ActivationCodeFragment3);
    }

    @Test
    public void wrongCodeIsRejectedByTheServer() throws Exception {
        activateNumber("0612345678");
        type(ViewIds.activationCode, codeSentTo("31612345678").equals("999999") ? "999998" : "999999");
        tapContinue();
        awaitPage(SmsActivationFragment.class);
        assertTrue(shows(wizard.getString(StringResourceIds.wizard_provision_response_invalid_sms)));
        assertFalse(ProvisioningSettings.isProvisioned());
        assertFalse(server.account("31612345678").provisioned);
    }

    /** From page 9 (e-mail) to the code page, the code sent by e-mail. */
    private String activateEmail(String email) throws InterruptedException {
        type(ViewIds.wizardEmail, email);
        tapContinue();
        awaitPage(ActivationCodeFragment.class);
        return codeSentTo(email);
    }

    @Test
    public void emailActivationReachesTheMainScreen() throws Exception {
        server.userNameType = "email";
        launch();
        tapContinue();
        awaitPage(EmailActivationFragment.class);
        type(ViewIds.activationCode, activateEmail("ann@ex.se"));
        tapContinue();
        finishWizard();
        assertTrue(server.account("ann@ex.se").provisioned);
    }

    @Test
    public void emailReactivationReachesTheMainScreen() throws Exception {
        server.userNameType = "email";
        launch();
        tapContinue();
        awaitPage(EmailActivationFragment.class);
        activateEmail("ann@ex.se");
        // The user leaves before entering the code and opens the app again.
        wizard.finish();
        launch();
        tapContinue();
        awaitPage(EmailEntryFragment.class);
        type(ViewIds.activationCode, activateEmail("ann@ex.se"));
        tapContinue();
        finishWizard();
    }

    @Test
    public void emailSignUpSendsTheAddressToTheCms() throws Exception {
        server.userNameType = "email";
        server.inAppStore = true;
        launch();
        tapContinue();
        awaitPage(EmailActivationFragment.class);
        page().getView().findViewById(ViewIds.shopBtn).performClick();
        awaitPage(EmailSignupFragment.class);
        type(ViewIds.wizardEmail, "bo@ex.se");
        type(ViewIds.wizardEmailValidation, "bo@ex.se");
        tapContinue();
        awaitPage(BackgroundTaskFragment.class);
        await(() -> shows(wizard.getString(StringResourceIds.wizard_email_sign_up_done)));
        // The address reached the CMS, which answered with its sign-up e-mail.
        assertTrue(server.requests().contains("POST /cms_provisioning/rest/v6/client/activate/email"));
        sentTo("bo@ex.se");
    }

    @Test
    public void cmsChooserSwitchesTheCms() throws Exception {
        launch();
        wizard.findViewById(ViewIds.about_version).performLongClick();
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The welcome page asks the chosen CMS again.
        await(() -> server.requests().contains("POST /test/cms_provisioning/rest/v6/client/init"));
        assertEquals("http://localhost:8480/test/cms_provisioning/rest/v6/client/", ProvisioningSettings.getCmsUrl());
    }

    @Test
    public void emailOrNumberActivationReachesTheMainScreen() throws Exception {
        server.userNameType = "emailOrMsisdn";
        launch();
        tapContinue();
        awaitPage(EmailMsisdnFragment.class);
        type(ViewIds.wizardEmail, "31612345678");
        page().getView().findViewById(ViewIds.wizard_continue_button).performClick();
        awaitPage(ActivationCodeFragment2.class);
        type(ViewIds.activationCode, codeSentTo("31612345678"));
        page().getView().findViewById(ViewIds.wizard_continue_button).performClick();
        finishWizard();
    }

    @Test
    public void simChoiceReachesTheMainScreen() throws Exception {
        server.simMcc = 204;
        server.simMnc = 8;
        launch();
        // A dual-SIM phone with two SIMs of the operator; the app has carrier privileges.
        TelephonyManager phone = (TelephonyManager) wizard.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setHasCarrierPrivileges(true);
        SubscriptionManager sims = (SubscriptionManager) wizard.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sims).setActiveSubscriptionInfos(sim(phone, 1, 0, "204080000000001", "31612340001"), sim(phone, 2, 1, "204080000000002", "31612340002"));
        tapContinue();
        awaitPage(SimSelectionFragment.class);
        // The user picks the second SIM.
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        awaitPage(SmsWaitFragment.class);
        smsRetrieved(0, sentTo("204080000000002"));
        finishWizard();
        assertTrue(server.account("204080000000002").provisioned);
    }

    private static SubscriptionInfo sim(TelephonyManager phone, int id, int slot, String imsi, String number) {
        TelephonyManager simPhone = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(simPhone).setSubscriberId(imsi);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(id, simPhone);
        shadowOf(phone).setSimState(slot, TelephonyManager.SIM_STATE_READY);
        return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot).setMcc("204").setMnc("08")
                .setDisplayName("SIM " + (slot + 1)).setNumber(number).buildSubscriptionInfo();
    }
}
