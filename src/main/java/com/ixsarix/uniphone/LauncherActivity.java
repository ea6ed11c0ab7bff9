package com.ixsarix.uniphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import app.notify.NotificationController;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import app.provisioning.ProvisioningSettings;

/**
 * Abstract base activity that handles startup logic for launching different parts of the application.
 * It manages permissions, feature configuration, and distinguishes between onboarding wizard,
 * foreground app, and background service routes.
 */
public abstract class LauncherActivity extends Activity {

    // Set once the provisioning wizard has been launched.
    private static boolean wizardStarted = false;

    // Applies the default 3G SIP setting from resources.
    private void applySipSettings() {
        boolean allow3gCall = getResources().getBoolean(BoolResourceIds.settings_sip_advanced_allow_3g_sip_default);
        PermissionHelper.setSip3gAllowed(allow3gCall);
    }

    // Lifecycle method called when the activity becomes visible. Determines launch mode.
    @Override
    protected void onStart() {
        UniPhoneLog.d(getClass().getSimpleName(),"onStart");
        // Defaults to the wizard when the app is not provisioned.
        int launchMode = LAUNCH_WIZARD;
        Intent startIntent = getIntent();
        // An auto start either starts the service in the background or aborts with -1. It never
        // opens the wizard or the UI.
        boolean autoStart = startIntent.getBooleanExtra("autostart", false);

        // If auto-start flag is active, attempt to auto-launch in background.
        if (autoStart) {
            UniPhoneLog.d(getClass().getSimpleName(),"Checking Auto start conditions!");
            if (ProvisioningSettings.isProvisioned()) {
                if (!SettingsStore.getInstance().isVoipLoginEnabled()){
                    UniPhoneLog.d(getClass().getSimpleName(),"Auto start Disabled!");
                    launchMode = -1;
                }
                else if (PermissionHelper.arePermissionsGranted(this, 1001)) {
                    launchMode = LAUNCH_IN_BACK_GROUND;
                    UniPhoneLog.d(getClass().getSimpleName(),"Permissions granted start in background");
                }
                else {
                    UniPhoneLog.d(getClass().getSimpleName(),"Auto start not permitted!");
                    launchMode = -1;
                }
            }
            else {
                UniPhoneLog.d(getClass().getSimpleName(),"Auto start Disabled!");
                launchMode = -1;
            }
        } else {
            // Once provisioned, open the app or start the service in the background.
            if (ProvisioningSettings.isProvisioned()) {
                boolean shouldShow = SettingsStore.getInstance().shouldShowNotification(this);
                // Right after the wizard, if a notification is due and the app should not open,
                // the background service is started when permission 1001 is held.
                if (wizardStarted && shouldShow && !PermissionHelper.shouldOpenApp()) {
                    if (PermissionHelper.arePermissionsGranted(this, 1001)) {
                        wizardStarted = false;
                        // wizardStarted is reset only on this path.
                        launchMode = LAUNCH_IN_BACK_GROUND;
                    } else {
                        launchMode = LAUNCH_IN_FOREGROUND;
                    }
                } else {
                    launchMode = LAUNCH_IN_FOREGROUND;
                }
            }
        }

        // Launch the corresponding activity based on mode.
        launchTarget(launchMode);
        super.onStart();
    }


    // Launches the appropriate activity or service based on calculated launch mode.
    private void launchTarget(int launchMode) {

        switch (launchMode) {
            // Before opening the wizard, this applies the 3G SIP default and the intercept
            // setting, runs prepareLaunch and clears the badge.
            case LAUNCH_WIZARD:
                {
                    applySipSettings();
                    final boolean interceptEnabled = !PermissionHelper.isDeviceFlag();
                    Csettings.setInterceptEnabled(this, interceptEnabled);
                    prepareLaunch();
                    NotificationController.clearBadge(this);

                    UniPhoneLog.d(getClass().getSimpleName(),"Launching Wizard!");
                    Intent wizardIntent = new Intent(this, ProvisioningActivity.class);
                    wizardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    wizardIntent.putExtra("StartPage", 0);
                    startActivity(wizardIntent);
                    wizardStarted = true;
                    break;
                }
            case LAUNCH_IN_FOREGROUND: {

                UniPhoneLog.d(getClass().getSimpleName(), "Launching Application!");
                final boolean isTablet = getResources().getBoolean(BoolResourceIds.IsTablet);
                final Class activity = isTablet ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class;
                Intent appIntent = new Intent(this, activity);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appIntent);
                break;
            }
            case LAUNCH_IN_BACK_GROUND:
                UniPhoneLog.d(getClass().getSimpleName(), "Launching Background service!");
                // API 26 and later require startForegroundService for a background start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, UniPhoneService.class));
                } else {
                    startService(new Intent(this, UniPhoneService.class));
                }
                break;
            default:
                UniPhoneLog.d(getClass().getSimpleName(),"Launch Aborted!");
                break;
        }
        // Every path ends here, including an aborted launch, so the launcher never stays on
        // screen.
        finish();
    }

    protected abstract void prepareLaunch();

    private static final int LAUNCH_WIZARD = 0;
    private static final int LAUNCH_IN_FOREGROUND = 1;
    private static final int LAUNCH_IN_BACK_GROUND = 2;

}
