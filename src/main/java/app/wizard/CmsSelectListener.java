package app.wizard;

import app.dialog.MaterialDialog;
import app.list.ListDialog;
import app.list.ListItem;

import app.wizard.core.ProvisioningSettings;

import com.ixsarix.uniphone.provisioningWizard.ProvisioningActivity;

/**
 * Applies the chosen CMS. It rebuilds every service base URL from the same root, so the services
 * never point at different servers.
 */
class CmsSelectListener implements ListDialog.ListDialogListener {
    final CmsLongClickListener owner;

    CmsSelectListener(CmsLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(MaterialDialog dialog, int index, ListItem item) {
        String[] urls = owner.urls;
        // An index past the URL list is ignored, and the dialog then stays open.
        if (index < urls.length) {
            String newUrl = urls[index];

            ProvisioningSettings.setSelectedCmsIndex(index);

            // API version 4 gets the v4 provisioning path; every other version gets v6.
            if (ProvisioningSettings.getCmsApiVersion() == 4) {
                ProvisioningSettings.setCmsProvisioningBase(newUrl + "/cms_provisioning/rest/v4/client/");
            } else {
                ProvisioningSettings.setCmsProvisioningBase(newUrl + "/cms_provisioning/rest/v6/client/");
            }

            ProvisioningSettings.setCmsAnalyticsBase(newUrl + "/cms_analytics/rest/v1/client/");
            ProvisioningSettings.setCmsNotificationsBase(newUrl + "/cms_notifications/rest/v1/client/");

            owner.fragment.showVersion(owner.versionView, owner.names[index]);

            // Starts a new task only when the running one has finished; one still in progress is
            // reattached instead, and it keeps the old base URLs.
            if (ProvisioningSettings.isCmsProvisioning())
            {
                // Try again with the new CMS
                ProvisioningActivity activity = (ProvisioningActivity) owner.fragment.getActivity();
                if (null != activity)
                {
                    owner.fragment.startCmsTask(activity);
                }
            }

            dialog.dismiss();
        }
    }
}
