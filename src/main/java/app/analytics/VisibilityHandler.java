/*
 * Tracks whether the app's screens are visible and moves the app to the foreground or background.
 * A static bitmask, updated by setVisibilityState, records which visibility bits are set and also
 * times how long the app has been continuously in the foreground. bringToForeground picks, from
 * whether an activity and a phone view are set, between launching the main activity, selecting a
 * start tab, or relaunching it; it can also queue a request to go back. sendPendingToBackground
 * consumes that request once, moving the task back only if an activity is set.
 */
package app.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;

import app.settings.SettingsStore;
import app.settings.SimController;
import app.tabbar.TabBarHost;

import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.phone.PhoneCallEvents;

public class VisibilityHandler {

    /**
     * Static, so a request queued through one instance or through setSendToBackground is consumed
     * by whichever instance calls sendPendingToBackground.
     */
    private static boolean sendToBackground = false;

    /**
     * elapsedRealtime when the mask last became zero; reset to 0 once the app becomes visible
     * again.
     */
    private static long lastHiddenTime = 0;
    public static long foregroundSince = 0;

    private UniPhoneService service = null;
    private UniPhoneMainTabActivity activity = null;
    private PhoneCallEvents phoneView = null;
    /**
     * Bitmask where each caller passes its own bit; any set bit means something is visible.
     */
    private static int visibilityState = 0;

    public static boolean isUniPhoneInForeground() {
        // A mask holding only the value 8 also counts as not in the foreground.
        boolean isInForeground = visibilityState != 0 && visibilityState != 8;
        UniPhoneLog.d("VisibilityHandler", "isUniPhoneInForeground: " + isInForeground);
        return isInForeground;
    }

    private void moveToBackground() {

        if (activity != null) {
            UniPhoneLog.d("VisibilityHandler", "Send UniPhone to background");
            // moveTaskToBack(true) sends the whole task back even when this activity is not the
            // task root.
            activity.moveTaskToBack(true);
        }
    }

    public static void setVisibilityState(int state, boolean visible) {
        UniPhoneLog.v("VisibilityHandler", "Setting visibility state: " + visible + " for activity: " + Integer.toHexString(state));
        if (visible) {
            // foregroundSince changes only on the transition from an empty mask. Example: hidden
            // at 10000 ms and shown at 12000 ms gives 13000 not below 12000, so the session
            // continues; shown at 14000 ms instead restarts it at 14000.
            if (visibilityState == 0) {
                long timeNow = SystemClock.elapsedRealtime();
                // If the time elapsed is below 3s, just consider one foreground session
                if (foregroundSince == 0 || (lastHiddenTime + 3000 < timeNow)) {
                    foregroundSince = timeNow;
                }
                lastHiddenTime = 0;
            }
            // Bits accumulate, so showing 1 then 2 yields 3; hiding 1 later leaves 2 and the app
            // still visible.
            visibilityState |= state;
        }
        else {
            visibilityState &= ~state;
            // Only the last cleared bit records the hidden time, which starts the 3 second window
            // above.
            if (visibilityState == 0) {
                lastHiddenTime = SystemClock.elapsedRealtime();
            }
        }
        UniPhoneLog.v("VisibilityHandler", "Visibility state is now: " + Integer.toBinaryString(visibilityState));
    }

    public static void setSendToBackground(boolean value) {
        UniPhoneLog.d("VisibilityHandler", "setSendUniPhoneToBackground: " + value);
        sendToBackground = value;
    }

    @SuppressWarnings("ConstantConditions")
    public void bringToForeground(boolean bgAfterShow) {
        UniPhoneLog.d("VisibilityHandler", "bringUniPhoneToForeground: " + bgAfterShow);

        // In case we don't have an activity here
        if (activity == null) {

            // Requires setService to have been called before this path is reached, since ctx is
            // dereferenced unchecked.
            Service ctx = service;
            Intent intent = new Intent( ctx, ctx.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class);

            // NEW_TASK is required when starting an activity from a Service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            UniPhoneLog.d("VisibilityHandler", "create tabs view");
            // In case we don't have a phone view yet
        }
        else if (phoneView == null) {

            // An activity exists but no phone view: no activity is started, and unless a
            // notification should show, the home or keypad tab is selected.
            SimController simcontrol = SettingsStore.getInstance();
            if (!simcontrol.shouldShowNotification(activity)) {
                //post event to pick the right page to move
                TabBarHost presenter = activity.getPresenter();
                if (presenter != null) {
                    presenter.onPageSelected( simcontrol.hasHomeTab() ? ViewIds.Tab_Home : ViewIds.Tab_Keypad );
                }
            }
            UniPhoneLog.d("VisibilityHandler", "create phone view activity");
        } else if (isUniPhoneInForeground()) {

            // Already visible, so no background move is queued after showing.
            bgAfterShow = false;

            // Start the main activity if it is not visible yet
            if ((visibilityState & 1) != 1) {

                final Service ctx = service;
                final Intent intent = new Intent(
                        ctx,
                        ctx.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class
                );

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        } else {
            final Service ctx = service;
            final Intent intent = new Intent(
                    ctx,
                    ctx.getResources().getBoolean(BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class : UniphoneMainSmartPhoneActivity.class
            );

            // BROUGHT_TO_FRONT with NEW_TASK reorders an existing task to the front instead of
            // starting the app fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

            service.startActivity(intent);
            UniPhoneLog.d("VisibilityHandler", "show uniphone");
        }

        // If this wasn't set through other means, move back UniPhone
        if (bgAfterShow && !sendToBackground) {
            sendToBackground = true;
        }
    }

    public void sendPendingToBackground() {

        // One-shot: the flag is cleared so a later call does nothing until a new request is
        // queued.
        if (sendToBackground) {
            moveToBackground();
            sendToBackground = false;
        }
    }

    public void setPhoneView(PhoneCallEvents view) {
        phoneView = view;
    }

    public void setService(UniPhoneService service) {
        this.service = service;
    }

    /**
     * Setting null sends the next bringToForeground down the activity-launch path.
     */
    public void setActivity(UniPhoneMainTabActivity context) {
        this.activity = context;
    }
}
