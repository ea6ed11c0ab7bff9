package com.ixsarix.uniphone.sms;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.Csms;

import java.util.concurrent.TimeUnit;

/**
 * Runs one minute after a multipart SMS arrived with parts missing, and hands whatever parts exist
 * over as a conversation.
 */
public class ProcessIncompleteSmsWorker extends Worker {
    private final long startTime;

    public ProcessIncompleteSmsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Captured at construction so the seven-day window in doWork is measured from when the
        // worker was created.
        startTime = System.currentTimeMillis();
    }

    /**
     * A message was received with incomplete concatenation, schedule a job to process it
     * after one minute.
     *
     * @param context The context.
     * @param item    The Csms Item object containing information about this sms item.
     *                <p>
     *                The work is unique per concatenated message id and kept if already queued,
     *                so calling this for the same message twice queues it only once.
     */
    static void schedule(Context context, Csms item) {
        // The concatenated message id doubles as tag and unique work name, so each multipart
        // message gets at most one pending job.
        String tag = String.valueOf(item.getConcatenatedMessageId()); // Remember the tag must be unique!
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ProcessIncompleteSmsWorker.class)
                .addTag(tag)
                .setInitialDelay(1, TimeUnit.MINUTES)
                .build();
        // KEEP leaves an already queued job in place; a later part arriving within the minute does
        // not push the deadline back.
        WorkManager.getInstance(context)
                .beginUniqueWork(tag, ExistingWorkPolicy.KEEP, workRequest)
                .enqueue();
        UniPhoneLog.i("ProcessIncompleteSmsWorker", tag + " Queued");
    }

    @Override
    public ListenableWorker.Result doWork() {
        UniPhoneLog.i("ProcessIncompleteSmsWorker", "doWork()");
        // Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an int
        // before widening to long.
        long time = startTime - 1000 * 60 * 60 * 24 * 7;
        // Incomplete parts received between seven days before startTime and startTime are
        // processed, with the given text marking missing parts.
        Conversation conversation = SmsDatabase.processIncompleteConcatenated(startTime, time, getApplicationContext().getString(StringResourceIds.sms_incomplete_text_part));
        UniPhoneService service = UniPhoneService.getInstance();
        // The service or its handler may not exist when the job runs; the database step has
        // already happened, so success is returned either way.
        if (service != null) {
            SmsEventHandler smsHandler = service.getSmsHandler();
            if (smsHandler != null) {
                smsHandler.processPendingIncoming(conversation);
            }
        }
        return ListenableWorker.Result.success();
    }
}
