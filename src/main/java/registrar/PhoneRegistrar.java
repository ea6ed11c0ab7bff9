package registrar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Keeps the SIP registration reachable: while it is started and the engine reports VoIP ready, it
 * holds a Wi-Fi lock so the radio stays up for the registration and its keep-alives when the
 * screen is off. UniPhoneService starts and stops it with the engine; CphoneView reports the VoIP
 * state.
 */
public class PhoneRegistrar {

    private final WifiManager.WifiLock wifiLock;
    private boolean started = false;
    private boolean voipReady = false;

    @SuppressWarnings("deprecation")
    public PhoneRegistrar(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service the flags are still kept, but no lock is ever taken.
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "UniPhone:PhoneRegistrar");
            // The lock is not reference-counted, so one release undoes any number of acquires.
            // updateLock still checks isHeld so that each change acquires or releases at most
            // once.
            wifiLock.setReferenceCounted(false);
        } else {
            wifiLock = null;
        }
    }

    public synchronized void start() {
        started = true;
        updateLock();
    }

    public synchronized void stop() {
        started = false;
        updateLock();
    }

    public synchronized void onVoipReady() {
        voipReady = true;
        updateLock();
    }

    public synchronized void onVoipNotReady() {
        voipReady = false;
        updateLock();
    }

    /**
     * There is no timeout on acquire: the lock stays held until stop or onVoipNotReady clears one
     * of the two flags.
     */
    @SuppressLint("WakelockTimeout")
    private void updateLock() {
        if (wifiLock == null) {
            return;
        }
        // Both flags must be set. start and VoIP readiness may arrive in either order.
        boolean hold = started && voipReady;
        if (hold && !wifiLock.isHeld()) {
            UniPhoneLog.d("PhoneRegistrar", "Acquire Wi-Fi lock");
            wifiLock.acquire();
        } else if (!hold && wifiLock.isHeld()) {
            UniPhoneLog.d("PhoneRegistrar", "Release Wi-Fi lock");
            wifiLock.release();
        }
    }
}
