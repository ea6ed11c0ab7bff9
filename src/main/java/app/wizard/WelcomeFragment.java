/*
 * Runs the first wizard page: welcome and terms text with tappable links, a version label, and
 * Continue handling that depends on whether CMS provisioning is configured. When it is, an
 * InitTask runs with the stored provisioning account. getTaskHandle hands that task to the host,
 * and getRetainedState returns it after recreation. The task's result either enables Continue or
 * offers a retry. submit and the permission callbacks pick the next wizard page from the user name
 * type, the reactivation and email settings, and carrier privileges. When several CMS entries
 * exist, a long press on the version label opens CmsLongClickListener, which calls back into
 * showVersion and startCmsTask.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.permission.ContactsManager;
import app.permission.PermissionHelper;
import app.permission.ProgressAwarePage;
import app.settings.SettingsStore;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;
import app.provisioning.ProvisioningSettings;
import app.provisioning.ProvisioningStep;
import app.provisioning.WizardHost;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ResourceIds2;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.provisioning.cms.InitTask;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

/**
 * Welcome fragment.
 * <p>
 * If inflating the layout with the background picture fails,
 * a layout without the picture is used instead.
 */
public final class WelcomeFragment extends Fragment implements ProvisioningStep, ProgressAwarePage, TaskListener<Integer, String> {

