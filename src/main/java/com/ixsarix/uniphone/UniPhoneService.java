/*
 * Hosts the Java side of a native phone engine as an Android service and keeps a foreground status
 * notification in step with the engine's connection status. onCreate builds a NetworkManager,
 * binds it to the native network manager, and then wires up the SIM, audio, SMS, contact and
 * media-button components before it starts the engine or marks the status manager connected. Each
 * start command refreshes the notification. It then binds to the network or posts a keep-alive
 * runnable onto a private handler thread, and that runnable re-registers VoIP or starts the
 * engine. Static flags and a static instance let other code read engine state without binding. Two
 * blocking queries park their caller on one shared semaphore until a static callback releases it.
 * onDestroy tears everything down and exits the process.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.alert.NotificationAlert;
import app.analytics.ScreenController;
import app.audio.AudioDeviceWrapper;
import bluetooth.AndroidBluetoothAdapter;
import app.codec.AudioController;
import app.codec.AudioRouteController;
import app.codec.AudioRouteManager;
import com.ixsarix.uniphone.activation.RpnActivationActivity;
import com.ixsarix.uniphone.jni.ChandoverTrigger;
import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.CphoneView;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.jni.CsmsManager;
import com.ixsarix.uniphone.phone.CallQueue;
import com.ixsarix.uniphone.phone.PhoneCallEvents;
import com.ixsarix.uniphone.phone.QueryDialingLineActivity;
import com.ixsarix.uniphone.provisioning.cms.CmsDataModel;
import com.ixsarix.uniphone.provisioning.cms.CmsRegisterAccountWorker;
import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.sms.SmsEventHandler;
import network.ConnectivityMonitor;
import network.AndroidNetworkManager;
import connectivity.NetworkEngineBridge;
import app.contacts.DatabaseContactsObserver;
import app.platform.DeviceChecks;
import input.KeyEventHandler;
import input.MediaButtonReceiver;
import app.sms.SmsEventListener;
import app.network.BindingHandle;
import app.network.ConnectionMonitor;
import app.network.ConnectionStateListener;
import app.network.NetworkManager;
import app.network.ProcessNetworkBinder;
import app.network.SimUtils;
import app.network.SipRegisterManager;
import app.network.WifiStateReceiver;
import app.notify.NotificationController;
import app.permission.ContactActionListener;
import app.permission.PermissionHelper;
import app.permission.StatusListener;
import app.phonebook.PhoneBookDatabase;
import telephony.PhoneManagerProvider;
import app.provisioning.ProvisioningSettings;
import registrar.PhoneRegistrar;
import app.settings.ServiceStateListener;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.telephony.SimOperatorUtils;
import app.telephony.TelephonyApi;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Background service that hosts the native phone engine, its network listeners
 * and the foreground status notification.
 */
