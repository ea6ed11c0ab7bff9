/*
 * Keeps the screen and CPU awake during calls and blanks the screen near the ear, by holding three
 * PowerManager wake locks and a ScreenBlanker. onCallStateChanged maps each call-state value to a
 * lock and blanker action, and setHeadsetConnected re-runs that mapping when a headset is plugged
 * or unplugged. The full and partial locks are kept mutually exclusive: acquiring one releases the
 * other, and the full lock is mirrored by window flags. The push lock is independent and released
 * by a 10 second handler timer. The constructor registers a headset receiver that only release
 * unregisters.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;

import app.headset.HeadsetPlugReceiver;
import app.headset.HeadsetStateListener;

/**
 * This is main control logic class for UniPhone screen/wake lock handling.
 * 
 * In UniPhone we are working with three wake locks:
 *      + Full         - keeps the screen on.
 *      + Partial      - keeps the CPU running while the screen may be off.
 *      + Push         - partial wake lock held for a short time after a PUSH.
 * 
 * 
 * NOTES: only one of the full and partial wake locks is held at a time.
 * 
 */
public class ScreenController implements HeadsetStateListener {
    /**
     * Window that gets FLAG_TURN_SCREEN_ON and FLAG_KEEP_SCREEN_ON while the full lock is held;
     * while null, only the lock itself changes.
     */
    private Window window = null;
    private ScreenBlanker blanker = null;
    private PowerManager.WakeLock fullWakeLock = null;
    private PowerManager.WakeLock partialWakeLock = null;
    private PowerManager.WakeLock pushWakeLock = null;

    private final Handler handler = new Handler();
    /**
     * Starts at 1, the value for which setHeadsetConnected skips re-evaluation and
     * onCallStateChanged releases both call locks.
     */
    private int callState = 1;
    private boolean headsetConnected = false;
    /**
     * Context the receiver was registered on, kept so release unregisters it from the same
     * context.
     */
    private Context receiverContext = null;
    private HeadsetPlugReceiver headsetPlugReceiver = null;

