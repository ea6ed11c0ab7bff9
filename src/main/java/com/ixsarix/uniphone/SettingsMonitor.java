/*
 * Watches the default shared preferences and turns changes into engine actions. A change to the 3G
 * SIP key is applied at once to the permission helper and the connection monitor. SIP keys and the
 * VCC service level only set dirty flags, and the level also writes four RSSI thresholds. When
 * automatic reinitialize is on, a SIP change posts ReinitializeTask two seconds later on the
 * handler, with at most one pending at a time through scheduled. The task restarts the engine or,
 * when it must wait, registers CallsIdleReceiver, whose CALLS_IDLE broadcast runs the task again;
 * a run that needs no retry clears the flags and the receiver.
 */
package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import app.network.ConnectionMonitor;
import app.permission.PermissionHelper;
import app.provisioning.ProvisioningSettings;
import app.settings.SettingsStore;

public class SettingsMonitor implements SharedPreferences.OnSharedPreferenceChangeListener {


    private boolean sipChanged = false;
    private boolean vccChanged = false;
    private boolean enabled = true;
    private boolean scheduled = false;
    private final Handler handler;
    private final ConnectionMonitor pppController;
    private final ReinitializeTask reinitializeTask;
    private final Context context;
    private CallsIdleReceiver receiver = null;

    SettingsMonitor(Context context, ConnectionMonitor pppController) {
        this.pppController = pppController;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // new Handler() binds to the calling thread's Looper, so the monitor must be built on a
        // thread that has one, and delayed runs execute on that thread.
        handler = new Handler();
        // waitForCallsIdle is read once here from the VoIP login setting, so later changes to that
        // setting don't reach this task.
        reinitializeTask = new ReinitializeTask(SettingsStore.getInstance().isVoipLoginEnabled());
        this.context = context;
    }

    private void updatePppConnection(boolean value) {
        PermissionHelper.setSip3gAllowed(value);
        pppController.enablePppConnection(value);
    }

    private boolean isSipSetting(String key) {
        // Keys in the servers and NAT groups match by prefix, so any key that starts with those
        // names counts; the other seven must match exactly.
        return key.startsWith("settings_sip_servers") || key.equals("settings_sip_credentials_authentication") || key
            .equals("settings_sip_credentials_user_name") || key
            .equals("settings_sip_credentials_password") || key.startsWith("settings_sip_nat") || key
            .equals("settings_sip_advanced_audio_codec") || key
            .equals("settings_sip_advanced_transport_mode") || key
            .equals("settings_sip_advanced_transport_srtp_use") || key
            .equals("settings_sip_advanced_tls_verify_server");

    }

    private void resetChanges() {
        sipChanged = false;
        vccChanged = false;
    }

    /**
     * Failures are swallowed so teardown can call this without checks, and only the preference
     * listener is removed.
     */
    void unregister(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        } catch(Exception ex) {
            // no big deal if something fails
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        UniPhoneLog.d("SettingsMonitor", "onSharedPreferenceChanged: " + key);
        if(key.equals("settings_sip_advanced_allow_3g_sip")) {
            updatePppConnection(sharedPreferences.getBoolean("settings_sip_advanced_allow_3g_sip", false));
        } else if(isSipSetting(key)) {
            sipChanged = true;
        } else if(key.equals("settings_vcc_vcc_service_level")) {
            UniPhoneService service = UniPhoneService.getInstance();
            if(service != null) {
                vccChanged = true;
                // The stored string must parse as an integer, or parseInt throws
                // NumberFormatException. A missing value gives -1, and any level other than 1 to 3
                // writes nothing, though vccChanged is still set. Example: level 2 stores high
                // -76, low -81, enable -77 and disable -80.
                int level = Integer.parseInt(sharedPreferences.getString(key, "-1"));
                switch(level) {
                    case 1:
                        service.putPreferenceInt("rssi_high_level", -78);
                        service.putPreferenceInt("rssi_low_level", -90);
                        service.putPreferenceInt("rssi_enable_level", -80);
                        service.putPreferenceInt("rssi_disable_level", -86);
                        break;
                    case 2:
                        service.putPreferenceInt("rssi_high_level", -76);
                        service.putPreferenceInt("rssi_low_level", -81);
                        service.putPreferenceInt("rssi_enable_level", -77);
                        service.putPreferenceInt("rssi_disable_level", -80);
                        break;
                    case 3:
                        service.putPreferenceInt("rssi_high_level", -72);
                        service.putPreferenceInt("rssi_low_level", -76);
                        service.putPreferenceInt("rssi_enable_level", -73);
                        service.putPreferenceInt("rssi_disable_level", -76);
                        break;
                }
            }
        }

        // Only sipChanged posts a run, so a VCC-only change waits until a later SIP change
        // schedules the task, which then handles both flags. scheduled stays true until a run
        // completes, so further edits within the delay fold into one run.
        if(FeatureManager.isAutomaticReinitialize() && enabled) {
            if(sipChanged && !scheduled) {
                UniPhoneLog.d("SettingsMonitor", "Schedule automatic reinitialize");
                handler.postDelayed(reinitializeTask, 2000);
                scheduled = true;
            }
        }
    }

