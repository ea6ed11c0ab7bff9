/*
 * Hosts the provisioning wizard. One page fragment at a time sits in the WizardPageContainer, and
 * currentPage tracks it so the continue button, the back key and permission callbacks go to that
 * page. onCreate starts at the page named by the "StartPage" extra and registers the activity with
 * ProvisioningSettings as the WizardHost, which is how SmsReceiver reaches it. Across a
 * configuration change the old instance is handed over as the non-configuration instance, and its
 * retainedState, the page's task handle, is copied in. Messages are Snackbars with the same
 * styling, and the latest one is kept so it can be dismissed.
 */
package com.ixsarix.uniphone.provisioningWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.permission.ContactSelectionListener;
import app.permission.PermissionHelper;
import app.permission.ProgressAwarePage;
import app.wizard.WizardFragmentFactory;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;

import androidx.appcompat.app.AppCompatActivity;

import app.network.DnsServersProvider;

import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

import com.ixsarix.uniphone.ViewIds;

/**
 * Wizard activity.
 *
 */
public final class ProvisioningActivity extends AppCompatActivity implements WizardHost, ContactSelectionListener, View.OnFocusChangeListener
{
    /**
     * The page that submit, goBack and permission callbacks go to. It is set by onCreate on a
     * fresh start, by showWizardPage, and by onStart from the fragment manager after recreation.
     * onResume, onBackPressed and the continue button all dereference it.
     */
    private ProvisioningStep currentPage = null;
    private FloatingActionButton continueButton = null;
    /**
     * The current page's task handle, taken in onRetainCustomNonConfigurationInstance and copied
     * into the next instance by onCreate.
     */
    private Object retainedState = null;
    /**
     * The latest snackbar shown. Each show method replaces it, and only dismissSnackbar sets it
     * back to null.
     */
    private Snackbar snackbar = null;

    /**
     * Returns false when airplane mode is on, and in that case also shows an indefinite message
     * that stays until it is closed.
     */
    public boolean isNotInFlightMode()
    {
        if (PermissionHelper.isAirplaneModeOn(this)) {
            showMessageResource(StringResourceIds.wizard_in_flight_mode_with_sms_activation, Snackbar.LENGTH_INDEFINITE);
            return false;
        }
        return true;
    }

