/*
 * ListFragment base with empty ScreenCallbacks hooks, so list screens override only the ones they
 * use.
 */
package app.tabbar;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;

public class StubSupportFragment extends ListFragment implements ScreenCallbacks {

    @Override
    public void onScreenViewCreated(View view) {
        
    }

    @Override
    public void onScreenStart() {
        
    }

    @Override
    public void onPageChanged(int state) {
        
    }

    @Override
    public void onScreenResult(int resultCode, Bundle data) {
        
    }

    @Override
    public boolean onScreenBack() {
        // Defaults to false unless overridden.
        return false;
    }

    @Override
    public void onScreenStop() {
        
    }

}