    /**
     * Shared by onActivityCreated, onResume, startCmsTask and getTaskHandle. Null means no task
     * has been started or recovered yet, and onResume takes that as the cue to start one.
     */
    private InitTask cmsTask = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (null != activity) {
            // With a CMS configured, we cannot continue until the CMS task is done.
            if (ProvisioningSettings.isCmsProvisioning()) {
                // Without internet nothing is hidden or started here. onResume then goes through
                // startCmsTask, which checks the connection again.
                if (activity.hasInternetConnection()) {
                    activity.setContinueButtonVisible(false);

                    // Start the CMS connection.
                    cmsTask = (InitTask) activity.getRetainedState();
                    if (null == cmsTask) {
                        String number = ProvisioningSettings.getProvisioningAccount();

                        cmsTask = new InitTask(this, number);
                        cmsTask.execute();
                    } else {
                        cmsTask.attach(this);
                    }
                }
            } else {
                // No CMS, continue is enabled.
                activity.setContinueButtonVisible(true);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // If inflating the full layout throws InflateException, the layout without the background
        // picture is used instead.
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(LayoutIds.fragment_welcome, container, false);
        } catch (InflateException oom) {
            // Inflate the layout without the background picture
            view = inflater.inflate(LayoutIds.fragment_welcome_no_bg_picture, container, false);
        }

        TextView welcomeText = view.findViewById(ViewIds.welcome_text);
        if (null != welcomeText) {
            // LinkMovementMethod makes the links inside the text respond to taps.
            welcomeText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView termsAndConditions = view.findViewById(ViewIds.term_text);
        if (null != termsAndConditions) {
            termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView version = view.findViewById(ViewIds.about_version);
        if (null != version) {
            final Context context = getContext();
            if (null != context) {
                String[] names = context.getResources().getStringArray(ResourceIds2.CMS_Name);

                int environment = ProvisioningSettings.getCmsNameIndex();
                // A stored index past the end of the array falls back to names[0]; with two names,
                // for example, a stored 3 shows the first name.
                String environmentName = names[(environment < names.length) ? environment : 0];
                showVersion(version, environmentName);

                if (names.length > 1) {
                    // There are many CMS providers.
                    final String[] urls = context.getResources().getStringArray(ResourceIds2.CMS_Url);
                    // The switcher is installed only when there are at least two names and exactly
                    // one URL per name, so CmsSelectListener can index both arrays with the same
                    // position.
                    if (urls.length == names.length) {
                        // Give the user an option to change.
                        version.setOnLongClickListener(new CmsLongClickListener(this, urls, version, names, context));
                    }
                }
            }
        }

        return view;
    }

    /**
     * The format receives the environment name, version name, version code and month stamp as its
     * first to fourth arguments.
     */
    final void showVersion(@NonNull TextView version, @NonNull String environmentName) {

        String versionText = getString(StringResourceIds.wizard_version);

        // Only a non-empty environment name adds the engineering prefix and switches the text to
        // the negative colour.
        if (environmentName.length() > 0) {
            versionText = "Engineering Build: " + versionText;

            // The informational UI for the CMS we are using is in a different colour.
            version.setTextColor(getResources().getColor(ColorResources.negativeColor));
        }

        version.setText(String.format(versionText,
                environmentName,
                PermissionHelper.getAppVersionName(),
                PermissionHelper.getAppVersionCode(),
                PermissionHelper.getCurrentMonthStamp()));
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onPermissionResult(int requestCode, boolean isGranted) {
        final ProvisioningActivity activity = (ProvisioningActivity) getActivity();

        if (null != activity) {
            // A result for 1007 with user name type 1 goes straight on to a 1008 request, whatever
            // isGranted says.
            switch (requestCode) {
                case 1007:
                    if (ProvisioningSettings.getUserNameType() == 1) {
                        PermissionHelper.handlePermissionRequest(activity, 1008, true);
                    }
                    break;

                case 1008:
                    if (!isGranted) {
                        // Rejected, could be permanent, could be not needed.
                        Handler handler = new Handler();
                        // The Handler binds to the calling thread's Looper, and the message is
                        // posted to run 100 ms later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ContactsManager permissionsHelper = PermissionHelper.getPermissionHandler(activity);
                                int errorCode = permissionsHelper.getRequestCode(activity, 1008);
                                // The message text comes from the permission handler, keyed by the
                                // error code it reports for 1008.
                                activity.showMessage(permissionsHelper.getPermissionMessage(activity, 1008, errorCode), -2);
                            }
                        }, 100L);
                    } else {
                        // A granted 1008 goes back through handlePermissionRequest.
                        PermissionHelper.handlePermissionRequest(activity, 1008, true);
                    }
                    break;
            }
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onPermissionRequest(int errorCode) {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();

        if (null != activity) {
            switch (errorCode) {
                case 1007:

                    // Permission 1007 (storage for file logging) was granted: turn file logging on.
                    PermissionHelper.setFileLogging(activity, true, 2);
                    // Picks the next step from the user name type; types other than 1, 2 and 3 do
                    // nothing further here.
                    switch (ProvisioningSettings.getUserNameType()) {
                        case 1:
                            PermissionHelper.handlePermissionRequest(activity, 1008, true);
                            break;

                        case 2:
                            // Type 2 leads to page 12 only when reactivation is enabled and an
                            // email is stored, and to page 9 otherwise. submit applies the same
                            // rule.
                            if (ProvisioningSettings.isAccountReactivationEnabled() && ProvisioningSettings.hasEmail()) {
                                activity.showWizardPage(12);
                            } else {
                                activity.showWizardPage(9);
                            }
                            break;

                        case 3:
                            activity.showWizardPage(15);
                            break;
                    }
                    break;

                case 1008:
                    // In flight mode nothing happens, and the snackbar is not dismissed.
                    if (activity.isNotInFlightMode()) {

                        activity.dismissSnackbar();

                        // Carrier privileges lead to page 7; without them the wizard returns to
                        // page 1.
                        if (ProvisioningSettings.hasCarrierPrivileges(activity)) {
                            activity.showWizardPage(7);
                        } else {
                            // Never mind, go back.
                            activity.showWizardPage(1);
                        }
                    } // else can't do anything
                    break;
            }
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onTaskComplete(@NonNull ActivationTask<Integer, String> task) {
        final ProvisioningActivity activity = (ProvisioningActivity) getActivity();
        if (null != activity) {
            Integer result = task.getResult();
            // A null result is ignored and Continue is left as it is.
            if (result == null) {
                return;
            }

            // A result of 1 enables Continue and 8 is ignored. Any other value, such as 5, shows
            // the invalid-response message containing that number, with a Retry action that calls
            // startCmsTask.
            switch (result) {
                case 1:
                    // Enable the Continue button
                    activity.setContinueButtonVisible(true);
                    return;

                case 8:
                    break;

                default:
                    // Ask the user to retry
                    activity.showMessageWithAction(String.format(getString(StringResourceIds.wizard_smscode_invalid_server_response), result), -2, StringResourceIds.action_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProvisioningActivity context = (ProvisioningActivity) getActivity();
                            if (null != context) {
                                startCmsTask(context);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public Object getTaskHandle() {
        // Calls detach on the task before returning it to the host, and returns null when no task
        // exists. onActivityCreated attaches a returned task to the new fragment.
        if (null != cmsTask) {
            cmsTask.detach();
        }
        return cmsTask;
    }

    @Override
    public View getTaskProgressView() {
        // This page has no progress view.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If we have a CMS configured and no task yet, we start the task automatically.
        if (ProvisioningSettings.isCmsProvisioning()) {
            // Starts a task only when none is held, so a task already started or recovered in
            // onActivityCreated is not duplicated.
            if (null == cmsTask) {
                ProvisioningActivity activity = (ProvisioningActivity) getActivity();
                if (null != activity) {
                    startCmsTask(activity);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        WizardHost activity = (WizardHost) getActivity();
        if (null != activity) {
            activity.setContinueButtonVisible(true);

            // Show any stored provisioning error message.
            String messageName = SettingsStore.getProvisioningErrorMessage(0);
            // The stored message is a string resource name that is resolved at runtime. A name
            // with no matching resource gives id 0 and nothing is shown.
            if (!messageName.isEmpty()) {
                Resources resources = getResources();
                String packageName = getActivity().getPackageName();

                int messageId = resources.getIdentifier(messageName, "string", packageName);
                if (messageId != 0) {
                    activity.showMessageWithAction(getString(messageId), -2, StringResourceIds.action_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pressing OK calls setProvisioningState with false and an empty
                            // message.
                            SettingsStore.setProvisioningState(0, false, "");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void submit() {
        ProvisioningActivity activity = (ProvisioningActivity) getActivity();

        if ((null != activity) && activity.hasInternetConnection()) {

            // Type 1 and every other unlisted type fall to the default branch and request 1008.
            switch (ProvisioningSettings.getUserNameType()) {
                // Account type 0: no init reply yet, so the init is started as onResume does.
                case 0:
                    if (ProvisioningSettings.isCmsProvisioning()) {
                        startCmsTask(activity);
                    }
                    break;

                case 2:
                    if (ProvisioningSettings.isAccountReactivationEnabled() && ProvisioningSettings.hasEmail()) {
                        activity.showWizardPage(12);
                    } else {
                        activity.showWizardPage(9);
                    }
                    break;

                case 3:
                    activity.showWizardPage(15);
                    break;

                default:
                    // Request the permission.
                    PermissionHelper.handlePermissionRequest(activity, 1008, true);
                    break;
            }
        }
    }

    @Override
    public void goBack() {
        // User has decided to leave the wizard
        Activity activity = getActivity();
        if (null != activity) {
            // Reports RESULT_CANCELED to the caller before closing the activity.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Without an internet connection the existing cmsTask field is left unchanged.
     */
    final void startCmsTask(@NonNull ProvisioningActivity activity) {

        if (activity.hasInternetConnection()) {
            cmsTask = (InitTask) activity.getRetainedState();

            // An AsyncTask can be executed only once, so a missing or FINISHED task is replaced by
            // a new InitTask built with the current provisioning account.
            if ((null == cmsTask) || (cmsTask.getStatus() == AsyncTask.Status.FINISHED)) {
                // Independent, stand-alone
                String number = ProvisioningSettings.getProvisioningAccount();

                cmsTask = new InitTask(this, number);
                cmsTask.execute();
            } else {
                // If the task is still in progress, attach to it to receive events.
                cmsTask.attach(this);
            }
        }
    }
}
