/*
 * Drives the vibrator in a repeating pattern on a background thread and also offers a single
 * pulse. startVibrating starts the loop thread, and stopVibrating interrupts it and clears the
 * field. The loop keeps running only while the current thread is the one stored in
 * vibrationThread.
 */
package app.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

import com.ixsarix.uniphone.UniPhoneLog;

class VibrationController {
    private final Vibrator vibrator;
    private Thread vibrationThread;
    private final Runnable vibrationLoop = new Runnable() {
        @Override
        public void run() {
            try {
                if (vibrator != null) {
                    // Each pass buzzes 600 ms and then sleeps 1200 ms, which gives 600 ms on and
                    // 600 ms off; a replaced or cleared field ends the loop.
                    while (Thread.currentThread() == vibrationThread) {
                        vibrator.vibrate(600);
                        Thread.sleep(1200);
                    }
                }
            } catch (InterruptedException e) {
                UniPhoneLog.d("VibrationController", "Vibrator thread interrupt");
            } finally {
                //stop the vibrator if it exists
                if (vibrator != null) {
                    // Runs on every exit, so an interrupt during a pulse cuts it short.
                    vibrator.cancel();
                }
            }
            UniPhoneLog.d("VibrationController", "Vibrator thread exiting");
        }
    };

    VibrationController(Context context) {
        //get access to the vibrator service
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.VIBRATE") == 0) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        else {
            vibrator = null;
        }
        vibrationThread = null;
    }

    public boolean isRunning() {
        // Reflects only start and stop calls: it stays true after start even when vibrator is null
        // and the loop has already ended.
        return vibrationThread != null;
    }

    public void startVibrating() {
        if (vibrationThread == null) {
            //run on separate thread
            vibrationThread = new Thread(vibrationLoop);
            vibrationThread.start();
        }
    }

    public void stopVibrating() {
        if (vibrationThread != null) {
            //stop vibration
            vibrationThread.interrupt();
            vibrationThread = null;
        }
    }

    @SuppressLint({"MissingPermission"})
    public void vibrateOnce() {
        if (vibrator != null) {
            vibrator.vibrate(600);
        }
    }
}
