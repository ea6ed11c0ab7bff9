package app.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Native implementation of {@link ScreenBlanker} using PowerManager.
 * <p />
 * The screen is blanked by holding a PROXIMITY_SCREEN_OFF_WAKE_LOCK wake lock
 * with no timeout.
 */
class NativeScreenBlanker implements ScreenBlanker {
    // Wake lock to blank the screen
    private final PowerManager.WakeLock wakeLock;

    /**
     * Throws rather than leaving the wake lock unset, since every other method dereferences it
     * without a null check.
     */
    NativeScreenBlanker(Context context) throws InstantiationException {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Something is very, very wrong here.
        if (powerManager == null) throw new InstantiationException();

        this.wakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                "NativeScreenBlanker:NativeScreenBlankerWakelock");
    }

    /**
     * Guarded by isHeld because the lock is reference counted by default, so a second acquire
     * would need a second release.
     */
    @SuppressLint("WakelockTimeout")
    @Override
    public void blankScreen() {
        // To blank the screen we grab the wake lock with no timeout
        if (!this.wakeLock.isHeld()) {
            //noinspection Wakelock
            this.wakeLock.acquire();
            UniPhoneLog.d("NativeScreenBlanker", "acquire proximity screen off wake lock");
        }
    }

    @Override
    public void unblankScreen() {
        // To unblank the screen after it was blanked we release the blanking wake lock
        if (this.wakeLock.isHeld()) {
            // Releasing also lets the proximity lock turn the screen back on; calling this when
            // not held is a no-op.
            this.wakeLock.release();
            UniPhoneLog.d("NativeScreenBlanker", "release proximity screen off wake lock");
        }
    }

    @Override
    public void dispose() {
        // Disposing only drops the lock; the blanker stays usable and a later blankScreen would
        // hold it again.
        unblankScreen();
    }
}
