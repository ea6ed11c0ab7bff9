/*
 * Tracks SIP registration status and timing and completes a WorkManager completer with each
 * result. The elapsedRealtime timestamps, the retry count and the completer are static, so the
 * static checks read whichever instance last wrote them, and each new instance clears the
 * timestamps. An attempt runs onRegisterStarted, then onVoipRegistered on success, which schedules
 * the re-register, or onRegisterEnded on failure, which may schedule a retry through
 * finishRegisterWork. Status changes go to RegisterStatusListeners, and host connection changes
 * arrive through onConnectionStateChanged.
 */
package app.network;

import android.content.Context;
import android.os.SystemClock;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.settings.SettingsStore;
import app.analytics.VisibilityHandler;
import com.ixsarix.uniphone.LaunchUniPhoneServiceWorker;
import com.ixsarix.uniphone.UniPhoneLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipRegisterManager implements ConnectionStateListener {
    private final Context context;
    private final int expiryMultiplier;
    private int registerStatus = 0;
    private String ipAddress = "";
    private final ConnectionMonitor host;
    private final List<RegisterStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by setRegisterCompleter; finishRegisterWork does nothing while it is null.
     */
    private static CallbackToFutureAdapter.Completer<ListenableWorker.Result> registerCompleter;
    /**
     * Re-register deadline set by onVoipRegistered; 0 means none is set, and isReRegisterDue is
     * then false.
     */
    private static long reRegisterTime;
    private static long registerStartTime;
    private static long registerEndTime;
    private static long cooldownStartTime;
    /**
     * Failed attempts since the last success or cancel; sets the retry delay, and the constructor
     * does not reset it.
     */
    private static int retryCount;
    public SipRegisterManager(Context context, int expiryMultiplier, ConnectionMonitor host) {
        this.context = context;
        this.expiryMultiplier = expiryMultiplier;
        this.host = host;
        resetTimestamps();
        if (host != null) {
            host.addConnectionListener(this);
        }
    }

    /**
     * A zero start time makes canRegister pass at once and isRegisterFinished true once any end
     * time exists.
     */
    public static void resetStartTime() {
        registerStartTime = 0;
    }
    /**
     * Does nothing when no completer is set. Success resets the retry count. Failure either
     * retries while VoIP is usable (SimController.isVoipUsable), or cancels the work and drops
     * the completer.
     */
    private void finishRegisterWork(boolean success) {
        if (registerCompleter != null) {
            if (success) {
                SipRegisterManager.retryCount = 0;
                registerCompleter.set(ListenableWorker.Result.success());
            } else {
                if (SettingsStore.getInstance().isVoipUsable()) {
                    registerCompleter.set(ListenableWorker.Result.failure());
                    SipRegisterManager.retryCount += 1;
                    // Clearing the start time lets canRegister pass for the retry. The delay is
                    // retryCount squared seconds: 1000 ms after the first failure, 4000 after the
                    // second, 9000 after the third.
                    resetStartTime();
                    // Retry with a quadratically growing delay
                    LaunchUniPhoneServiceWorker.enqueueReregister(context, SipRegisterManager.retryCount * SipRegisterManager.retryCount * 1000);
                }
                else {
                    SipRegisterManager.retryCount = 0;
                    registerCompleter.setCancelled();
                    registerCompleter = null;
                }
            }
        }
    }

    /**
     * True once any attempt has ended, failures included since onRegisterEnded also sets the end
     * time, and the re-register deadline is unset or not yet passed.
     */
    public static boolean isRegistrationInProgress() {
        return hasRegistered() && !isReRegisterDue();
    }

    /**
     * True while the app is in the foreground and got there before the last registration ended, or
     * for 3 s after the cooldown start. Example: cooldown started at 10000 ms and now is 12000, so
     * 13000 > 12000 and it is backing off.
     */
    public static boolean isBackingOff() {
        long now = SystemClock.elapsedRealtime();
        return (VisibilityHandler.isUniPhoneInForeground() && VisibilityHandler.foregroundSince < registerEndTime) || cooldownStartTime + 3000 > now;    //>3sec
    }

    public static boolean isRegisterFinished() {
        return registerStartTime < registerEndTime;
    }

    public static boolean hasRegistered() {
        return registerEndTime != 0;
    }

    public static boolean isReRegisterDue() {
        long now = SystemClock.elapsedRealtime();
        return reRegisterTime != 0 && now > reRegisterTime;
    }

    /**
     * Refuses while an attempt is in flight (started after the last end and under 30 s old) or
     * within 3 s of the last end; a zero start time always allows. Example: start 50000, end
     * 40000, so it refuses until now reaches 80000.
     */
    public static boolean canRegister() {
        long now = SystemClock.elapsedRealtime();
        UniPhoneLog.d("SipRegisterManager", "SipRegister StartTime: " + registerStartTime + " EndTime: " + registerEndTime + " Timeout: " + (registerStartTime + 30000) + " Cooldown: " + (cooldownStartTime + 3000) + " CurrentTime: " + now);
        if (registerStartTime != 0 && ((registerStartTime > registerEndTime && now < registerStartTime + 30000)    //>30sec
            || registerEndTime + 3000 > now)) {    //>3sec
            return false;
        }
        return true;
    }

    /**
     * Starts the 3 s window that isBackingOff checks.
     */
    public static void markCooldownStart() {
        cooldownStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Clears the static timestamps shared by all instances; retryCount and the completer are kept.
     */
    private void resetTimestamps() {
        reRegisterTime = 0;
        registerStartTime = 0;
        registerEndTime = 0;
        cooldownStartTime = 0;
    }

    /**
     * Listeners fire only on an actual change. The IP is captured for every status except 1, and
     * onConnectionStateChanged compares against it.
     */
    private void setRegisterStatus(int status) {
        if (registerStatus != status) {
            UniPhoneLog.d("SipRegisterManager", "RegisterStatus: " + status);
            registerStatus = status;
            if (host != null && status != 1) {
                ipAddress = host.getIpAddress(true);
            }
            // Listeners get no argument and read getRegisterStatus. The copy-on-write list lets
            // them add or remove listeners during this loop.
            for (RegisterStatusListener listener : listeners) {
                listener.onRegisterStatusChanged();
            }
        }
    }

    public static void setRegisterCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> registerCompleter) {
        SipRegisterManager.registerCompleter = registerCompleter;
    }

    @Override
    public void onConnectionStateChanged(int status) {
        if (host != null) {
            UniPhoneLog.d("SipRegisterManager", "onConnectionStateChanged: " + status);
            // Host status 0 drops the register status to 1. Otherwise the host status is copied
            // only while isRegistrationInProgress holds and the host IP still matches the one
            // captured at the last status change. A changed IP leaves the status as it is.
            if (status == 0) {
                setRegisterStatus(1);
            } else if (isRegistrationInProgress() && ipAddress.equals(host.getIpAddress(true))) {
                setRegisterStatus(host.getConnectionStatus());
            }
        }
    }

    public int getRegisterStatus() {
        return registerStatus;
    }

    public void onRegisterEnded() {
        // Failure path: the end time starts canRegister's 3 s gap, the status drops to 1, and
        // failure goes to the completer.
        registerEndTime = SystemClock.elapsedRealtime();
        setRegisterStatus(1);
        finishRegisterWork(false);
    }

    public void onRegisterStarted() {
        registerStartTime = SystemClock.elapsedRealtime();
        // Only status 0 moves to 1 here, and only when the host reports no active connection bits.
        if (host != null && host.getActiveConnectionBits() == 0) {
            markConnected();
        }
    }

    public void onVoipRegistered(int expires) {
        long now = SystemClock.elapsedRealtime();
        registerEndTime = now;
        cooldownStartTime = now;
        // Example: expiryMultiplier 500 and expires 120 give a delay of 60000 ms, so
        // isReRegisterDue turns true a minute later. The same instant is both the end time and the
        // cooldown start.
        int delay = expiryMultiplier * expires;
        reRegisterTime = now + delay;
        if (host != null) {
            setRegisterStatus(host.getConnectionStatus());
        }
        UniPhoneLog.d("SipRegisterManager", "handleVoipRegistrationSucceededViewEvent: expires (s): " + expires + ", schedule re-register (ms): " + delay);
        finishRegisterWork(true);
        LaunchUniPhoneServiceWorker.enqueueReregister(context, delay);
    }

    public void addListener(RegisterStatusListener listener) {
        // Duplicates are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void markConnected() {
        if (registerStatus == 0) {
            setRegisterStatus(1);
        }
    }

    public void unregister()
    {
        // Only detaches from the host; listeners, the completer and the static timing stay.
        if (host != null) {
            host.removeConnectionListener(this);
        }
    }

    public void removeListener(RegisterStatusListener listener) {
        listeners.remove(listener);
    }
}
