package com.ixsarix.uniphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.greedy.GreedyScheduler;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.SynchronousExecutor;
import app.provisioning.ProvisioningSettings;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.provisioning.cms.CmsDataModel;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

/** Provisions the app for the job tests the way the wizard's RegisterAccountTask does, on a device as a phone is. */
public final class TestProvisioning {
    /** The Wi-Fi network the tests' device is on. */
    public static final String SSID = "Home";
    /**
     * Each connect that joins a network increments this, so a rejoin after a disconnect gives a
     * new Network and a new BSSID. The first join gets 101.
     */
    private static int lastNetworkId = 100;

    private TestProvisioning() {
    }

    /**
     * First start (the launcher prepares the app and opens the wizard, whose first page sets up the
     * CMS), then the settings calls RegisterAccountTask makes with the server's reply for the number;
     * profileExtra goes into the service profile.
     */
    public static void provision(Context app, String msisdn, String profileExtra) throws Exception {
        // On a first start the launcher's next started activity is the wizard. Building it with
        // that intent runs the wizard's first page.
        Intent wizard = shadowOf(Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity.class, wizard).setup();
        // The number is the msisdn, the SIP user name and the authentication user. profileExtra is
        // pasted as raw XML just before the closing serviceProfile tag, so it must be empty or
        // well-formed elements.
        String reply = "<response><operationCode>1</operationCode><hashCode>1a2b</hashCode>"
                + "<userAccount><msisdn>" + msisdn + "</msisdn><sipUsername>" + msisdn + "</sipUsername>"
                + "<sipPassword>secret</sipPassword><sipAuthenticationUser>" + msisdn + "</sipAuthenticationUser>"
                + "<allowOutgoingCalls>true</allowOutgoingCalls><callerIDSetting>INTERNAL</callerIDSetting></userAccount>"
                + "<serviceProfile><sipProxy>localhost</sipProxy><sipTransportType>UDP</sipTransportType>"
                + "<sipExpiryTime>3600</sipExpiryTime><refreshInterval>60</refreshInterval>"
                + "<refreshRetryInterval>5</refreshRetryInterval>" + profileExtra + "</serviceProfile></response>";
        // Parsing throws a SAXException on malformed XML, for example a number or profileExtra
        // holding an unescaped "<" or "&".
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
        // The three CmsDataModel methods are private and static. They all get the same parsed
        // reply, in the order listed here.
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
        // A second initialize throws IllegalStateException. The WorkManager already set up then
        // stays, with its own executor.
        try {
            androidx.work.WorkManager.initialize(application, new androidx.work.Configuration.Builder()
                    .setExecutor(new androidx.work.impl.utils.SynchronousExecutor()).build());
        } catch (IllegalStateException alreadyInitialised) {
        }
        // The SIM's number and the provisioned number are the same, so the app sees the
        // provisioned SIM in the device.
        device(application, "4670000001");
        connect(application, ConnectivityManager.TYPE_WIFI, SSID);
        provision(application, "4670000001", "");
        // What the system does when the main screen binds the service.
        android.content.Intent bind = new android.content.Intent(application, UniPhoneService.class);
        // The service is only created, not started; startCommand is never run here.
        UniPhoneService service = org.robolectric.Robolectric.buildService(UniPhoneService.class, bind).create().get();
        // From now on, a bindService call for this component gets the binder this service
        // returned.
        org.robolectric.Shadows.shadowOf(application).setComponentNameAndServiceForBindService(new android.content.ComponentName(application, UniPhoneService.class), service.onBind(bind));
        // The connect above announced before the service existed. This announce reaches the
        // callbacks the service registered in create.
        announce(application);
        return service;
    }

