package com.ixsarix.uniphone;

import android.content.Context;

import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.telephony.SimOperatorUtils;
import telephony.PhoneManagerProvider;
import app.provisioning.ProvisioningSettings;

/**
 * Helper class to encapsulate authorization logic for starting 
 * the UniPhone service and intercepting outgoing calls.
 */
public abstract class ServiceStartHelper {

    /**
     * Determines whether the UniPhone service should be started.
     * 
     * Conditions:
     * - App must be provisioned
     * - Required permissions must be granted
     * - Service must be enabled
     * - A valid SIM card must be detected
     * - Application must be up to date
     *
     * @param context Application context
     * @return true if all service start conditions are met
     */
    public static boolean shouldStartService(Context context) {
        // Each check that fails sets its own reason. Only the first failing check is logged.
        String disabledReason;

        // Ensure app is provisioned before service can operate
        if (!ProvisioningSettings.isProvisioned()) {
            disabledReason = "Don't start service it's not Provisioned";
        }
        // Ensure required permissions are granted
        else if (!PermissionHelper.arePermissionsGranted(context, 1001)) {
            disabledReason = "Don't start service we don't have required Permissions";
        } else {
            SimController settings = SettingsStore.getInstance();

            // Ensure the service is enabled
            if (!settings.isVoipLoginEnabled()) {
                disabledReason = "Don't start service it's been disabled";
            }
            // Check for SIM card validity or mismatch
            else if (hasValidSim(context)) {
                disabledReason = "Don't start service no valid SIM card detected";
            }
            // Application must be up to date
            else if (settings.needsUpgrade()) {
                disabledReason = "Don't start service napplication is not up to date";
            } else {
                return true;
            }
        }

        UniPhoneLog.d("UniphoneServiceHelper", disabledReason);
        return false;
    }

    /**
     * Checks if the SIM card in the device is valid or compatible with service requirements.
     *
     * @param context Application context
     * @return true if SIM card is locked or validity check fails
     */
    private static boolean hasValidSim(Context context) {
        // Refreshes the stored SIM state before the lock flag is read from it.
        try {
            SimOperatorUtils.updateSimState(
                    context,
                    SettingsStore.getInstance(),
                    PhoneManagerProvider.create(context)
            );
            return SettingsStore.getInstance().isSimLockEnabled();
        } catch (Exception ignored) {
            // If exception occurs, assume SIM is invalid
            return true;
        }
    }

    /**
     * Determines whether an outgoing call should be intercepted based on current service state.
     * This is a package-private method used internally by call interception logic.
     *
     * Conditions:
     * - Service must be able to start
     * - Intercepting outgoing calls must be allowed
     * - Multi-call is disallowed if there is an active ongoing call
     *
     * @param context Application context
     * @return true if call should be intercepted
     */
    static boolean shouldInterceptCall(Context context) {
        // Interception also requires every condition for starting the service.
        if (!shouldStartService(context)) {
            return false;
        }

        String disabledReason;

        // Check if intercepting outgoing calls is allowed
        if (!SettingsStore.getInstance().areOutgoingCallsAllowed()) {
            disabledReason = "Don't intercept outgoingcalls are not allowed";
        }
        // Disallow new calls if one is active and feature profile prohibits multiple calls
        else if (UniPhoneService.isNetworkRegistered() &&
                !FeatureManager.isMultipleVoipCallsAllowed()) {
            disabledReason = "Don't intercept we have ongoing call and don't support multi-call";
        } else {
            return true;
        }

        UniPhoneLog.d("UniphoneServiceHelper", disabledReason);
        return false;
    }
}
