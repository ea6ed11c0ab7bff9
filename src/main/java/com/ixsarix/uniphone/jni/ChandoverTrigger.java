package com.ixsarix.uniphone.jni;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.MovingAverage;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.Crssi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import app.network.WifiStateReceiver;

/**
 * Samples the RSSI of the connected access point from periodic WLAN scans, smooths it over a short
 * and a long window, and raises threshold and handover callbacks to native code. All state is
 * static, so there is one trigger per process.
 */
public class ChandoverTrigger
{
    private static final String LOG_TAG = "ChandoverTrigger";

    /** The maximum WLAN channel number. */
    private static final int MAX_CHANNEL = 14;

    /** The frequency in MHz of the first WLAN channel. */
    private static final int CHANNEL_1_FREQUENCY = 2412;

    /** The distance in MHz between WLAN channels. */
    private static final int CHANNEL_SPACE = 5;

    // scan the ssids every 500 msec
    private static final int FAST_SCAN_INTERVAL = 500;
    // scan the ssids every 1s
    private static final int NORMAL_SCAN_INTERVAL = 1000;
    // scan the ssids every 10s
    private static final int SLOW_SCAN_INTERVAL = 10000;

    /**
     * The short average feeds the RSSI report, the "bad" threshold and the VoIP handover check, so
     * a drop is seen after only a few scans.
     */
    private static final int RSSI_SHORT_BUFFER_SIZE = 5;
    /** The size of a moving average buffer that is used to calculate "good" RSSI trigger values. */
    private static final int RSSI_LONG_BUFFER_SIZE = 20;

    /**
     * The constants below are public and are not read by the trigger logic here. The thresholds in
     * use are the ones passed to setRssiTriggers.
     */
    public static final int VCC_SEAMLESS_DISABLER = -76;
    public static final int VCC_SEAMLESS_ENABLER = -73;
    public static final int VCC_SEAMLESS_GOOD = -72;
    public static final int VCC_SEAMLESS_BAD = -76;
    public static final int VCC_PROACTIVE_DISABLER = -80;
    public static final int VCC_PROACTIVE_ENABLER = -77;
    public static final int VCC_PROACTIVE_GOOD = -76;
    public static final int VCC_PROACTIVE_BAD = -81;
    public static final int VCC_RESTRICTIVE_DISABLER = -86;
    public static final int VCC_RESTRICTIVE_ENABLER = -80;
    public static final int VCC_RESTRICTIVE_GOOD = -78;
    public static final int VCC_RESTRICTIVE_BAD = -90;

    /**
     * Assigned in start(). onScanResult and the scan runnable use it without a null check, so they
     * rely on start() having run first.
     */
    private static WifiManager s_WifiManager = null;
    // Handler for scanner
    private static final Handler s_Handler = new Handler();

    // Flag indicating if the we are registered to receive scan_result
    // messages or not:
    private static boolean s_bIsStarted = false;
    private static boolean s_bIsScreenOn = true;

    /**
     * Both triggers stay off until setRssiTriggers or enableRssiHandoverTrigger turns them on.
     */
    private static boolean s_bRssiHandoverTriggerEnabled = false;
    private static boolean s_bRssiThresholdTriggerEnabled = false;

    // Scan interval between two ssid scans
    private static int s_nScanInterval = NORMAL_SCAN_INTERVAL;

    /**
     * The callback function called each time the scan results have been processed and the short RSSI average has changed.
     */
    public static native void onRssi(Crssi rssi);

    /**
     * The callback function called when an RSSI threshold trigger occurs:
     * @param bGood: If {@code true}, the RSSI threshold is good; if {@code false}, the RSSI threshold is low
     */
    public static native void onRssiThresholdTrigger(boolean bGood);

    /**
     * The callback function called when an RSSI handover trigger occurs:
     * @param callState: The call state the RSSI handover trigger was occurred during
     */
    public static native void onRssiHandoverTrigger(@CallState int callState);

    // Trigger threshold states
    private static boolean s_bGoodRssiThresholdWasReported = false;
    /**
     * These two flags make each threshold report edge-triggered. A "bad" report clears the "good"
     * flag and the reverse, so the two reports alternate rather than repeat.
     */
    private static boolean s_bBadRssiThresholdWasReported = false;

    // Actual RssiThreshold trigger values
    // Hold the RSSI threshold trigger values
    private static int s_nRssiHandoverGood = Integer.MAX_VALUE;
    /**
     * The MIN/MAX defaults make every comparison false until setRssiTriggers supplies real values.
     * No RSSI is below MIN_VALUE or above MAX_VALUE.
     */
    private static int s_nRssiHandoverBad = Integer.MIN_VALUE;
    private static int s_nRssiThresholdGood = Integer.MAX_VALUE;
    private static int s_nRssiThresholdBad = Integer.MIN_VALUE;