    /** The phone: the SIM of the number in it, the permissions that the app asks for granted, no battery limits for the app. */
    public static void device(Application app, String msisdn) {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.PROCESS_OUTGOING_CALLS, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setNumber(msisdn)
                        .setMcc("240").setMnc("01").setDisplayName("Operator").buildSubscriptionInfo());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Makes createForSubscriptionId(1) return this same shadowed manager, so per-subscription
        // queries see the state set on it.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
    }

    /**
     * The system moves the device to Wi-Fi (TYPE_WIFI, on the network ssid), mobile data
     * (TYPE_MOBILE) or, with -1, no network, as a phone does: the network it joins gets a new id, Wi-Fi
     * is unmetered, both have an IPv4 address and a DNS server. Then it tells the app (announce).
     */
    public static void connect(Context context, int type, String ssid) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager system = shadowOf(cm);
        // Only the NetworkInfo of the requested type is CONNECTED. With -1 (or any other type)
        // both are DISCONNECTED and there is no active network.
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, type);
        NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, type);
        NetworkInfo active = type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null;
        system.setActiveNetworkInfo(active);
        system.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        system.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // A blank WifiInfo is reported even on mobile data or with no network, so an SSID from an
        // earlier join does not linger.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        if (active != null) {
            Network network = ShadowNetwork.newInstance(++lastNetworkId);
            // Drops the networks of earlier joins so only the new one exists.
            system.clearAllNetworks();
            // These shadow maps are static and written directly: the Network is filed under the
            // connection type, its NetworkInfo under the new network id.
            ReflectionHelpers.<Map<Integer, Network>>getStaticField(ShadowConnectivityManager.class, "netIdToNetwork").put(type, network);
            ReflectionHelpers.<Map<Integer, NetworkInfo>>getStaticField(ShadowConnectivityManager.class, "netIdToNetworkInfo").put(lastNetworkId, active);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(type == ConnectivityManager.TYPE_WIFI ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            // These capabilities let a request for an ordinary internet network match in announce,
            // which checks canBeSatisfiedBy.
            for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                    NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
                    NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
                    NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
                shadowOf(caps).addCapability(capability);
            }
            if (type == ConnectivityManager.TYPE_WIFI) {
                // Only Wi-Fi is unmetered; mobile data stays metered.
                shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                shadowOf(joined).setSSID(ssid);
                // The last part is the id modulo 100 with no padding: id 101 gives
                // "02:00:00:00:00:1", id 199 gives "...:99", and id 200 wraps to "...:0".
                shadowOf(joined).setBSSID("02:00:00:00:00:" + lastNetworkId % 100);
                shadowOf(joined).setLinkSpeed(72);
            }
            system.setNetworkCapabilities(network, caps);
            LinkProperties link = new LinkProperties();
            link.addLinkAddress(new LinkAddress(InetAddress.getByAddress(new byte[] {10, 0, (byte) type, 20}), 24));
            link.addDnsServer(InetAddress.getLoopbackAddress());
            system.setLinkProperties(network, link);
        }
        // Set on every call, including the no-network case.
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        announce(context);
    }

    private static NetworkInfo info(int type, int connected) {
        // connected is the requested type; a NetworkInfo is up only for that type. The subtype is
        // 0 and it is always marked available.
        boolean up = type == connected;
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * What the system tells the app of the device's network: each registered network callback
     * hears of the active network if its request matches (onAvailable, onCapabilitiesChanged,
     * onLinkPropertiesChanged) and loses the networks it had heard of that are gone; the receivers
     * get the sticky Wi-Fi network-state broadcast.
     */
    public static void announce(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, for example after connect with -1. Then every callback
        // only loses networks.
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        // Reads Robolectric's private callback registry by field name. The names
        // "networkCallbacks", "request" and "availableNetworks" must match the Robolectric in use.
        Map<ConnectivityManager.NetworkCallback, Object> registered = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
        // A copy, because a callback may register or unregister while being told, which would
        // change the map during the loop.
        for (Map.Entry<ConnectivityManager.NetworkCallback, Object> callback : new ArrayList<>(registered.entrySet())) {
            NetworkRequest request = ReflectionHelpers.getField(callback.getValue(), "request");
            Set<Network> heard = ReflectionHelpers.getField(callback.getValue(), "availableNetworks");
            for (Network gone : new ArrayList<>(heard)) {
                // The network is removed before onLost, so each lost network is reported once.
                if (!gone.equals(network) && heard.remove(gone)) callback.getKey().onLost(gone);
            }
            // A callback without a request hears any network. add returns false for a network
            // already heard, so repeated announces do not repeat onAvailable.
            if (network != null && (request == null || request.canBeSatisfiedBy(caps)) && heard.add(network)) {
                callback.getKey().onAvailable(network);
                callback.getKey().onCapabilitiesChanged(network, caps);
                callback.getKey().onLinkPropertiesChanged(network, cm.getLinkProperties(network));
            }
        }
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Sticky, so receivers registered later still get the latest Wi-Fi state, connected or
        // not.
        context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // Runs the main-thread work the callbacks and the broadcast posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds; the engine and the workers run on threads of their own. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of about 10 ms, roughly 3 s of wall time. Each round runs what other
        // threads posted to the main thread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the rounds run out, the condition is checked once more, and the assertion fails
        // with no message.
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** WorkManager as the app's process starts it, a new one for each test, running work at once. */
    public static void startWorkManager(Application app) throws Exception {
        // Clearing both singletons and the trackers lets initialize below succeed instead of
        // throwing IllegalStateException, and gives this test a fresh instance.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        Trackers.setInstance(null);
        // Robolectric leaves the application's process name unset; WorkManager runs work only in
        // the default process.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setDefaultProcessName(app.getPackageName()).build());
    }

    /**
     * The host's part (what WorkManager's test driver does): the initial delay of the work has
     * passed, so its scheduler may run it now.
     */
    public static void delayPassed(Application app, UUID id) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        long[] delay = new long[1];
        WorkSpec[] spec = new WorkSpec[1];
        // Room refuses queries on the main thread unless the database allows them, so the DAO is
        // used from a short-lived thread that is joined at once.
        Thread db = new Thread(() -> {
            WorkSpecDao dao = workManager.getWorkDatabase().workSpecDao();
            WorkSpec due = dao.getWorkSpec(id.toString());
            // This is the time left until the run, never negative. For a run 15000 ms ahead, the
            // period start moves 15000 ms back so the work is due now.
            delay[0] = Math.max(0, due.calculateNextRunTime() - System.currentTimeMillis());
            dao.setPeriodStartTime(id.toString(), due.periodStartTime - delay[0]);
            // Re-read so the scheduler gets the moved period start.
            spec[0] = dao.getWorkSpec(id.toString());
        });
        db.start();
        db.join();
        // Advances the main looper's clock by the same delay, so tasks posted for that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay[0]));
        for (Scheduler scheduler : workManager.getSchedulers()) {
            // Only the GreedyScheduler is handed the spec; other schedulers are left alone.
            if (scheduler instanceof GreedyScheduler) scheduler.schedule(spec[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cms(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = CmsDataModel.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // An exception thrown by the method arrives wrapped in an InvocationTargetException.
        method.invoke(null, args);
    }
}
