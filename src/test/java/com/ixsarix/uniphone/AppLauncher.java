package com.ixsarix.uniphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.CmsStandInServer;

/**
 * Starts the app as its launcher icon would, with the provisioning stand-in on localhost:8480,
 * and prints the screens it opens. Run it with
 * mvn -B -ntp test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Each run starts a fresh server on port 8480, so another process already holding that port
     * makes the run fail here.
     */
    @Test
    public void start() throws Exception {
        CmsStandInServer server = new CmsStandInServer(8480, "AppHash1234");
        server.start();
        // The device is on Wi-Fi.
        TestProvisioning.connect(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI, TestProvisioning.SSID);
        try {
            Activity activity = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
            settle();
            print(activity);
            Intent next;
            // Follows the chain of screens until one starts no further activity. Each intent is
            // consumed as it is read.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // Only explicit intents are followed. The named class must be an Activity, or
                // asSubclass throws.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                print(activity);
            }
            System.out.println("CMS requests: " + server.requests());
        } finally {
            server.stop();
        }
    }

    /** Lets background work (the app's tasks and their replies) finish for up to two seconds. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms make about 2 s. Idling runs what is posted to the main looper,
        // and the sleep gives background threads time to post their replies.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view without an id has no resource entry name to look up.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        // Only visible views are printed, but the children of a hidden group are still visited.
        if (view.getVisibility() == View.VISIBLE) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
