package com.ixsarix.uniphone;

import android.content.Context;
import app.provisioning.ProvisioningSettings;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.provisioning.cms.CmsDataModel;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.Robolectric;
import org.w3c.dom.Document;

/** Provisions the app for the job tests the way the wizard's RegisterAccountTask does. */
public final class TestProvisioning {

    private TestProvisioning() {
    }

    /**
     * First start (the launcher prepares the app and opens the wizard), then the settings calls
     * RegisterAccountTask makes with the server's reply for the number; profileExtra goes into the
     * service profile.
     */
    public static void provision(Context app, String msisdn, String profileExtra) throws Exception {
        Robolectric.buildActivity(UniphoneLauncherActivity.class).setup();
        String reply = "<response><operationCode>1</operationCode><hashCode>1a2b</hashCode>"
                + "<userAccount><msisdn>" + msisdn + "</msisdn><sipUsername>" + msisdn + "</sipUsername>"
                + "<sipPassword>secret</sipPassword><sipAuthenticationUser>" + msisdn + "</sipAuthenticationUser>"
                + "<allowOutgoingCalls>true</allowOutgoingCalls><callerIDSetting>INTERNAL</callerIDSetting></userAccount>"
                + "<serviceProfile><sipProxy>localhost</sipProxy><sipTransportType>UDP</sipTransportType>"
                + "<sipExpiryTime>3600</sipExpiryTime><refreshInterval>60</refreshInterval>"
                + "<refreshRetryInterval>5</refreshRetryInterval>" + profileExtra + "</serviceProfile></response>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
        cms("applyProvisioning", new Class<?>[] {Document.class}, doc);
        cms("applyUserAccounts", new Class<?>[] {Context.class, Document.class}, app, doc);
        cms("applyCmsConfiguration", new Class<?>[] {Context.class, Document.class}, app, doc);
        ProvisioningSettings.activateWizard();
        SettingsStore.getInstance().getSlot().setVoipLoginEnabled(true);
    }

    /**
     * A device on Wi-Fi with the provisioned number's SIM and the permissions granted, the app
     * provisioned, and the service bound the way the system binds it for the main screen.
     */
    public static UniPhoneService startOnWifi(android.app.Application application) throws Exception {
        // A call queued by an earlier test would be dialled here too (the queue is static).
        com.ixsarix.uniphone.phone.CallQueue.clearPendingCall();
        // The call-log database singleton still holds the previous test's (closed) database.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.calllog.CallLogDatabase.class, "instance", null);
        try {
            androidx.work.WorkManager.initialize(application, new androidx.work.Configuration.Builder()
                    .setExecutor(new androidx.work.impl.utils.SynchronousExecutor()).build());
        } catch (IllegalStateException alreadyInitialised) {
        }
        org.robolectric.Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.PROCESS_OUTGOING_CALLS, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.POST_NOTIFICATIONS);
        org.robolectric.Shadows.shadowOf((android.os.PowerManager) application.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(application.getPackageName(), true);
        // The SIM of the provisioned number.
        org.robolectric.Shadows.shadowOf((android.telephony.SubscriptionManager) application.getSystemService(android.content.Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setNumber("4670000001").setMcc("240").setMnc("01").setDisplayName("Operator").buildSubscriptionInfo());
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) application.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        org.robolectric.Shadows.shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        // The Wi-Fi network the device is on, with its DNS server.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.setDnsServers(java.util.Collections.singletonList(java.net.InetAddress.getLoopbackAddress()));
        org.robolectric.Shadows.shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        org.robolectric.Shadows.shadowOf(wifi).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        provision(application, "4670000001", "");
        // What the system does when the main screen binds the service.
        android.content.Intent bind = new android.content.Intent(application, UniPhoneService.class);
        UniPhoneService service = org.robolectric.Robolectric.buildService(UniPhoneService.class, bind).create().get();
        org.robolectric.Shadows.shadowOf(application).setComponentNameAndServiceForBindService(new android.content.ComponentName(application, UniPhoneService.class), service.onBind(bind));
        return service;
    }

    private static void cms(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = CmsDataModel.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }
}
