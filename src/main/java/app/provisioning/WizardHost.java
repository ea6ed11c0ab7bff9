package app.provisioning;

import android.view.View;

/**
 * Callbacks a wizard screen uses to drive its hosting UI.
 */
public interface WizardHost {
    void addButton(String label, int visibility, int alignRule, View.OnClickListener listener);
    void setProgressVisible(boolean visible);
    void setProgress(int current, int total);

    void showStep(int index);

    void onBackPressed();

    void finish();
}
