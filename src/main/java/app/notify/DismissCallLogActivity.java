package app.notify;

import android.app.Activity;
import android.os.Bundle;

import com.ixsarix.uniphone.NotificationHelper;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CcallInfoManager;
import com.ixsarix.uniphone.jni.CcallLogDatabase;

/**
 * Started when the missed-call notification is dismissed (extra DismissCallLog = 1). It marks the
 * missed calls as seen, in the engine when it is ready and in the call log, and closes at once
 * without showing anything.
 */
public class DismissCallLogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra set to 1 nothing is cleared, but the activity still closes.
        if (getIntent() != null && getIntent().getIntExtra("DismissCallLog", 0) == 1) {
            UniPhoneLog.d("DismissCallLogActivity", "Missed call notification dismissed");
            if (UniPhoneService.isEngineReady()) {
                // The engine's count is cleared only while it is ready; the call log below is
                // cleared in either case.
                CcallInfoManager.clearNrOfMissedCalls();
            }
            CcallLogDatabase.clearNrOfMissedCalls(getApplicationContext());
            NotificationHelper.cancelNotification(getApplicationContext(), 4);
        }
        // Always called, so the activity never shows a window.
        finish();
    }
}
