/*
 * PreferenceFragmentCompat base with empty ScreenCallbacks hooks. It stays abstract because
 * subclasses must still supply the library's onCreatePreferences.
 */
package app.tabbar;

import android.os.Bundle;
import android.view.View;

public abstract class StubPreferenceFragment extends androidx.preference.PreferenceFragmentCompat implements ScreenCallbacks {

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
