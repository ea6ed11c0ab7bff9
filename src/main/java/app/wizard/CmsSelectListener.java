/*
 * Applies the CMS entry picked in the list dialog. It stores the chosen index and URL in
 * provisioning settings and refreshes the version label with the matching name. When CMS
 * provisioning is on, it also restarts the CMS init task through the owning WelcomeFragment.
 */
package app.wizard;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import app.provisioning.ProvisioningSettings;

import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

class CmsSelectListener implements MaterialSimpleListAdapter.Callback {
    final CmsLongClickListener owner;

    CmsSelectListener(CmsLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
        String[] urls = owner.urls;
        // An index past the end of urls changes nothing and leaves the dialog open.
        if (index < urls.length) {
            String newUrl = urls[index];

            // The index is stored next to the URL because WelcomeFragment.onCreateView looks the
            // display name up by this index on the next inflate.
            ProvisioningSettings.setCmsNameIndex(index);
            ProvisioningSettings.setCmsRoot(newUrl);

            owner.fragment.showVersion(owner.versionView, owner.names[index]);

            if (ProvisioningSettings.isCmsProvisioning())
            {
                // Try again with the new CMS
                ProvisioningActivity activity = (ProvisioningActivity) owner.fragment.getActivity();
                if (null != activity)
                {
                    // startCmsTask starts a fresh InitTask only when no task is retained or the
                    // retained one has finished. Otherwise it attaches to the running task.
                    owner.fragment.startCmsTask(activity);
                }
            }

            dialog.dismiss();
        }
    }
}
