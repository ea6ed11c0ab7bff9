/*
 * Screen hooks for view creation, start, result, stop and back, added to page-change notification.
 */
package app.tabbar;

import android.os.Bundle;
import android.view.View;

import com.ixsarix.uniphone.PageChangeListener;

public interface ScreenCallbacks extends PageChangeListener {
    void onScreenViewCreated(View v);
    void onScreenStart();
    void onScreenResult(int resultCode, Bundle data);
    void onScreenStop();
    boolean onScreenBack();
}
