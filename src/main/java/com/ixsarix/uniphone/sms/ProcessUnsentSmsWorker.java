package com.ixsarix.uniphone.sms;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

import java.util.concurrent.TimeUnit;

/**
 * Runs two minutes after an SMS was sent, processing it by id if it is still unsent.
 */
public class ProcessUnsentSmsWorker extends Worker {

    public ProcessUnsentSmsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Create a job that processes the unsent sms with the given id after two minutes.
     *
     * @param context The context.
     * @param smsId   The id of the unsent sms, also used as the tag of the work.
     */
    public static void schedule(Context context, long smsId) {
        // The sms id is both tag and unique work name, so scheduling the same id again while
        // queued adds nothing.
        String tag = String.valueOf(smsId);  //Remember the tag must be unique!!
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ProcessUnsentSmsWorker.class)
                .addTag(tag)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context)
                .beginUniqueWork(tag, ExistingWorkPolicy.KEEP, workRequest)
                .enqueue();
        UniPhoneLog.i("ProcessUnsentSmsWorker", tag + " Queued");
    }

    @Override
    public ListenableWorker.Result doWork() {
        UniPhoneLog.i("ProcessUnsentSmsWorker", "doWork()");
        // WorkManager adds its own class-name tag next to the one set in schedule, and set order
        // is not fixed, so index 1 is tried first and index 0 as a fallback.
        String tag0 = (String) getTags().toArray()[1];
        long smsId;
        try {
            smsId = Long.parseLong(tag0);
        } catch (NumberFormatException e){
            // The smsId may be in the other tag; if that fails too the tag is malformed, abort.
            try {
                smsId = Long.parseLong((String) getTags().toArray()[0]);
            } catch (NumberFormatException e2) {
                // Neither tag parses as a number, so there is no id to process.
                return ListenableWorker.Result.failure();
            }
        }

        Conversation conversation = SmsDatabase.processUnsentSms(smsId);

        // The database update has already run; notifying the handler is skipped if the service or
        // handler is absent.
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            SmsEventHandler smsHandler = service.getSmsHandler();
            if (smsHandler != null) {
                smsHandler.processPendingResults(conversation);
            }
        }

        return ListenableWorker.Result.success();
    }
}