    /**
     * Change content view to specific page of the wizard automatically.
     *
     * @param page page number from <code>WizardFragmentFactory</code>
     */
    public void showWizardPage(final int page) {
        // Hides the soft keyboard of the focused view before the page is swapped; nothing is
        // hidden when no view has focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final View v = getCurrentFocus();
        if (imm != null && v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Each page number gets its own tag, for example page 3 becomes "WizardPage_3". A fragment
        // the manager already holds under that tag is reused instead of a new one being built.
        final String tag = "WizardPage_" + page;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null)
            fragment = WizardFragmentFactory.createFragment(page);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.WizardPageContainer, fragment, tag);
        // commitAllowingStateLoss does not throw when the activity has already saved its state;
        // the change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // currentPage points to the new fragment at once, although the fragment manager applies
        // the transaction later.
        currentPage = (ProvisioningStep) fragment;
    }

    /**
     * Shows a message with a close action in the wizard's coordinator layout. Any exception while
     * building or showing it is swallowed, and then no message appears.
     */
    public void showMessage(final String message, final int length){
        try{
            snackbar = Snackbar.make(findViewById(ViewIds.wizard_coordinatorLayout), message , length);
            final View snackbarView = snackbar.getView();
            snackbar.setActionTextColor(getResources().getColor(ColorResources.snackbarActionTextColor));
            snackbarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(),ColorResources.snackbarBackgroundColor));
            final TextView textView = (TextView) snackbarView.findViewById(ViewIds.snackbar_text);
            textView.setTextColor(getResources().getColor(ColorResources.snackbarTextColor));
            textView.setMaxLines(5);  // show multiple line
            snackbar.setAction(StringResourceIds.action_close,new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // the action only dismisses the snackbar
                }
            });
            snackbar.show();
        }
        catch(final Exception e){
            // do nothing
        }
    }

    /**
     * Reads from the previous instance rather than from this instance's field, and returns null on
     * a fresh start where there is no previous instance.
     */
    public Object getRetainedState() {
        // the retained instance is the activity from before the configuration change
        final ProvisioningActivity old = (ProvisioningActivity) super.getLastCustomNonConfigurationInstance();
        if (old != null)
            return old.retainedState;
        return null;
    }

    /**
     * Returns false and shows an indefinite no-internet message when DnsServersProvider reports no
     * network.
     */
    public boolean hasInternetConnection()
    {
        if (!DnsServersProvider.isNetworkAvailable(this)) {
            showMessageResource(StringResourceIds.error_no_internet, Snackbar.LENGTH_INDEFINITE);
            return false;
        }
        return true;
    }

    public void dismissSnackbar() {
        if(snackbar!=null) {
            snackbar.dismiss();
            snackbar=null;
        }
    }

    /**
     * Only reports whether the field is null; dismissSnackbar is the only method that resets it.
     */
    public boolean isSnackbarDismissed() {
        return snackbar==null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setContinueButtonVisible(final boolean visible) {
        // The button is looked up in onCreate and may be absent from the layout. bringToFront
        // raises it above its sibling views before it is shown.
        if (continueButton != null) {
            if (visible) {
                continueButton.bringToFront();
                continueButton.show();
            } else
                continueButton.hide();
        }
    }

    /**
     * Works like showMessage, but the caller chooses the action label and listener.
     */
    @Override
    public void showMessageWithAction(final String message, final int length, final int actionMessage, final View.OnClickListener onClickListener)
    {
        try {
            snackbar = Snackbar.make(findViewById(ViewIds.wizard_coordinatorLayout), message, length);
            snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), ColorResources.snackbarActionTextColor));
            final View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), ColorResources.snackbarBackgroundColor));
            final TextView textView = (TextView) snackbarView.findViewById(ViewIds.snackbar_text);
            textView.setTextColor(getResources().getColor(ColorResources.snackbarTextColor));
            textView.setMaxLines(5);
            snackbar.setAction(actionMessage, onClickListener);
            snackbar.show();
        } catch (final Exception e) {
            // do nothing
        }
    }

    @Override
    public void setContinueButtonIcon(final int resId) {
        // Assumes onCreate found the continue button in the layout.
        continueButton.setImageResource(resId);
    }

    @Override
    public void onPermissionRequest(final int percent) {
        // Forwarded only to pages that implement ProgressAwarePage; other pages get no progress
        // updates.
        if (currentPage instanceof ProgressAwarePage)
            ((ProgressAwarePage) currentPage).onPermissionRequest(percent);
    }

    @Override
    public void showMessageResource(final int resId, final int length){
        try{
            // Same styling and close action as showMessage, but the text comes from a string
            // resource id.
            snackbar = Snackbar.make(findViewById(ViewIds.wizard_coordinatorLayout), resId , length);
            snackbar.setActionTextColor(getResources().getColor(ColorResources.snackbarActionTextColor));
            final View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(),ColorResources.snackbarBackgroundColor));
            final TextView textView = (TextView) snackbarView.findViewById(ViewIds.snackbar_text);
            textView.setTextColor(getResources().getColor(ColorResources.snackbarTextColor));
            textView.setMaxLines(5);  // show multiple line
            snackbar.setAction(StringResourceIds.action_close, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // the action only dismisses the snackbar
                }
            });
            snackbar.show();
        }
        catch(final Exception e){
            // do nothing
        }
    }

    @Override
    public void showCodeEntryPage() {
        // Switches to page 5 only when a non-empty activation code is stored. SmsReceiver stores
        // the code before it posts the call that lands here.
        if (ProvisioningSettings.getActivationCode().length() > 0)
            showWizardPage(5);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default handling, every activity result is forwarded to the handler from
        // PermissionHelper.
        PermissionHelper.getPermissionHandler(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the page's goBack decides what happens. SmsReceiver also calls
        // this through the WizardHost when no SMS arrives.
        currentPage.goBack();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the continue button is looked up below.
        setContentView(LayoutIds.wizard_activity);

        PermissionHelper.initialize(this);
        // The CMS settings come from resources until the user picks another CMS.
        ProvisioningSettings.applyResourceDefaults(this);

        // On recreation the fragment manager restores the page itself, so only a fresh start
        // creates one; currentPage is then filled in by onStart.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            // A missing "StartPage" extra gives page 0, and all intent extras become the
            // fragment's arguments.
            final Fragment fragment = WizardFragmentFactory.createFragment(intent.getIntExtra("StartPage", 0));
            fragment.setArguments(intent.getExtras());
            getSupportFragmentManager().beginTransaction().add(ViewIds.WizardPageContainer, fragment).commit();
            currentPage = (ProvisioningStep) fragment;
        }
        else
            try {
                // This is the instance that onRetainCustomNonConfigurationInstance returned. It is
                // null when the activity was not recreated through a configuration change, and
                // retainedState then stays null.
                final ProvisioningActivity old = (ProvisioningActivity)getLastCustomNonConfigurationInstance();
                if(old!=null) {
                    retainedState = old.retainedState;
                }
            }
            catch (Exception e) {
                UniPhoneLog.e(ProvisioningActivity.class.getSimpleName(), e.getMessage());
            }

        continueButton = (FloatingActionButton) findViewById(ViewIds.wizard_continue_button);
        if (continueButton != null) {
            // A tap first clears any message and then submits the current page.
            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismissSnackbar();
                    currentPage.submit();
                }
            });
        }
        // Registers this activity as the host that SmsReceiver's posted tasks look up through
        // ProvisioningSettings.
        ProvisioningSettings.setHost(this);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Any view that has this listener clears the current message when it gains focus.
        if (hasFocus)
            dismissSnackbar();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getPermissionHandler(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once provisioned, the wizard jumps to page 6 on every resume, whatever page was showing.
        if(ProvisioningSettings.isProvisioned()){
            showWizardPage(6);
        } else {
            // go fetch current page from fragment manager
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final Fragment fragmentFromManager = fragmentManager.findFragmentById(ViewIds.WizardPageContainer);
            // When the fragment manager holds a different fragment in the container, currentPage
            // is put back with a fade. This relies on currentPage having been set by onCreate or
            // onStart, which run earlier.
            if (!currentPage.equals(fragmentFromManager)) {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(ViewIds.WizardPageContainer, (Fragment) currentPage);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Stores the page's task handle in this instance and returns the instance itself. The next
        // instance reads the handle from it in onCreate and in getRetainedState.
        retainedState = currentPage.getTaskHandle();
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // initialize currentPage state with data retrieved by fragment manager
        final Fragment fragmentFromManager = getSupportFragmentManager().findFragmentById(ViewIds.WizardPageContainer);
        // currentPage is still null here only after recreation; the page restored into the
        // container then becomes current.
        if (currentPage == null)
            currentPage = (ProvisioningStep)fragmentFromManager;
    }

    @Override
    public void onPermissionResult( final int pageProgress,final boolean restore) {
        // Uses the same ProgressAwarePage filter as onPermissionRequest.
        if (currentPage instanceof ProgressAwarePage)
            ((ProgressAwarePage) currentPage).onPermissionResult(pageProgress, restore);
    }
}
