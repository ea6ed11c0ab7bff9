package com.ixsarix.uniphone;

import android.os.Bundle;

import app.permission.PermissionHelper;

/**
 * The launcher entry of the app. LauncherActivity decides where to go; this class only prepares
 * what that routing needs.
 */
public class UniphoneLauncherActivity extends LauncherActivity {

    // SecurePrefs must be open before onStart reads the provisioning state, as on every other
    // entry point (receiver, worker, query activity).
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed, which outlives this activity.
        PermissionHelper.initialize(getApplicationContext());
    }

    // Runs just before the wizard opens. Records this activity as the launcher component, whose
    // class name the launcher badges are posted for.
    @Override
    protected void prepareLaunch() {
        // getClass() gives the runtime class, so a subclass records its own name rather than this
        // one.
        PermissionHelper.setLauncherName(getClass().getName());
    }
}