    /**
     * Runs on the handler after the delay, and directly on the receiver's thread when
     * CallsIdleReceiver fires; both paths read and clear the monitor's shared flags.
     */
    private class ReinitializeTask implements Runnable {

        private boolean waitForCallsIdle;

        ReinitializeTask(boolean waitForCallsIdle) {
            this.waitForCallsIdle = waitForCallsIdle;
        }

        @Override
        public void run() {
            UniPhoneService service = UniPhoneService.getInstance();
            if(service != null) {
                UniPhoneLog.d("SettingsMonitor", "ReinitializeSIPSettings");

                boolean nextRunNeeded = false;
                if(sipChanged) {
                    if(ProvisioningSettings.isProvisioned()) {
                        // The engine restarts right away only when the monitor is disabled or the
                        // network is not registered; otherwise the run is marked for retry and the
                        // flags stay set.
                        if(!enabled || !UniPhoneService.isNetworkRegistered()) {
                            UniPhoneLog.d("SettingsMonitor", "Sip settings changed - reinitializing SIP stack");
                            service.restartEngine(true);
                            if(waitForCallsIdle) {
                                service.activateAccount();
                            }
                        } else {
                            nextRunNeeded = true;
                        }
                    } else {
                        service.deactivateAccount();
                        service.restartEngine(true);
                    }
                }

                if(vccChanged) {
                    UniPhoneLog.d("SettingsMonitor", "VCC settings changed - reinitializing");
                    // The VCC restart passes false where the SIP path passes true, so a run with
                    // both flags set can restart the engine twice.
                    service.restartEngine(false);
                }

                if(enabled) {
                    if(nextRunNeeded) {
                        // retry once all calls are idle
                        UniPhoneLog.d("SettingsMonitor", "Reinititialization failed, rescheduling");
                        // A postponed run registers a receiver only when none is registered yet.
                        // That receiver is the one unregistered on success.
                        if(receiver == null) {
                            receiver = new CallsIdleReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.ixsarix.uniphone.CALLS_IDLE");
                            context.registerReceiver(receiver, filter);
                        }
                    } else {
                        UniPhoneLog.d("SettingsMonitor", "Reinititialization done");
                        // The flags and scheduled are cleared only here, so a retrying run leaves
                        // scheduled true and new SIP edits post no delayed run until a
                        // CALLS_IDLE-triggered run succeeds.
                        resetChanges();
                        scheduled = false;
                        if(receiver != null) {
                            context.unregisterReceiver(receiver);
                            receiver = null;
                        }
                    }

                }
            }
        }
    }

    private class CallsIdleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                UniPhoneLog.v("SettingsMonitor", "Received intent: " + intent.getAction());
                if(intent.getAction().equals("com.ixsarix.uniphone.CALLS_IDLE")) {
                    // Runs a fresh task synchronously with waitForCallsIdle false, sharing the
                    // outer flags; that run may retry again, which keeps this receiver registered.
                    new ReinitializeTask(false).run();
                }
            }
        }
    }
}
