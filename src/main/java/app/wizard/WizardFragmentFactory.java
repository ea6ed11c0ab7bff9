/*
 * Maps a wizard page position to a new fragment for that page. Positions 1 to 17 each get their
 * own fragment class, and 0 or any other value, negative or above 17, yields a WelcomeFragment.
 */
package app.wizard;

import androidx.fragment.app.Fragment;

public final class WizardFragmentFactory {

    /**
     * Returns a new instance on every call, so the only state carried between calls is static,
     * such as SmsActivationFragment's savedNumber.
     */
    public static Fragment createFragment(int position) {

        switch (position) {
            case 1:
                // SmsValidatingFragment.goBack returns to this position when SIM lock is not
                // required.
                return new SmsActivationFragment();

            case 2:
                return new SmsRetrieverFragment2();

            case 3:
                return new ActivationCodeFragment3();

            case 4:
                return new SmsValidatingFragment();

            case 5:
                return new ProvisioningFragment();

            case 6:
                return new ProvisionedFragment();

            case 7:
                // WelcomeFragment moves here when carrier privileges are present, and
                // SmsValidatingFragment.goBack returns here when SIM lock is required.
                return new SimSelectionFragment();

            case 8:
                return new SmsWaitFragment();

            case 9:
                return new EmailActivationFragment();

            case 10:
                return new SmsSendingFragment();

            case 11:
                return new ActivationCodeFragment();

            case 12:
                return new EmailEntryFragment();

            case 13:
                return new EmailSignupFragment();

            case 14:
                return new BackgroundTaskFragment();

            case 15:
                return new EmailMsisdnFragment();

            case 16:
                return new SmsRetrieverFragment();

            case 17:
                return new ActivationCodeFragment2();

            default:
                break;
        }
        return new WelcomeFragment();
    }
}
