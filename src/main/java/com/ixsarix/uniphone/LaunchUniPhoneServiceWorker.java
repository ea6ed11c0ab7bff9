/*
 * Schedules and runs a WorkManager job that starts UniPhoneService with command 0 once the
 * required network is available. enqueueLaunch queues an immediate launch as unique work and drops
 * any delayed reregister, enqueueReregister queues a delayed one that replaces an earlier
 * reregister, and cancelPendingLaunches removes both by tag. When the job runs, startWork checks
 * ServiceStartHelper.shouldStartService, starts the service, then hands the work's completer to
 * the running service instance so the service decides when the work ends. If the service cannot be
 * started or reached, the work completes with retry instead.
 */
package com.ixsarix.uniphone;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.ixsarix.uniphone.jni.Csettings;

import java.util.concurrent.TimeUnit;

import app.permission.PermissionHelper;

/**
 * A ListenableWorker rather than a plain Worker, so the result can be set later by the service
 * instead of on return from startWork.
 */
public class LaunchUniPhoneServiceWorker extends ListenableWorker {
    public LaunchUniPhoneServiceWorker(@NonNull Context context,
                                       @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancel any pending launches.
     */
    static void cancelPendingLaunches(Context context) {
        UniPhoneLog.d("launchUniphoneService", "cancelPendingLaunches");

        // Get the work manager instance and cancel pending launches
        WorkManager workManager = WorkManager.getInstance(context);
        // Tags match those added in enqueueLaunch and enqueueReregister, so both the immediate
        // launch and any delayed reregister are dropped.
        workManager.cancelAllWorkByTag("launchUniphoneServiceWorker");
        workManager.cancelAllWorkByTag("reregisterWorker");
    }

    /**
     * Queue launch of the UniPhone Service once the required network is available.
     */
    public static void enqueueLaunch(Context context) {
        // Require a connected network when PPP is enabled, otherwise an unmetered one.
        Constraints constraints;
        // The constraint is fixed when the request is built, so a later change to the PPP setting
        // does not affect requests already queued.
        if (Csettings.isPppEnabled()) {
            constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        } else {
            constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build();
        }

        // Build the WorkRequest
        OneTimeWorkRequest launchUniPhoneServiceWorkRequest = new OneTimeWorkRequest.Builder(LaunchUniPhoneServiceWorker.class)
                .setConstraints(constraints)
                .addTag("launchUniphoneServiceWorker")
                .build();

        // Get the work manager instance and queue the work request
        WorkManager workManager = WorkManager.getInstance(context);
        // A fresh launch supersedes a pending delayed reregister, so only the launch runs.
        workManager.cancelAllWorkByTag("reregisterWorker");
        // KEEP drops this new request while a launch with the same unique name is still pending or
        // running, so repeated calls do not stack launches.
        workManager
                .beginUniqueWork("launchUniphoneServiceWorker", ExistingWorkPolicy.KEEP, launchUniPhoneServiceWorkRequest)
                .enqueue();

        UniPhoneLog.d("launchUniphoneService", "launchService Queued");
    }

    /**
     * Queue the launch of the UniPhone Service to reregister the account.
     *
     * @param context : App context
     * @param delay   : Delay to launch in ms.
     */
    public static void enqueueReregister(Context context, int delay) {
        // Require a connected network when PPP is enabled, otherwise an unmetered one.
        Constraints constraints;
        // Same network choice as enqueueLaunch.
        if (Csettings.isPppEnabled()) {
            constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        } else {
            constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build();
        }

        // Build the WorkRequest
        OneTimeWorkRequest launchUniPhoneServiceWorkRequest = new OneTimeWorkRequest.Builder(LaunchUniPhoneServiceWorker.class)
                .setConstraints(constraints)
                .addTag("reregisterWorker")
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();

        // Get the work manager instance and queue the work request
        WorkManager workManager = WorkManager.getInstance(context);
        // REPLACE cancels an earlier pending reregister and restarts the delay; e.g. two calls 10
        // s apart with delay 60000 leave one run, about 70 s after the first call. A pending
        // launch is not cancelled here.
        workManager
                .beginUniqueWork("reregisterWorker", ExistingWorkPolicy.REPLACE, launchUniPhoneServiceWorkRequest)
                .enqueue();

        UniPhoneLog.d("launchUniphoneService", "reregister worker Queued with delay: " + delay + "ms");
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        UniPhoneLog.i(this.getClass().getSimpleName(), "Start Launch Uniphone Service Work!");
        final Context appContext = getApplicationContext();

        // getFuture runs attachCompleter at once; the returned future resolves only when the
        // completer is set, either below or by the service.
        return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            @Nullable
            @Override
            public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {
                try {
                    // Make sure PermissionHelper is set up.
                    PermissionHelper.initialize(getApplicationContext());

                    Result result;
                    // When the service should not start, the work ends with success rather than
                    // retry, so WorkManager does not reschedule it.
                    if (ServiceStartHelper.shouldStartService(appContext)) {
                        // Both the launch and the reregister requests use this class; the tag only
                        // tells them apart for logging.
                        if (getTags().contains("reregisterWorker")) {
                            UniPhoneLog.w("launchUniphoneService", "Reregisters again automatically, Push hasn't arrived in time or last register failed and we are offline");
                        }

                        // Set up the command to start UniPhone Service
                        Intent serviceIntent = new Intent(appContext, UniPhoneService.class);
                        // Command 0 asks the service to start; StopUniPhoneServiceWorker sends 1
                        // to stop it.
                        serviceIntent.putExtra("Command", 0);

                        // From Android 8.0 a service started from the background must be started
                        // with startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Start the UniPhone Service and wait for completion
                            if (appContext.startForegroundService(serviceIntent) == null) {
                                UniPhoneLog.e("launchUniphoneService", "Failed to Launch UniPhoneService!");
                                // Failed. Retry.
                                result = Result.retry();
                            } else {
                                UniPhoneService inst = UniPhoneService.getInstance();
                                if (inst != null) {
                                    // The completer is left unset here; the service must set it,
                                    // or the work stays running until WorkManager stops it.
                                    inst.completeRegistrationWork(completer);
                                    // The service completes the work from here.
                                    return null;
                                } else {
                                    UniPhoneLog.e("launchUniphoneService", "Failed to get service instance");
                                    // The start call succeeded but no instance is reachable yet,
                                    // so the work is retried rather than left pending.
                                    result = Result.retry();
                                }
                            }
                        } else {
                            // Start the UniPhone Service and wait for completion
                            if (appContext.startService(serviceIntent) == null) {
                                UniPhoneLog.e("launchUniphoneService", "Failed to Launch UniPhoneService!");
                                // Failed. Retry.
                                result = Result.retry();
                            } else {
                                UniPhoneService inst = UniPhoneService.getInstance();
                                if (inst != null) {
                                    inst.completeRegistrationWork(completer);
                                    // The service completes the work from here.
                                    return null;
                                } else {
                                    UniPhoneLog.e("launchUniphoneService", "Failed to get service instance");
                                    result = Result.retry();
                                }
                            }
                        }
                    } else {
                        UniPhoneLog.i("launchUniphoneService", "Cancel Launch Uniphone worker due to Application not being provisioned or login enabled!");
                        result = Result.success();
                    }

                    completer.set(result);
                } catch (Exception e) {
                    UniPhoneLog.e("launchUniphoneService", "Exception during launch of UniPhoneService!");
                    completer.setException(e);
                }

                // The return value only labels the future for debugging; null is allowed.
                return null;
            }
        });
    }
}