public class UniPhoneService extends Service implements StatusListener, ServiceStateListener,
        ContactActionListener, BindingHandle, ConnectionStateListener {
    /**
     * Outcome of the dialing-line query read by queryDialingLine: 1 means VoIP, 0 means a CS line
     * and -1 means no choice or cancelled. It is static, so only one query can be outstanding at a
     * time.
     */
    private static int dialingLineResult = -1;
    /**
     * Starts with zero permits, so each acquire blocks until a matching release. The dialing-line
     * query and the activation-code request both wait on it, and onQueryDialingResult and
     * setActivationCode both release it.
     */
    private static final Semaphore queryLock = new Semaphore(0);
    /**
     * Cleared at the start of each requestActivationCode and written by setActivationCode before
     * it releases the semaphore, so the woken caller reads the new value.
     */
    private static String activationCode = "";
    /**
     * Written only by setDialingLineResult. placeCall compares it with the line manager's network
     * type to choose between a direct CALL and a DIAL intent. It defaults to 0.
     */
    private static int preferredSim = 0;
    /**
     * Set by startEngine and cleared by stopEngine and releaseResources. It is static, so the
     * value outlives this instance until the process exits in onDestroy.
     */
    private static boolean engineStarted;
    /**
     * Set only after Cphone.phoneInitialize has returned in startEngine, and cleared together with
     * engineStarted. It gates isSmsEnabled, isVoipReady and reinitializeSmsManager, and it decides
     * whether restartEngine starts the engine or reinitialises it.
     */
    private static boolean engineReady;
    /**
     * Counts how many times an aborted dialing-line activity has been relaunched for the current
     * query; onQueryDialingResult stops retrying at 5. queryDialingLine resets it, and so does a
     * query that runs out of retries.
     */
    private static int retryCount = 0;
    /**
     * Turned on from outside through setDialingQueryEnabled and turned off after every completed
     * query, so each query needs its own enable.
     */
    private boolean dialingQueryEnabled = false;
    /**
     * Null until initializeService runs; most public methods check it before touching the engine.
     * The static state getters also read its bearer, connection bits and status.
     */
    private NetworkManager phoneEngine;
    private WifiStateReceiver networkListener = null;
    private ProcessNetworkBinder connectivityListener = null;
    /**
     * Audio route controller shared with CallQueue and NotificationAlert. releaseResources
     * destroys it and sets it to null, and the static getActiveSipService then returns null.
     */
    private AudioRouteController sipService = null;
    public int startId = 0;
    /**
     * The binder hands out the static instance rather than this object, so clients bound after
     * teardown receive null.
     */
    private final IBinder binder = new UniPhoneService.UniPhoneBinder();

    /**
     * Created only when SettingsStore reports connected at service creation; clearSmsView does
     * nothing without it.
     */
    private NotificationAlert smsViewHandler = null;
    /**
     * Backed by its own HandlerThread, so keep-alive work posted here runs off the main thread.
     */
    private final Handler handler;
    /**
     * Created only on restricted devices with permission group 1005 granted.
     * registerContactListener and unregisterContactListener are silent no-ops while it is null.
     */
    private CallLogObserver contactObserver = null;

    /**
     * Created in initializeService, or later and lazily in registerCallLogListener, but only while
     * permission group 1006 is granted.
     */
    private DatabaseContactsObserver callLogObserver = null;
    /**
     * Static monitor that serialises the canRegister check and the start of registration in
     * onStartCommand across calls.
     */
    private static final Boolean syncLock = Boolean.TRUE;
    /**
     * Opened during service creation and closed unconditionally in releaseResources, so it must
     * exist whenever instance is set.
     */
    private PhoneBookDatabase startupTracker = null;
    private KeyEventHandler keyEventListener = null;
    private MediaButtonReceiver mediaButtonReceiver = null;
    private SimCardStateChangeReceiver phoneStateWatcher = null;
    private NotificationController notificationFactory = null;
    private CallQueue phoneManager = null;
    private SettingsMonitor connectionMonitor = null;
    private SmsEventHandler smsHandler = null;
    private ScreenController keepAwakeManager = null;
    private PhoneRegistrar wakeLockManager = null;
    private UniPhoneMainTabActivity uiListener = null;
    private RpnActivationActivity activationActivity = null;
    private TelephonyApi lineManager = null;
    /**
     * Set at the very start of initializeService and cleared at the end of releaseResources.
     * Static accessors copy it into a local first, so one null check covers every later read.
     */
    private static UniPhoneService instance;
    /**
     * Set by refreshEngineState while the engine holds a bearer, so a restart is not forced
     * mid-registration. applyPendingRestart later runs the deferred restart.
     */
    private boolean restartPending = false;
    /**
     * Posted by scheduleKeepAlive onto the handler thread. If the engine has not started, it
     * starts it. If VoIP is not ready yet, it re-applies the enable and login settings. Otherwise
     * it re-registers and forces a new socket only when there is no bearer and no register
     * back-off. For example, a bearer of -1 with no back-off gives createNewSocket true.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if (UniPhoneService.isEngineStarted()) {
                if (Cphone.isVoipPhoneReady()) {
                    boolean createNewSocket = !UniPhoneService.isNetworkRegistered() && !SipRegisterManager.isBackingOff();
                    UniPhoneLog.i("UniPhoneService", "doKeepAliveReregister - force new socket: " + createNewSocket);
                    Cphone.doKeepAliveReregister(createNewSocket);
                } else {
                    SimController settings = SettingsStore.getInstance();
                    Cphone.enableVoip(settings.isVoipUsable(), settings.isVoipLoginEnabled());
                }
            } else {
                UniPhoneService.this.startEngine();
            }
        }
    };

    /**
     * The handler thread is started in the constructor, so the handler can take posts before
     * onCreate runs.
     */
    public UniPhoneService() {
        HandlerThread thread = new HandlerThread("UniPhoneServiceHandler");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Returns 0 when there is no live service or no engine yet; otherwise it returns the engine's
     * active connection bits, the same value fed to updateForegroundNotification.
     */
    public static int getEngineStatus() {
        UniPhoneService service = instance;
        return service == null ? 0 : (service.phoneEngine == null ? 0 : service.phoneEngine.getActiveConnectionBits());
    }

    /**
     * The service counts as registered only when a live engine reports a bearer other than -1.
     */
    public static boolean isNetworkRegistered() {
        UniPhoneService service = instance;
        return service != null && service.phoneEngine != null && service.phoneEngine.getBearer() != -1;
    }

    /**
     * Falls back to 1 when there is no service or engine; otherwise it returns the engine's
     * connection status.
     */
    public static int getConnectionState() {
        UniPhoneService service = instance;
        return service == null ? 1 : (service.phoneEngine == null ? 1 : service.phoneEngine.getConnectionStatus());
    }

    /**
     * Reads the static flag, which outlives the instance, and logs each check.
     */
    public static boolean isEngineStarted() {
        UniPhoneLog.d("UniPhoneService", "isEngineStarted: " + engineStarted);
        return engineStarted;
    }

    public static boolean isSmsEnabled() {
        return engineReady && CsmsManager.isSmsReady();
    }

    public static boolean isVoipReady() {
        return engineReady && Cphone.isVoipPhoneReady();
    }

    /**
     * Reinitialises SMS only when the engine is ready and SettingsStore reports connected;
     * otherwise it does nothing.
     */
    public static void reinitializeSmsManager() {
        if (engineReady && SettingsStore.getInstance().isConnected()) {
            UniPhoneLog.d("UniPhoneService", "reinitialize SMS Manager");
            CsmsManager.reinitialize();
        }
    }

    /**
     * Returns false without starting anything when the number is null or empty, because toTelUri
     * then yields null. Emergency numbers and calls whose preferredSim differs from the line
     * manager's network type use DIAL, which opens the dialer with the number filled in. Only the
     * matching case places the call directly with CALL. For example, preferredSim 0 against
     * network type 1 gives DIAL.
     */
    public final boolean placeCall(String number) {
        String numberUri = this.toTelUri(number);
        boolean result = false;
        if (numberUri != null) {
            // Let the intent through if this UniPhone call
            OutgoingCallReceiver.skipInterceptForNumber(number);
            Intent intent;
            if (PhoneNumberUtils.isEmergencyNumber(number)) {
                UniPhoneLog.d("UniPhoneService", "Make a emergency call, number is: " + number);
                intent = new Intent("android.intent.action.DIAL", Uri.parse(numberUri));
            } else if (UniPhoneService.preferredSim != this.lineManager.getNetworkType()) {
                UniPhoneLog.d("UniPhoneService", "Make multi Sim CS call, Redial number is: " + number);
                intent = new Intent("android.intent.action.DIAL", Uri.parse(numberUri));
            } else {
                UniPhoneLog.d("UniPhoneService", "Make a CS call, Call number is: " + number);
                intent = new Intent("android.intent.action.CALL", Uri.parse(numberUri));
            }
            // The flag is needed because the activity is started from a service context rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * Runs the restart that refreshEngineState deferred while registered, clears the flag first,
     * and then refreshes the notification from the engine's current bits.
     */
    public void applyPendingRestart() {
        if (this.restartPending && this.phoneEngine != null) {
            this.restartPending = false;
            this.restartEngine(true);
            this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
        }
    }

    public void onEngineIdle() {
    }

    /**
     * Delegates to the SMS notification alert, which exists only if SMS was connected at service
     * creation.
     */
    public void clearSmsView() {
        if (this.smsViewHandler != null) {
            this.smsViewHandler.alert();
        }
    }

    /**
     * Blocks the calling thread until the user picks a line in QueryDialingLineActivity and
     * onQueryDialingResult releases the semaphore. It returns 1 for VoIP, 0 for a CS line and -1
     * otherwise. When no query is required, it returns 1 at once without showing any UI.
     */
    public int queryDialingLine(String number, String name) {
        UniPhoneLog.i("UniPhoneService", "queryDialingLine()");
        // Reset first, so a result left over from an earlier query is never returned.
        dialingLineResult = -1;
        if (this.isDialingQueryRequired()) {
            UniPhoneLog.i("UniPhoneService", "Do Query");
            Intent pushQueryToTop = new Intent(this, QueryDialingLineActivity.class);
            pushQueryToTop.putExtra("callee_name", name);
            pushQueryToTop.putExtra("callee_number", number);
            pushQueryToTop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(pushQueryToTop);

            try {
                UniPhoneLog.i("UniPhoneService", "lock semephore");
                // Each query starts with a fresh budget of relaunches for an aborted activity.
                retryCount = 0;
                // Blocks until onQueryDialingResult releases the lock
                queryLock.acquire();
            } catch (InterruptedException ex) {
                // On interrupt the wait ends early, and the method returns whatever
                // dialingLineResult holds at that moment.
                UniPhoneLog.e("UniPhoneService", ex.toString());
            }
            UniPhoneLog.i("UniPhoneService", "Continue after semaphore release");
            // Clearing the flag means the next call skips the query unless someone enables it
            // again.
            this.setDialingQueryEnabled(false);
        } else {
            // Without a query the call goes over VoIP.
            dialingLineResult = 1;
        }
        return dialingLineResult;
    }

    /**
     * Launches the activation activity and blocks until setActivationCode stores the code and
     * releases the semaphore. If the wait is interrupted, it returns the value held at that point,
     * which is the cleared value unless a code has already arrived.
     */
    public String requestActivationCode() {
        activationCode = "";
        Intent i = new Intent(this, RpnActivationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
        try {
            // Blocks until setActivationCode releases the lock
            queryLock.acquire();
        } catch (InterruptedException ex) {
            UniPhoneLog.e("UniPhoneService", ex.toString());
        }
        return activationCode;
    }

    /**
     * connectivityListener exists only after initNetworkListeners created it with a monitor and
     * the network-state permission; otherwise this only logs.
     */
    public void refreshConnectivity() {
        if (this.connectivityListener != null) {
            this.connectivityListener.refreshNetwork();
        } else {
            UniPhoneLog.e(this.getClass().getSimpleName(), "ConnectivityListener is null");
        }

    }

    /**
     * The listener is dropped silently when the contact observer was never created.
     */
    public void registerContactListener(ContentChangeListener listener) {
        if (this.contactObserver != null) {
            this.contactObserver.addListener(listener);
        }

    }

    /**
     * Adds the listener only while permission group 1006 is granted and creates the observer on
     * first use. A SecurityException from creating the observer or adding the listener is
     * swallowed, and the listener is then not registered.
     */
    @SuppressLint("MissingPermission")
    public void registerCallLogListener(ContentChangeListener listener) {
        try {
            if (PermissionHelper.arePermissionsGranted(this, 1006)) {
                if (this.callLogObserver == null) {
                    this.callLogObserver = new DatabaseContactsObserver(this.getContentResolver());
                }
                this.callLogObserver.addListener(listener);
            }
        } catch (SecurityException ignored) {
        }

    }

    /**
     * Invoked through onRefresh. While the engine holds a bearer, it only marks a restart as
     * pending. Otherwise it restarts with clean set to true and refreshes the notification.
     */
    public void refreshEngineState() {
        if (this.phoneEngine != null) {
            if (isNetworkRegistered()) {
                this.restartPending = true;
            } else {
                this.restartPending = false;
                this.restartEngine(true);
                this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
            }
        }

    }

    /**
     * Queues CmsRegisterAccountWorker to run once a network is connected. When a provisioning
     * account already exists, the run is delayed by the CMS register period in milliseconds.
     * Earlier work is cancelled and pruned, and REPLACE swaps out any queued unique
     * "RegisterAccount" request, so only the newest request stays pending.
     */
    private void enqueueRegisterAccount() {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CmsRegisterAccountWorker.class)
                .setConstraints(constraints);
        if (!ProvisioningSettings.getProvisioningAccount().isEmpty()) {
            builder.setInitialDelay(CmsDataModel.getRegisterPeriod(), TimeUnit.MILLISECONDS);
        }
        OneTimeWorkRequest request = builder.build();
        WorkManager workManager = WorkManager.getInstance(this.getApplicationContext());
        workManager.cancelAllWorkByTag("RegisterAccount");
        workManager.pruneWork();
        workManager.beginUniqueWork("RegisterAccount", ExistingWorkPolicy.REPLACE, request).enqueue();
        UniPhoneLog.d(this.getClass().getSimpleName(), "registerAccount Queued");
    }

    /**
     * The setup order matters. The static instance must exist before any listener can call back.
     * The engine must be bound to the native network manager before listeners are attached.
     * notificationFactory and phoneManager must exist before startEngine or any notification
     * update uses them.
     */
    @SuppressLint("MissingPermission")
    private void initializeService() {
        FeatureManager.initialize(this);
        PermissionHelper.initialize(this.getApplicationContext());
        UniPhoneLog.d("UniPhoneService", "Creating service");
        UniPhoneService.instance = this;

        // Log the device details the device checks use
        DeviceChecks.logDeviceInfo();
        // Read once here; it decides whether the engine starts now or the status manager is only
        // marked connected.
        boolean foregroundService = ServiceStartHelper.shouldStartService(this);
        PermissionHelper.getPermissionHandler(this).addListener(this);

        this.phoneEngine = new NetworkManager(new CnetworkManager(), SettingsStore.getInstance(),
                new NetworkEngineBridge());
        // Gives the native network manager its Java engine before any connection listener is
        // added.
        CnetworkManager.bindEngineToNetworkManager(this.phoneEngine);
        this.phoneEngine.enablePppConnection(PermissionHelper.isSip3gAllowed());
        this.phoneEngine.setLockToIpEnabled(this.getResources().getBoolean(BoolResourceIds.enable_sp_to_sp_vcc));
        this.phoneEngine.addConnectionListener(this);
        // The line manager built here is used later by placeCall, isDialingQueryRequired and the
        // network listener methods, so it must exist before any of them run.
        this.lineManager = SimOperatorUtils.create(this.getApplicationContext(), SettingsStore.getInstance(),
                PhoneManagerProvider.create(this));
        ContentResolver resolver = this.getContentResolver();
        if (PermissionHelper.arePermissionsGranted(this, 1006)) {
            try {
                this.callLogObserver = new DatabaseContactsObserver(resolver);
            } catch (SecurityException ignored) {
            }
        }

        // The contact observer is skipped on unrestricted devices and whenever permission group
        // 1005 is missing.
        if (!FeatureManager.isUnrestrictedDevice(this) && PermissionHelper.arePermissionsGranted(this, 1005)) {
            this.contactObserver = new CallLogObserver(resolver);
        }

        // The controller may already exist if getNotificationFactory was called earlier, and then
        // it is reused rather than rebuilt.
        if (this.notificationFactory == null) {
            this.notificationFactory = new NotificationController(this);
            this.notificationFactory.updateAccountChannels(this, 0);
        }

        this.sipService = AudioRouteManager.create(this.getApplicationContext(),
                new AudioDeviceWrapper(this), AndroidBluetoothAdapter.create());
        // CallQueue takes the notification controller and the audio controller, so both must exist
        // before this point.
        this.phoneManager = new CallQueue(this, this.notificationFactory, this.sipService);
        CphoneView.initialize(this, this.phoneManager);

        // configure SMS view, event handler and CSMS manager
        if (SettingsStore.getInstance().isConnected()) {
            this.smsViewHandler = new NotificationAlert(this, this.sipService);
            UniPhoneLog.d("UniPhoneService", "Creating SmsViewHandler");

            if (this.smsHandler == null) {
                this.smsHandler = new SmsEventHandler(this, this.phoneEngine);
            }
        } else {
            UniPhoneLog.d("UniPhoneService", "No SmsViewHandler needed when Sms is disabled");
        }

        // Opened before the engine starts and closed first in releaseResources.
        this.startupTracker = new PhoneBookDatabase(this);
        this.startupTracker.open();
        if (foregroundService) {
            this.startEngine();
        } else {
            // When the service should not start, the engine stays down and the status manager is
            // only marked connected.
            this.phoneManager.getStatusManager().markConnected();
        }

        // If ScreenController throws InstantiationException, keepAwakeManager stays null, and the
        // code in this class that uses it checks for null first.
        try {
            this.keepAwakeManager = new ScreenController(this);
        } catch (InstantiationException ignored) {
        }

        this.connectionMonitor = new SettingsMonitor(this, this.phoneEngine);
        this.mediaButtonReceiver = new MediaButtonReceiver();
        IntentFilter mediaReceiverFilter = new IntentFilter("android.intent.action.MEDIA_BUTTON");
        // Priority 1000 puts this receiver ahead of default-priority receivers for the ordered
        // media-button broadcast.
        mediaReceiverFilter.setPriority(1000);
        this.registerReceiver(this.mediaButtonReceiver, mediaReceiverFilter);
        if (this.phoneStateWatcher == null) {
            this.phoneStateWatcher = new SimCardStateChangeReceiver(this);
        }

        SimController settings = SettingsStore.getInstance();
        settings.addStatusListener(this);
        settings.addServiceListener(this);
        settings.refreshPushToken(this);
        settings.applyMinLevel();
        enqueueRegisterAccount();
        // The notification is posted now only when the engine runs or permission group 1001 is
        // missing. Otherwise it waits for onStartCommand or a connection-state callback.
        if (isEngineStarted() || !PermissionHelper.arePermissionsGranted(this, 1001)) {
            this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
        }

        UniPhoneLog.v("UniPhoneService", "Service created");
    }

    /**
     * Guarded by the static instance, so a second call does nothing once instance has been cleared
     * at the end of the first.
     */
    private void releaseResources() {
        if (UniPhoneService.instance != null) {
            this.startupTracker.close();
            ChandoverTrigger.stop();
            if (this.phoneStateWatcher != null) {
                this.phoneStateWatcher.unregister();
            }

            if (this.mediaButtonReceiver != null) {
                this.unregisterReceiver(this.mediaButtonReceiver);
            }

            if (this.sipService != null) {
                // The phone view is unbound before the audio controller is destroyed, and the
                // controller is nulled so static getters stop handing it out.
                this.phoneManager.unbindPhoneView();
                this.sipService.destroy(this);
                this.sipService = null;
            }

            if (this.notificationFactory != null) {
                // Removes the notification controller from the contact observer's listeners before
                // the observer's listeners are cleared.
                this.unregisterContactListener(this.notificationFactory);
            }

            if (this.contactObserver != null) {
                this.contactObserver.clearListeners();
            }

            if (this.callLogObserver != null) {
                this.callLogObserver.clearListeners();
            }

            if (this.connectionMonitor != null) {
                this.connectionMonitor.unregister(this);
            }

            this.releaseNetworkListeners();
            if (this.keepAwakeManager != null) {
                this.keepAwakeManager.release();
            }

            CphoneView.uninitialize();
            // SMS state is torn down only if the engine is still running; stopEngine already
            // handles the stopped case.
            if (isEngineStarted()) {
                UniPhoneService.engineStarted = false;
                UniPhoneService.engineReady = false;
                if (FeatureManager.isSmsOverIp()) {
                    SmsDatabase.unlockAllSms();
                    CsmsManager.uninitialize();
                }
            }

            // Every notification of the app is cancelled, including the foreground status
            // notification.
            NotificationHelper.cancelAllNotifications(this.getApplicationContext());
            SimController settings = SettingsStore.getInstance();
            settings.removeStatusListener(this);
            settings.removeServiceListener(this);
            // Cleared near the end, so static accessors still see the service while the earlier
            // teardown steps run.
            UniPhoneService.instance = null;
            UniPhoneLog.closeLog();
        }
    }

    /**
     * Each listener is created only if it is missing, so repeated calls from startEngine and
     * activateAccount do not register duplicates. The connectivity binder also needs the
     * ACCESS_NETWORK_STATE permission, and it becomes the engine's IP provider.
     */
    @SuppressLint("MissingPermission")
    private void initNetworkListeners() {
        if (this.phoneEngine != null) {
            UniPhoneLog.d("UniPhoneService", "Initiating All Network listeners and wakelocks");
            // The engine is set as the line manager's call listener on every call, even when the
            // listeners below already exist.
            this.lineManager.setCallListener(this.phoneEngine);
            if (this.networkListener == null) {
                this.networkListener = new WifiStateReceiver(this, this.phoneEngine);
            }

            if (this.connectivityListener == null) {
                ConnectivityMonitor monitor = AndroidNetworkManager.create(this);
                // A check result of 0 is PERMISSION_GRANTED. Without the permission or a monitor,
                // connectivityListener stays null, and onStartCommand then posts the keep-alive
                // directly instead of binding.
                if (monitor != null && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") == 0) {
                    this.connectivityListener = new ProcessNetworkBinder(monitor, this.phoneEngine);
                    this.phoneEngine.setIpProvider(this.connectivityListener);
                }
            }

            if (this.wakeLockManager == null) {
                this.wakeLockManager = new PhoneRegistrar(this);
            }
        }

    }

    /**
     * Returns null when no service instance is live.
     */
    public static AudioController getActiveSipService() {
        UniPhoneService service = instance;
        return service == null ? null : service.sipService;
    }

    /**
     * Each listener is nulled after release, so initNetworkListeners can build fresh ones later.
     * The last call needs lineManager, which exists only after initializeService has run.
     */
    private void releaseNetworkListeners() {
        UniPhoneLog.d("UniPhoneService", "Removing All Network listeners and wakelocks");
        if (this.networkListener != null) {
            this.networkListener.unregister();
            this.networkListener = null;
        }

        if (this.connectivityListener != null) {
            this.connectivityListener.release();
            this.connectivityListener = null;
        }

        if (this.wakeLockManager != null) {
            this.wakeLockManager.stop();
            this.wakeLockManager = null;
        }

        this.lineManager.acceptCall();
    }

    /**
     * Marks registration as started and posts the keep-alive onto the handler thread. Both onBound
     * and the fallbacks in onStartCommand use it.
     */
    private void scheduleKeepAlive() {
        this.phoneManager.getStatusManager().onRegisterStarted();
        this.handler.post(this.keepAliveRunnable);
    }

    /**
     * onRegisterStarted runs on every call, but the setup runs only while the engine is stopped.
     */
    private void startEngine() {
        UniPhoneLog.d("UniPhoneService", "startEngine()");
        this.phoneManager.getStatusManager().onRegisterStarted();
        if (!isEngineStarted()) {
            SimController settings = SettingsStore.getInstance();
            // Set before the setup steps, so a re-entrant call during setup skips them.
            engineStarted = true;
            this.initNetworkListeners();
            if (settings.isConnected()) {
                UniPhoneLog.d("UniPhoneService", "reinitialize SMS Manager");
                SmsDatabase.unlockAllSms();
                // SMS is initialised only when SettingsStore reports connected, with the handler
                // created at service creation.
                CsmsManager.initialize(this.smsHandler);
            }

            Cphone.phoneInitialize();
            // Readiness becomes visible only after the native phone has initialised.
            engineReady = true;
            if (this.wakeLockManager != null) {
                // The wake-lock manager is created by initNetworkListeners above, but only when an
                // engine exists, hence the null check.
                this.wakeLockManager.start();
            }
        }

    }

    /**
     * Logs when no service is live and returns null in that case.
     */
    public static UniPhoneService getInstance() {
        if (instance == null) {
            UniPhoneLog.d("UniPhoneService", "instance is null!");
        }

        return instance;
    }

    public ScreenController getKeepAwakeManager() {
        return this.keepAwakeManager;
    }

    public SmsEventHandler getSmsHandler() {
        return this.smsHandler;
    }

    public PhoneRegistrar getWakeLockManager() {
        return this.wakeLockManager;
    }

    /**
     * Reads from the default shared preferences of this service's context.
     */
    public String getPreferenceString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(key, defaultValue);
    }

    public UniPhoneMainTabActivity getUiListener() {
        return this.uiListener;
    }

    public TelephonyApi getLineManager() {
        return this.lineManager;
    }

    /**
     * Returns false when no key handler is set.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return this.keyEventListener != null ? this.keyEventListener.onKeyEvent(event) : false;
    }

    /**
     * The window goes to the keep-awake manager only when it could be created.
     */
    public void attachView(PhoneCallEvents phoneView, Window window) {
        this.phoneManager.setPhoneView(phoneView);
        if (this.keepAwakeManager != null) {
            this.keepAwakeManager.setWindow(window);
        }

    }

    /**
     * Called when the requested network is unavailable; this only logs and schedules no
     * keep-alive.
     */
    @Override
    public void onCancelled() {
        UniPhoneLog.i(this.getClass().getSimpleName(), "RequestedNetworkUnavailable");
    }

    public void setActivationActivity(RpnActivationActivity activity) {
        this.activationActivity = activity;
    }

    /**
     * The status is passed unchanged to the notification switch in updateForegroundNotification.
     */
    @Override
    public void onConnectionStateChanged(int status) {
        this.updateForegroundNotification(status);
    }

    /**
     * Ignored until an engine exists. The SMS handler is created on demand when SMS was not
     * connected at service creation.
     */
    public void sendSmsMessage(SmsEventListener listener) {
        if (this.phoneEngine != null) {
            if (this.smsHandler == null) {
                this.smsHandler = new SmsEventHandler(this, this.phoneEngine);
            }

            this.smsHandler.setGeneralListener(listener);
        }
    }

    /**
     * Callback on the handle passed to bindTo in onStartCommand; once the network is available it
     * schedules the keep-alive.
     */
    @Override
    public void onBound() {
        UniPhoneLog.i(this.getClass().getSimpleName(), "RequestedNetworkAvailable");
        this.scheduleKeepAlive();
    }

    /**
     * Same lazy handler creation as sendSmsMessage, but the listener is registered for one message
     * id.
     */
    public void sendSmsMessageWithId(SmsEventListener listener, String messageId) {
        if (this.phoneEngine != null) {
            if (this.smsHandler == null) {
                this.smsHandler = new SmsEventHandler(this, this.phoneEngine);
            }

            this.smsHandler.registerDetailListener(listener, messageId);
        }
    }

    /**
     * The listener is passed to the phone manager even when it is null. The badge counts 4 and 7
     * are refreshed only for a non-null listener, and 7 only when SMS over IP is on.
     */
    public void setUiListener(UniPhoneMainTabActivity listener) {
        this.uiListener = listener;
        this.phoneManager.onPhoneEvent(listener);
        if (listener != null) {
            this.notificationFactory.updateBadgeCount(4);
            if (FeatureManager.isSmsOverIp()) {
                this.notificationFactory.updateBadgeCount(7);
            }
        }

    }

    /**
     * Acts only when the account is not provisioned. It deactivates the account, and when the
     * provisioning error names a string resource, it posts notification 8 with that text. For
     * example, a name with no matching resource makes getIdentifier return 0, and nothing is
     * posted. It then stops the service for the last recorded start id.
     */
    @Override
    public void onInactive() {
        UniPhoneLog.d("UniPhoneService", "onAccountUnavailable");
        if (!SettingsStore.getInstance().isProvisioned()) {
            this.deactivateAccount();
            String activationError = SettingsStore.getProvisioningErrorMessage(0);
            if (!activationError.isEmpty()) {
                int stringId = this.getResources().getIdentifier(activationError,
                        "string", this.getPackageName());
                if (stringId != 0) {
                    this.notificationFactory.postNotification(8, stringId);
                }
            }

            this.stopSelf(this.startId);
        }
    }

    /**
     * When VoIP login is disabled, it removes the foreground notification and stops the service;
     * otherwise it does nothing.
     */
    public void stopIfNotNeeded() {
        if (!SettingsStore.getInstance().isVoipLoginEnabled()) {
            UniPhoneLog.d("UniPhoneService", "Stopping service from foreground");
            this.stopForeground(true);
            this.stopSelf();
        }
    }

    /**
     * Does nothing while the SIM is locked and the engine is not started. If the engine is stopped
     * and not locked, it starts the engine once an account is loaded and skips the reinit. If the
     * engine is running and clean is true, the SMS manager is reinitialised first.
     */
    public void restartEngine(boolean clean) {
        UniPhoneLog.d("UniPhoneService", "restartEngine()");
        SimController settings = SettingsStore.getInstance();
        if (settings.isSimLocked()) {
            if (!isEngineStarted()) {
                return;
            }
        } else if (!isEngineStarted()) {
            if (!ProvisioningSettings.isAccountLoaded()) {
                return;
            }

            // If engineReady is still set while engineStarted is false, this branch falls through
            // to Cphone.reinitialize instead of starting the engine.
            if (!engineReady) {
                this.startEngine();
                return;
            }
        } else if (settings.isConnected() && clean) {
            UniPhoneLog.d("UniPhoneService", "reinitialize SMS Manager");
            CsmsManager.reinitialize();
            SmsDatabase.unlockAllSms();
        }

        // Every path that does not return early ends here, including a locked SIM with the engine
        // running.
        Cphone.reinitialize(clean);
    }

    /**
     * Cancels pending launch work and then turns off VoIP login. An IllegalStateException from any
     * step is logged and ends the method, leaving the later steps undone.
     */
    public void deactivateAccount() {
        LaunchUniPhoneServiceWorker.cancelPendingLaunches(this);

        try {
            SettingsStore.getInstance().getSlot().setVoipLoginEnabled(false);
            if (this.phoneEngine != null) {
                if (UniPhoneService.isEngineReady()) {
                    // Native VoIP is switched off only when the engine has finished initialising.
                    Cphone.enableVoip(false, false);
                }

                this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
                // Listeners are released after the notification refresh, so the refresh still sees
                // the engine.
                this.releaseNetworkListeners();
            }
        } catch (IllegalStateException ex) {
            UniPhoneLog.d(this.getClass().getSimpleName(), "No Account Loaded!");
        }

    }

    /**
     * Listeners are set up before login is enabled. The register start time is reset when an
     * engine exists, and a launch is queued. An IllegalStateException from any step ends the
     * method early and is only logged.
     */
    public void activateAccount() {
        try {
            this.initNetworkListeners();
            SettingsStore.getInstance().getSlot().setVoipLoginEnabled(true);
            if (this.phoneEngine != null) {
                this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
                SipRegisterManager.resetStartTime();
            }

            LaunchUniPhoneServiceWorker.enqueueLaunch(this);

            if (this.wakeLockManager != null) {
                this.wakeLockManager.start();
            }
        } catch (IllegalStateException ex) {
            UniPhoneLog.d(this.getClass().getSimpleName(), "No Account loaded!");
        }

    }

    /**
     * On failure the stored validation code is cleared before the activity shows its error.
     * Without a registered activation activity, nothing happens.
     */
    public void finishActivation(boolean success) {
        if (this.activationActivity != null) {
            if (success) {
                this.activationActivity.finish();
            } else {
                this.putPreferenceString("validation_code_preference_key", "");
                this.activationActivity.showValidationFailed();
            }
        }

    }

    @Override
    public void onResult(Integer type, boolean isGranted) {
        UniPhoneLog.d("UniPhoneService", "OnPermissionChange: " + type + " " + isGranted);
        // Type 2 is the only permission type handled here. When it is granted and VoIP is usable,
        // the account is activated; every other outcome just refreshes the notification.
        if (type.equals(2)) {
            // Pending line-manager notifications are cleared on each type-2 result, whether or not
            // the permission was granted.
            this.lineManager.clearNotifications();
            if (isGranted && SettingsStore.getInstance().isVoipUsable()) {
                this.activateAccount();
            } else if (this.phoneEngine != null) {
                this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
            }
        }
    }

    @Override
    public void onActive() {
    }

    /**
     * Prefixes "tel:" to a non-empty number, so "123" becomes "tel:123"; null or empty gives null.
     */
    protected final String toTelUri(String number) {
        return !TextUtils.isEmpty(number) ? "tel:" + number : null;
    }

    public void setKeyEventListener(KeyEventHandler listener) {
        this.keyEventListener = listener;
    }

    /**
     * Permission and status refreshes route to refreshEngineState, which may defer the restart.
     */
    @Override
    public void onRefresh() {
        this.refreshEngineState();
    }

    /**
     * The write is skipped when the key already holds the same value. The contains check matters
     * because a missing key reads as 0, so storing 0 would otherwise be skipped. commit writes
     * synchronously.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public void putPreferenceInt(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Check if the stored value is already up to date
        if (prefs.contains(key) && prefs.getInt(key, 0) == value) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The completer is held until registration finishes only while VoIP is usable. Otherwise the
     * work is cancelled right away so it does not wait forever.
     */
    public void completeRegistrationWork(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        if (SettingsStore.getInstance().isVoipUsable()) {
            SipRegisterManager.setRegisterCompleter(completer);
        } else {
            completer.setCancelled();
        }

    }

    public void setDialingQueryEnabled(boolean newState) {
        this.dialingQueryEnabled = newState;
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public void putPreferenceString(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.contains(key) && value.equals(preferences.getString(key, ""))) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Every bind returns the same binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        UniPhoneLog.v("UniPhoneService", "onBind");
        return this.binder;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        super.onCreate();
        this.initializeService();
    }

    /**
     * System.exit ends the whole process after teardown, which also discards the static flags and
     * the instance.
     */
    @Override
    public void onDestroy() {
        UniPhoneLog.d("UniPhoneService", "onDestroy()");
        this.releaseResources();
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public void onRebind(Intent intent) {
        UniPhoneLog.v("UniPhoneService", "onRebind");
        super.onRebind(intent);
    }

    /**
     * The start id is kept for onInactive's stopSelf. A null intent, as the system may deliver
     * when restarting a sticky service, gives command 0. Command 1 stops the engine and returns
     * NOT_STICKY. When the service has no engine or should not start, it shows and then drops a
     * startup notification and returns NOT_STICKY. Every other command returns START_STICKY.
     */
    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        int command = 0;
        if (intent != null) {
            command = intent.getIntExtra("Command", 0);
        }

        UniPhoneLog.d("UniPhoneService", "onStartCommand(): " + command);
        if (this.phoneEngine == null || !ServiceStartHelper.shouldStartService(this)) {
            this.showStartupNotification();
            return START_NOT_STICKY;
        }

        this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
        if (command == 1) {
            this.stopEngine();
            return START_NOT_STICKY;
        } else {
            if (SettingsStore.getInstance().isVoipUsable()) {
                // Holding the lock stops two start commands from both passing canRegister and
                // starting registration at once.
                synchronized (UniPhoneService.syncLock) {
                    // Skip starting service when we have an active register process going already
                    if (SipRegisterManager.canRegister()) {
                        this.phoneManager.getStatusManager().onRegisterStarted();
                        if (this.keepAwakeManager != null) {
                            this.keepAwakeManager.holdPushWakeLock();
                        }

                        if (this.connectivityListener != null) {
                            try {
                                // Binding asks for the network. Its onBound callback schedules the
                                // keep-alive, and a SecurityException or a missing listener falls
                                // back to scheduling it directly.
                                this.connectivityListener.bindTo(this);
                            } catch (SecurityException ignored) {
                                this.scheduleKeepAlive();
                            }
                        } else {
                            this.scheduleKeepAlive();
                        }
                    } else {
                        UniPhoneLog.d("UniPhoneService", "Skipping starting service because we have an active register process going already");
                    }
                }
            } else {
                UniPhoneLog.d("UniPhoneService", "Skipping starting service because SIP isn't allowed!");
            }

            return START_STICKY;
        }
    }

    /**
     * Returning true makes the system call onRebind on the next bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        UniPhoneLog.d("UniPhoneService", "onUnbind()");
        return true;
    }

    public AudioController getAudioController() {
        return this.sipService;
    }

    /**
     * A query is skipped when at most one line is available, when exactly two lines exist and the
     * WiFi line is preferred, or in airplane mode. For example, three lines with the flag set
     * return true. reloadLines runs on every check.
     */
    public boolean isDialingQueryRequired() {
        boolean required = this.dialingQueryEnabled;
        int lines = this.lineManager.reloadLines();
        if (lines <= 1 || lines == 2 && Csettings.isPrefersWiFiLineEnabled(this) || SimUtils.isAirplaneModeOn(this)) {
            required = false;
        }

        return required;
    }

    public boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(key, defaultValue);
    }

    public AudioRouteController getSipAccount() {
        return this.sipService;
    }

    /**
     * Uses the package launch intent when there is one, otherwise the tablet or phone main
     * activity chosen by the IsTablet resource. SINGLE_TOP reuses an activity already at the top.
     */
    public void launchApplication() {
        UniPhoneLog.d(this.getClass().getSimpleName(), "Launching Application!");
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        if (intent == null) {
            intent = new Intent(this, this.getResources().getBoolean(BoolResourceIds.IsTablet) ?
                    UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Acts only while the engine is started. The flags are cleared first, so concurrent checks see
     * the engine as stopped during teardown. The native phone is uninitialised before the network
     * listeners are released.
     */
    public void stopEngine() {
        UniPhoneLog.d("UniPhoneService", "stopEngine()");
        if (isEngineStarted()) {
            engineStarted = false;
            engineReady = false;
            SipRegisterManager.resetStartTime();
            CallQueue.clearPendingCall();
            if (this.wakeLockManager != null) {
                this.wakeLockManager.stop();
            }

            if (FeatureManager.isSmsOverIp()) {
                SmsDatabase.unlockAllSms();
            }

            Cphone.phoneUninitialize();
            this.releaseNetworkListeners();
        }
    }

    public ConnectionMonitor getPhoneEngine() {
        return this.phoneEngine;
    }

    public void unregisterContactListener(ContentChangeListener listener) {
        if (this.contactObserver != null) {
            this.contactObserver.removeListener(listener);
        }

    }

    /**
     * Restarts with clean set to true and refreshes the notification, but only when the engine is
     * running or the service should start.
     */
    @Override
    public void onSimLockStateChanged(boolean locked) {
        UniPhoneLog.d("UniPhoneService", "onSimLockStateChanged:" + locked);
        if (this.phoneEngine != null && (isEngineStarted() || ServiceStartHelper.shouldStartService(this))) {
            this.restartEngine(true);
            this.updateForegroundNotification(this.phoneEngine.getActiveConnectionBits());
        }

    }

    /**
     * Creates the controller on first use with the same channel setup as service creation.
     */
    public NotificationController getNotificationFactory() {
        if (this.notificationFactory == null) {
            this.notificationFactory = new NotificationController(this);
            this.notificationFactory.updateAccountChannels(this, 0);
        }

        return this.notificationFactory;
    }

    public void unregisterCallLogListener(ContentChangeListener listener) {
        if (this.callLogObserver != null) {
            this.callLogObserver.removeListener(listener);
        }

    }

    public CallQueue getPhoneManager() {
        return this.phoneManager;
    }

    public static boolean isEngineReady() {
        return engineReady;
    }

    /**
     * Returns null when no service or phone manager exists yet.
     */
    public static SipRegisterManager getPhoneInterface() {
        UniPhoneService service = instance;
        if (service != null && service.phoneManager != null) {
            return service.phoneManager.getStatusManager();
        }
        return null;
    }

    /**
     * Maps the activity result onto dialingLineResult: 0 becomes 1 (VoIP), 1 to 3 become 0 (CS),
     * and any other value becomes -1. For -2, meaning the activity was aborted, the activity is
     * relaunched up to 5 times. For example, with retryCount at 5, or with no live service, it
     * gives up with -1, resets the counter and wakes the waiting caller.
     */
    public static void onQueryDialingResult(int result, Intent intent) {
        UniPhoneLog.i("UniPhoneService", "Query Dialing result: " + result);
        switch (result) {
            case -2:
                UniPhoneLog.d("UniPhoneService", "RESULT_ACTIVITY_ABORTED");
                UniPhoneLog.d("UniPhoneService", "Retry Push Query To Front: attempt " + retryCount + "(" + 5 + ")");
                UniPhoneService service = UniPhoneService.getInstance();
                if (service != null && retryCount < 5) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100L, 0);
                            } catch (Exception ex) {
                                UniPhoneLog.e("UniPhoneService", ex.getMessage());
                            }

                            retryCount += 1;
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            service.startActivity(intent);
                        }
                    })).start();
                    // Returning without a release keeps queryDialingLine blocked until the
                    // relaunched activity reports again.
                    return;
                }

                UniPhoneLog.e("UniPhoneService", "No Service");
                dialingLineResult = -1;
                retryCount = 0;
                break;
            case 0:
                UniPhoneLog.d("UniPhoneService", "VoIP selected");
                dialingLineResult = 1;
                break;
            case 1:
            case 2:
            case 3:
                UniPhoneLog.d("UniPhoneService", "CS Selected");
                dialingLineResult = 0;
                break;
            default:
                UniPhoneLog.d("UniPhoneService", "Cancelled");
                dialingLineResult = -1;
                break;
        }

        UniPhoneLog.d("UniPhoneService", "Release semaphore");
        queryLock.release();
    }

    /**
     * Only stores preferredSim, which placeCall reads; it neither touches dialingLineResult nor
     * releases the semaphore.
     */
    public static void setDialingLineResult(int preferred) {
        preferredSim = preferred;
    }

    /**
     * The code is stored before the release, so the thread waiting in requestActivationCode sees
     * it once the semaphore is released.
     */
    public static void setActivationCode(String result) {
        activationCode = result;
        queryLock.release();
    }

    /**
     * From Android O, posts the offline status notification as foreground id 3 and removes it
     * straight away; on older versions it does nothing. notificationFactory must already exist.
     */
    private void showStartupNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            Intent intent = new Intent(this,
                    getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class
                            : UniphoneMainSmartPhoneActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

            this.startForeground(3, this.notificationFactory.buildStatusNotification(false, false, pendingIntent));
            this.stopForeground(true);
        }

    }

    /**
     * On M and later, the pending intent is made immutable. It opens the store page when an
     * upgrade is needed, otherwise the launch intent or the main activity. With login enabled and
     * neither a locked SIM nor an active SIM missing permission group 1009, status picks the icon
     * flags. For example, 2 or 3 gives (false, true) and 4 or 5 gives (true, false). Any path ends
     * in startForeground with id 3, which replaces the startup notification.
     */
    public void updateForegroundNotification(int status) {
        SimController settings = SettingsStore.getInstance();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        Intent intent;
        if (settings.needsUpgrade()) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            intent.setPackage("com.android.vending");
        } else {
            intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            if (intent == null) {
                intent = new Intent(this, this.getResources().getBoolean(
                        BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);
            }
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        Notification notification;
        if (settings.isVoipLoginEnabled()) {
            if (settings.isSimLocked() || settings.isSimActive() && !PermissionHelper.arePermissionsGranted(this, 1009)) {
                // The log text depends on needsUpgrade, but the notification built is the same
                // either way.
                String message = SettingsStore.getInstance().needsUpgrade() ? "StatusIcon Offline - Version to Low!" : "StatusIcon Offline - SIM locked!";
                UniPhoneLog.i("UniPhoneService", message);
                notification = this.notificationFactory.buildStatusNotification(false, false, pendingIntent);
            } else {
                switch (status) {
                    case 1:
                    case 6:
                    case 7:
                        UniPhoneLog.i("UniPhoneService", "StatusIcon Online");
                        notification = this.notificationFactory.buildStatusNotification(true, true, pendingIntent);
                        break;
                    case 2:
                    case 3:
                        UniPhoneLog.i("UniPhoneService", "StatusIcon Online");
                        notification = this.notificationFactory.buildStatusNotification(false, true, pendingIntent);
                        break;
                    case 4:
                    case 5:
                        UniPhoneLog.i("UniPhoneService", "StatusIcon Offline - No WiFi");
                        notification = this.notificationFactory.buildStatusNotification(true, false, pendingIntent);
                        break;
                    default:
                        UniPhoneLog.i("UniPhoneService", "StatusIcon Offline - No Network");
                        notification = this.notificationFactory.buildStatusNotification(false, false, pendingIntent);
                }
            }
        } else {
            UniPhoneLog.i("UniPhoneService", "StatusIcon Offline - Login Disabled");
            notification = this.notificationFactory.buildStatusNotification(false, false, pendingIntent);
        }

        UniPhoneLog.d("UniPhoneService", "Starting service in foreground");
        this.startForeground(3, notification);
    }

    /**
     * getService returns the static instance, which is null once releaseResources has run.
     */
    public static class UniPhoneBinder extends Binder {
        public UniPhoneService getService() {
            return UniPhoneService.getInstance();
        }
    }
}