    public ScreenController(Context context) throws InstantiationException {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // This should never happen
        if (powerManager == null) {
            throw new InstantiationException();
        }
        // A failure here is logged and swallowed, so fields created before it stay set and later
        // ones stay null; the wake-lock helpers null-check each lock for this reason.
        try {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE
            // resets the user-activity timer on release so the screen does not go dark
            // immediately.
            fullWakeLock = powerManager.newWakeLock(
                            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                            "Screen controller:ScreenControllerFullWakelock");
            partialWakeLock = powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK,
                            "Screen controller:ScreenControllerPartialWakelock");
            pushWakeLock = powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK,
                            "Screen controller:PushWakeLock");
            // NativeScreenBlanker turns the display off with a proximity wake lock;
            // ProximityScreenBlanker instead listens to the sensor and toggles a blank view.
            blanker = FeatureManager.isNativeScreenBlanker()
                    ? new NativeScreenBlanker(context)
                    : new ProximityScreenBlanker(context);
        } catch (Exception e) {
            UniPhoneLog.e(TAG, "Exception captured during create wake lock exception = " + e.getMessage());
            e.printStackTrace();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // The receiver gets this controller as its HeadsetStateListener, so plug events reach
        // setHeadsetConnected.
        headsetPlugReceiver = new HeadsetPlugReceiver(this);
        // The receiver is registered here and unregistered in release.
        context.registerReceiver(headsetPlugReceiver, filter);
        receiverContext = context;
    }

    /**
     * Release any locked wake locks.
     */
    private void releaseWakeLocks() {
        // Releases whichever of the full or partial lock is held; the push lock is left alone.
        if (fullWakeLock != null && fullWakeLock.isHeld()) {
            fullWakeLock.release();
            if (window != null) {
                final int attrFlags = LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.clearFlags(attrFlags);
            }
            UniPhoneLog.d(TAG, "Full wake lock released");
        }

        if (partialWakeLock != null && partialWakeLock.isHeld()) {
            partialWakeLock.release();
            UniPhoneLog.d(TAG, "Partial wake lock released");
        }
    }

    @SuppressLint({"Wakelock", "WakelockTimeout"})
    private void acquireFullWakeLock() {
        // Wake locks are reference counted by default, so the isHeld guards keep the count at one
        // and a single release frees each lock.
        if (fullWakeLock != null && !fullWakeLock.isHeld()) {
            UniPhoneLog.d(TAG, "acquire full wake lock");
            fullWakeLock.acquire();

            if (window == null) {
                UniPhoneLog.e(TAG, "Window is NULL!!!!");
            }
            if (window != null) {
                final int attrFlags = LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.addFlags(attrFlags);
            }
        }

        // Released only after the full lock is taken, so the CPU stays awake with no gap between
        // the two locks.
        if (partialWakeLock != null && partialWakeLock.isHeld()) {
            partialWakeLock.release();
            UniPhoneLog.d(TAG, "Partial wake lock released");
        }
    }

    @SuppressLint({"Wakelock", "WakelockTimeout"})
    private void acquirePartialWakeLock() {
        if (partialWakeLock != null && !partialWakeLock.isHeld()) {
            partialWakeLock.acquire();
            UniPhoneLog.d(TAG, "acquire partial wake lock");
        }

        // Same handover in reverse: the partial lock is already held before the full lock and its
        // screen flags are dropped.
        if (fullWakeLock != null && fullWakeLock.isHeld()) {
            fullWakeLock.release();
            if (window != null) {
                final int attrFlags = LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.clearFlags(attrFlags);
            }
            UniPhoneLog.d(TAG, "Full wake lock released");
        }
    }

    @Override
    public void setHeadsetConnected(boolean connected) {
        headsetConnected = connected;
        // Re-applies the current state with the new headset flag. Example: in state 3 without a
        // headset the full lock is held and blanking is on; plugging in calls
        // onCallStateChanged(3), which takes the partial lock, releases the full one and unblanks.
        if(callState != 1) {
            onCallStateChanged(callState);
        }
    }

    /**
     * Handle the call state change event.
     */
    public void onCallStateChanged(int state) {
        UniPhoneLog.d(TAG, "ScreenController handle call state change");
        callState = state;
        switch (callState) {
            // With a headset, state 3 needs only the CPU awake; without one it falls through and
            // is handled like state 2.
            case 3:
                if (headsetConnected) {
                    acquirePartialWakeLock();
                    //For headset we don't handle proximity sensor so just ignore it and turn sensor off
                    blanker.unblankScreen();
                    break;
                }
                // Intentional fall through.

            case 2:
                // Full lock in either case; the blanker is started only when no headset is
                // connected.
                acquireFullWakeLock();
                if (headsetConnected) {
                    // For headset we don't handle proximity sensor so just ignore it
                    break;
                }
                blanker.blankScreen();
                break;

            // Keeps the screen on without touching the blanker.
            case 5:
                acquireFullWakeLock();
                break;

            // Stops blanking but leaves whichever wake lock is held.
            case 4:
            case 7:
                blanker.unblankScreen();
                break;

            // Stops blanking and drops both call locks.
            case 0:
            case 1:
                blanker.unblankScreen();
                releaseWakeLocks();
                break;

            // Any other value is still stored in callState and is re-applied on the next headset
            // change.
            default:
                break;
        }
    }

    /**
     * Used to set window update
     */
    public void setWindow(Window window) {
        UniPhoneLog.d("ScreenController", "Updating Window");
        UniPhoneLog.d("ScreenController", window == null ? "Window is NULL" : "Window is set to" + window);
        this.window = window;
    }

    /**
     * Runs on the looper of the thread that built this controller, since the Handler was created
     * without an explicit looper.
     */
    private final Runnable pushReleaseTask = new Runnable() {
        @Override
        public void run() {
            UniPhoneLog.d("Screen controller", "Trying to release wake lock for PUSH!");

            if (pushWakeLock != null && pushWakeLock.isHeld()) {
                UniPhoneLog.d("Screen controller", "Push wakelock released");
                pushWakeLock.release();
            }
        }
    };

    /**
     * Used to call grab partial wake lock for push registration
     */
    @SuppressLint({"Wakelock", "WakelockTimeout"})
    public void holdPushWakeLock() {
        UniPhoneLog.d("Screen controller", "Trying to grab partial wake lock for PUSH!");

        // A first call acquires the lock; a call while it is held cancels the pending release.
        // Either way a fresh release is posted, so calls at 0 s and 4 s keep the lock until 14 s.
        if (pushWakeLock != null && !pushWakeLock.isHeld()) {
            pushWakeLock.acquire();
            UniPhoneLog.d("Screen controller", "Push wakelock taken");
        }
        else {
            UniPhoneLog.d("Screen controller", "Extending Push wakelock time");
            handler.removeCallbacks(pushReleaseTask);
        }
        // Always hold wake lock for 10 seconds to give time to accept an incoming PUSH message
        handler.postDelayed(pushReleaseTask, 10000);
    }

    /**
     * Releases resources that are no longer needed.
     */
    public void release() {
        // Locks are released and window flags cleared before window is nulled, since clearing
        // needs the window.
        releaseWakeLocks();
        blanker.unblankScreen();
        blanker.dispose();
        window = null;
        // Nulling the receiver and its context makes a second release skip unregistering.
        if (headsetPlugReceiver != null) {
            receiverContext.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
            receiverContext = null;
        }
    }



    final static private String TAG = "Screen controller";
}
