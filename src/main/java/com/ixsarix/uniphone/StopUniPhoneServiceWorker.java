package com.ixsarix.uniphone;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Asks the UniPhone Service to stop by delivering command 1 to it.
 */
public class StopUniPhoneServiceWorker extends Worker {
    public StopUniPhoneServiceWorker(@NonNull Context context,
                                     @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context appContext = getApplicationContext();
        Result result;

        // Try to stop the UniPhone Service
        try {
            // Set up the command to stop UniPhone Service
            Intent serviceIntent = new Intent(appContext, UniPhoneService.class);
            serviceIntent.putExtra("Command", 1);

            // Available from 8.0, the UniPhone Service is running as a foreground
            // service. In that case use startForegroundService otherwise startService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Delivering the stop command through startForegroundService may create the
                // service first if it is not already running.
                appContext.startForegroundService(serviceIntent);
            } else {
                appContext.startService(serviceIntent);
            }

            // Succeeded
            result = Result.success();
        } catch (Exception e) {
            // Any exception ends the work as failure, which WorkManager does not retry.
            UniPhoneLog.e(this.getClass().getSimpleName(), "Failed to Stop UniPhoneService!");

            // Failed
            result = Result.failure();
        }

        return result;
    }
}