    // Last short RSSI value
    private static int s_nLastShortRssi = Integer.MIN_VALUE;

    /**
     * Both buffers survive stop() and start(), so a restart keeps averaging the older samples.
     */
    private static final MovingAverage s_RssiShortBuffer = new MovingAverage (RSSI_SHORT_BUFFER_SIZE);
    private static final MovingAverage s_RssiLongBuffer = new MovingAverage (RSSI_LONG_BUFFER_SIZE);

    /** No call state. */
    private static final int eCallStateNone = 0;

    /** A state of a cellular call. */
    private static final int eCallStateCell = 1;

    /** A state of a VoIP call. */
    private static final int eCallStateVoip = 2;

    private static int s_nCurrentCallState = eCallStateNone;

    /**
     * SOURCE retention means the annotation only documents intent. Callers may still pass any int,
     * and an unknown value leaves the scan interval unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface CallState {}

    /** Handles screen on/off messages. */
    private static final BroadcastReceiver s_ScreenOnOffReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Guards the equals() calls below against a null action.
            if (intent == null || intent.getAction() == null)
                return;

            boolean bIsScreenOn = false;
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                bIsScreenOn = false;
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                bIsScreenOn = true;
            else
                return; // Ignore all other messages.

            ChandoverTrigger.setIsScreenOn(bIsScreenOn);
        }
    };

    /** Handles scan results. */
    private static final BroadcastReceiver s_ScanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ChandoverTrigger.onScanResult();
        }
    };

    /** The callback for performing an SSID scan. */
    private static final Runnable s_PerformScan = new Runnable()
    {
        @Override
        public void run()
        {
            // While VCC is disabled the runnable neither scans nor reschedules itself, so scanning
            // stays stopped until start() posts it again.
            if (Csettings.isVccEnabled()) {
                // Perform a scan.
                s_WifiManager.startScan();

                // Reschedule next scan.
                s_Handler.postDelayed(s_PerformScan, s_nScanInterval);
            }
        }
    };

    /**
     * Called when the network connection state changes.
     *
     * @param bConnected {@code true} if the network is connected; otherwise, {@code false}
     */
    public static void networkStateChanged(boolean bConnected)
    {
        // Changing state
        if (bConnected) {
            // Logged at error level so that connection changes appear even at low log verbosity.
            UniPhoneLog.e(LOG_TAG, "Network connected, starting WiFi scanning");
            start();
        }
        else {
            UniPhoneLog.e(LOG_TAG, "Network disconnected, stopping WiFi scanning");
            stop();
        }
    }

    /** Maps a WiFi channel frequency to a channel. */
    private static int frequencyToChannel (int nDeviceFrequency)
    {
        // Example: 2437 MHz gives (2437-2412)/5 = 5. The result is zero-based, so channel 6 maps
        // to 5. Frequencies outside the 2.4 GHz band are clamped to 14, or become negative below
        // 2412.
        final int nChan = (nDeviceFrequency - ChandoverTrigger.CHANNEL_1_FREQUENCY) / ChandoverTrigger.CHANNEL_SPACE;
        return (nChan > MAX_CHANNEL) ? MAX_CHANNEL : nChan;
    }

    private static int getCallState()
    {
        return s_nCurrentCallState;
    }

    private static void setIsScreenOn (boolean bIsScreenOn)
    {
        s_bIsScreenOn = bIsScreenOn;
        // A new interval takes effect only when the scan already posted reschedules itself, so the
        // old delay runs out one last time.
        updateScanInterval();
    }

    public static void setCallState (@CallState int callState)
    {
        s_nCurrentCallState = callState;
        updateScanInterval();
    }

    /**
     * Updates the currently used scan interval based on the current call state and whether the screen is turned on or not.
     */
    private static void updateScanInterval()
    {
        // The screen state matters only when there is no call. A cellular call scans every 1 s and
        // a VoIP call every 500 ms, whatever the screen does.
        switch (s_nCurrentCallState) {
            case eCallStateNone:
                if (!s_bIsScreenOn)
                    s_nScanInterval = SLOW_SCAN_INTERVAL;
                else
                    s_nScanInterval = NORMAL_SCAN_INTERVAL;
                break;

            case eCallStateCell:
                s_nScanInterval = NORMAL_SCAN_INTERVAL;
                break;

            case eCallStateVoip:
                s_nScanInterval = FAST_SCAN_INTERVAL;
                break;
        }

        UniPhoneLog.d(LOG_TAG, "Updating scan interval to: " + s_nScanInterval);
    }

    /**
     * Gets a value indicating if a ChandoverTrigger has been started or not.
     *
     * @return  {@code true} if the ChandoverTrigger has been started; otherwise, {@code false}.
     */
    public static boolean isStarted()
    {
        UniPhoneLog.d(LOG_TAG, "isStarted");
        return s_bIsStarted;
    }

    /**
     * Clears the "bad" RSSI threshold report, so that a "bad" RSSI threshold can be reported again.
     */
    public static void ignoreBadRssiThreshold()
    {
        UniPhoneLog.d(LOG_TAG, "ignoreBadRssiThreshold");

        // Only the "bad" flag is cleared, so the next scan still below the threshold reports "bad"
        // again.
        s_bBadRssiThresholdWasReported = false;
    }

    /**
     * Enables or disables an RSSI handover trigger.
     *
     * @param bEnabled {@code true} if the RSSI handover trigger should be enabled; otherwise, {@code false}
     */
    public static void enableRssiHandoverTrigger(boolean bEnabled)
    {
        UniPhoneLog.d(LOG_TAG, "enableRssiHandoverTrigger: " + bEnabled);
        s_bRssiHandoverTriggerEnabled = bEnabled;
    }

    /**
     * Sets RSSI triggers values.
     *
     * @param bRssiHandoverTriggerEnabled   {@code true} if RSSI-handover trigger should be enabled; otherwise, {@code false}
     * @param bRssiThresholdTriggerEnabled  {@code true} if RSSI-threshold trigger should be enabled; otherwise, {@code false}
     * @param nRssiThresholdBad             The value below which a "bad" RSSI threshold trigger is raised
     * @param nRssiThresholdGood            The value above which a "good" RSSI threshold trigger is raised
     * @param nRssiHandoverBad              The value below which a handover trigger is raised during a VoIP call
     * @param nRssiHandoverGood             The value above which a handover trigger is raised during a cellular call
     */
    public static void setRssiTriggers(boolean bRssiHandoverTriggerEnabled, boolean bRssiThresholdTriggerEnabled, int nRssiThresholdBad, int nRssiThresholdGood, int nRssiHandoverBad, int nRssiHandoverGood)
    {
        UniPhoneLog.d(LOG_TAG, "setRssiTriggers");
        UniPhoneLog.v(LOG_TAG,
                "s_bRssiHandoverTriggerEnabled = " + bRssiHandoverTriggerEnabled + "\n" +
                "s_bRssiThresholdTriggerEnabled = " + bRssiThresholdTriggerEnabled + "\n" +
                "s_nRssiHandoverBad = " + nRssiHandoverBad + "\n" +
                "s_nRssiHandoverGood = " + nRssiHandoverGood + "\n" +
                "s_nRssiThresholdBad = " + nRssiThresholdBad + "\n" +
                "s_nRssiThresholdGood = " + nRssiThresholdGood);

        s_bRssiHandoverTriggerEnabled = bRssiHandoverTriggerEnabled;
        s_bRssiThresholdTriggerEnabled = bRssiThresholdTriggerEnabled;
        s_nRssiHandoverBad = nRssiHandoverBad;
        s_nRssiHandoverGood = nRssiHandoverGood;
        s_nRssiThresholdBad = nRssiThresholdBad;
        s_nRssiThresholdGood = nRssiThresholdGood;
        // New threshold values: forget which thresholds were reported before
        s_bGoodRssiThresholdWasReported = false;
        // Clearing both flags lets the first scan under the new thresholds report either state,
        // even if it was reported before.
        s_bBadRssiThresholdWasReported = false;
    }

    /**
     * Starts the receiving of WLAN scans.
     */
    public static void start()
    {
        Service context = UniPhoneService.getInstance();

        // Without a service instance this does nothing and s_bIsStarted stays false, so a later
        // call can retry.
        if (!s_bIsStarted && context != null) {
            UniPhoneLog.d(LOG_TAG, "start");
            s_bIsStarted = true;

            // The application context is used so the manager is not tied to the service's
            // lifetime.
            s_WifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Start handling scan results
            context.registerReceiver(s_ScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // Start the scan
            s_Handler.post(s_PerformScan);
            // When starting the thread a the user should be able to be notified about the first "good" or "bad" RSSI threshold,
            // regardless of the previous values that might have been reported.
            s_bGoodRssiThresholdWasReported = false;
            s_bBadRssiThresholdWasReported = false;

            // Listen to changes in the screen state.
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(s_ScreenOnOffReceiver, intentFilter);

            // Picks up any call or screen state set while the trigger was stopped.
            updateScanInterval();
        }
    }

    /**
     * Stops receiving WLAN scans.
     */
    public static void stop()
    {
        Service context = UniPhoneService.getInstance();

        // Unregistering a receiver that was never registered throws, so this flag is what keeps
        // calls balanced with start().
        if (s_bIsStarted && context != null) {
            s_bIsStarted = false;

            UniPhoneLog.e(LOG_TAG, "stop");

            // Stop performing WiFi scans
            s_Handler.removeCallbacks(s_PerformScan);
            // Stop handling scan results
            context.unregisterReceiver(s_ScanReceiver);
            context.unregisterReceiver(s_ScreenOnOffReceiver);
        }
    }

    //*******************************************************************
    // Scan handling methods
    //*******************************************************************

    private static void onScanResult()
    {
        // A broadcast can still arrive after stop() has unregistered the receiver.
        if (!s_bIsStarted)
            return;

        // If no other access point with the same SSID is seen, MIN_VALUE is passed through to
        // Crssi.
        int maximumRssi = Integer.MIN_VALUE;
        // Stays 0 when the connected BSSID is not in this scan.
        int nTargetChan = 0;
        // essid and strTargetBssid are used as receivers of equals(), so the scan loop needs both
        // to be non-null while connected.
        String essid = WifiStateReceiver.getSsid();
        final String strTargetBssid = WifiStateReceiver.getBssid();
        boolean bIsAttached = WifiStateReceiver.isWifiConnected();
        final int linkspeed = WifiStateReceiver.getLinkSpeed();

        List<ScanResult> SsidList = s_WifiManager.getScanResults();
        if (SsidList != null) {
            // For each returned item in our interest set
            for (ScanResult scanResult : SsidList) {

                if (FeatureManager.isDebuggable() && FeatureManager.getLogLevel() <= 2) {
                    final String strDebugMsg = "" + scanResult.toString();
                    UniPhoneLog.v(LOG_TAG, strDebugMsg);
                }

                // If it's the main network
                if (essid.equals(scanResult.SSID)) {

                    // If it's the access point we are connected to
                    if (strTargetBssid.equals(scanResult.BSSID)) {
                        // Calculation of the average RSSI value
                        s_RssiShortBuffer.addSample(scanResult.level);
                        s_RssiLongBuffer.addSample(scanResult.level);
                        nTargetChan = frequencyToChannel(scanResult.frequency);
                    }
                    else {
                        // Strongest other access point of the same network
                        if (scanResult.level > maximumRssi) {
                            maximumRssi = scanResult.level;
                        }
                    }
                }
            }
        }

        // When the connected access point is missing from a scan, no sample is added and the
        // averages from earlier scans are reported again.
        final int nTargetRssi = s_RssiShortBuffer.getAverage();
        final int nTargetRssiForTriggers = s_RssiLongBuffer.getAverage();

        final String strRssiDebugInfo = "RSSI 20 values: " + nTargetRssiForTriggers + " RSSI 5 values: " + nTargetRssi;
        UniPhoneLog.d(LOG_TAG, strRssiDebugInfo);

        final boolean bNeedToConnect = false;

        // Set all the fields
        Crssi Rssi = new Crssi(nTargetChan, nTargetRssi, maximumRssi, linkspeed, essid, bIsAttached, bNeedToConnect);

        // Preference is to push only if the RSSI has changed compared to the last report:
        if (nTargetRssi != s_nLastShortRssi) {
            // Unchanged averages are not pushed, though the Crssi object is built every time.
            ChandoverTrigger.onRssi(Rssi);
        }

        // Update to the last short RSSI avg
        s_nLastShortRssi = nTargetRssi;

        // Check for RSSI threshold events
        if (s_bRssiThresholdTriggerEnabled) {
            // The "bad" check uses the 5-sample average and the "good" check the 20-sample
            // average, so drops are reported quickly and recoveries only once they hold. During a
            // VoIP call no threshold event is raised.
            if (!s_bBadRssiThresholdWasReported && getCallState() != eCallStateVoip && nTargetRssi < s_nRssiThresholdBad) {
                // Bad threshold - We fall below the threshold from a good state
                // Report it ONLY if the bad threshold “wasn't reported” in a previous scan
                s_bBadRssiThresholdWasReported = true;
                s_bGoodRssiThresholdWasReported = false;
                ChandoverTrigger.onRssiThresholdTrigger(false);
            }
            else if (!s_bGoodRssiThresholdWasReported && getCallState() != eCallStateVoip && nTargetRssiForTriggers > s_nRssiThresholdGood) {
                // Good threshold - We cross the threshold from a bad state
                // Report it ONLY if the good threshold “wasn't reported” in a previous scan
                s_bGoodRssiThresholdWasReported = true;
                s_bBadRssiThresholdWasReported = false;
                ChandoverTrigger.onRssiThresholdTrigger(true);
            }
        }

        // Not edge-triggered. The handover callback fires on every scan that meets its condition.
        if (s_bRssiHandoverTriggerEnabled) {
            if (getCallState() == eCallStateVoip && nTargetRssi < s_nRssiHandoverBad)
                onRssiHandoverTrigger(eCallStateVoip);
            else if (getCallState() == eCallStateCell && nTargetRssiForTriggers > s_nRssiHandoverGood)
                onRssiHandoverTrigger(eCallStateCell);
        }
    }
}
