/*
 * Callbacks a wizard page uses on its hosting screen: messages, page switching, Continue button
 * control and finishing. The host is registered through ProvisioningSettings.setHost.
 */
package app.provisioning;

import android.app.Activity;
import android.view.View;

public interface WizardHost {
    void showMessageWithAction(String message, int length, int actionMessage, View.OnClickListener listener);
    void setContinueButtonVisible(boolean visible);
    void showMessageResource(int resId, int length);

    void showWizardPage(int page);

    void onBackPressed();

    void finish();

    void setContinueButtonIcon(int resId);

    void showCodeEntryPage();

    Activity getActivity();
}
