/*
 * A permission-result page that also supplies the Activity that dialogs and settings screens start
 * from.
 */
package app.permission;

import android.app.Activity;

public interface ContactSelectionListener
        extends ProgressAwarePage
{
    Activity getActivity();
}
