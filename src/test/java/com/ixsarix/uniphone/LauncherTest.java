package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void unprovisionedAppStartsTheWizard() {
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        // An unprovisioned launcher must start exactly this activity. A null intent fails at the
        // next line.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ProvisioningActivity.class.getName(), next.getComponent().getClassName());

        // The wizard opens on its welcome page, laid out from the resource apk.
        ProvisioningActivity wizard = Robolectric.buildActivity(ProvisioningActivity.class, next).setup().get();
        TextView version = wizard.findViewById(ViewIds.about_version);
        // Uses contains, so the label may carry text around the version number.
        assertTrue(version.getText().toString().contains("1.0"));
        assertNotNull(wizard.findViewById(ViewIds.wizard_continue_button));
    }
}
