/*
 * Shows and edits the stored SMS routing policy, an integer from 0 to 3, as a switch preference.
 * The constructor loads the policy from the settings slot into the checked state and summary, then
 * picks a title based on whether the device has telephony. On telephony devices the switch is
 * hidden, and a click opens a four-row radio list. Picking a row writes the policy, updates
 * checked state and summary, and reinitializes the SMS manager if the value changed. On other
 * devices a click only flips between policy 0 and policy 3.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;

import app.platform.DeviceChecks;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import app.settings.SettingsStore;

public class SmsPolicyPreferenceInfoScreen extends SwitchPreferenceCompat {


    public SmsPolicyPreferenceInfoScreen(Context context) {
        this(context, null);
    }

    public SmsPolicyPreferenceInfoScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // loadPolicy runs before the title is set, so the SettingsStore singleton must already be
        // usable when the preference is inflated.
        loadPolicy();
        if(DeviceChecks.hasTelephony(context)){
            setTitle(StringResourceIds.menu_more_sms_subsettings_policy_title);
        } else {
            setTitle(StringResourceIds.menu_more_sms_subsettings_policy_wifi_only_title);
        }
    }

    /**
     * Maps a policy value to its summary string id; any value outside 0 to 3 returns 0.
     */
    private int policyTitleRes(int policy){

        switch (policy){
            case 0:
                return StringResourceIds.menu_more_sms_subsettings_policy_never_title;
            case 1:
                return StringResourceIds.menu_more_sms_subsettings_policy_no_cs_network_title;
            case 2: return StringResourceIds.menu_more_sms_subsettings_policy_roaming_title;
            case 3:{
                return StringResourceIds.menu_more_sms_subsettings_policy_online_title;
            }
        }

        return 0;
    }

    private void loadPolicy(){
        int policy = SettingsStore.getInstance().getSlot().getSmsRoutingPolicy();

        // Policy 0 unchecks the switch and 1 to 3 check it; any other stored value leaves the
        // checked state as it was. Example: stored 2 gives a checked switch with the roaming title
        // as summary.
        switch (policy){
            case 0: setChecked(false);
                break;
            case 1:
            case 2:
            case 3: setChecked(true);
                break;
        }

        setSummary(policyTitleRes(policy));
    }
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The switch view is hidden on every bind for telephony devices, leaving only title and
        // summary; the policy is then chosen in the dialog.
        if(DeviceChecks.hasTelephony(getContext())){
            holder.findViewById(ViewIds.switchWidget).setVisibility(View.GONE);
        }
        super.onBindViewHolder(holder);

    }

    @Override
    protected void onClick() {
        super.onClick();
        final Context context = getContext();
        if(DeviceChecks.hasTelephony(context)){
            final MaterialSimpleListAdapter listDialog = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                @Override
                public void onMaterialListItemSelected(MaterialDialog dialog, int position, MaterialSimpleListItem item) {

                    try{
                        // The policy comes from the row's tag, not its position, because rows are
                        // added from 3 down to 0, so position 0 holds policy 3.
                        int policy = (Integer)item.getTag();
                        // Read before writing so the check below can compare the old and new
                        // value.
                        int currentPolicy = SettingsStore.getInstance().getSlot().getSmsRoutingPolicy();

                        if(policy==0){
                            UniPhoneLog.d(this.getClass().getSimpleName(), "User disabled WiFi-SMS");
                            SettingsStore.getInstance().getSlot().setSmsRoutingPolicy(0);
                            SmsPolicyPreferenceInfoScreen.this.setChecked(false);
                        } else {
                            UniPhoneLog.d(this.getClass().getSimpleName(), "User enabled WiFi-SMS with Policy: " + policy);
                            SettingsStore.getInstance().getSlot().setSmsRoutingPolicy(policy);
                            SmsPolicyPreferenceInfoScreen.this.setChecked(true);
                        }

                        SmsPolicyPreferenceInfoScreen.this.setSummary(policyTitleRes(policy));

                        dialog.dismiss();

                        // Reinitializing only on an actual change means picking the already active
                        // row just refreshes the view and closes the dialog.
                        if(currentPolicy != policy){
                            UniPhoneService.reinitializeSmsManager();
                        }
                    }catch(Exception ex){
                        //ignore
                    }
                }
            });

            int currentPolicy = SettingsStore.getInstance().getSlot().getSmsRoutingPolicy();
            int iconRes;

            // Rows run from policy 3 down to 0, each tagged with its policy and given the checked
            // radio icon only when it matches the stored value. Example: stored 1 marks the third
            // row.
            for(int i=3;i>=0;i--){
                if(currentPolicy==i){
                    iconRes = DrawableRes.ic_radio_button_checked_sec_24dp;
                }else{
                    iconRes = DrawableRes.ic_radio_button_unchecked_sec_24dp;
                }

                listDialog.add(new MaterialSimpleListItem.Builder(context).content(policyTitleRes(i)).icon(iconRes).backgroundColor(ContextCompat.getColor(context, ColorResources.windowBackground)).tag(i).build());
            }

            new MaterialDialog.Builder(context)
                    .backgroundColorRes(ColorResources.backgroundColor)
                    .title(StringResourceIds.menu_more_sms_subsettings_policy_title)
                    .contentColorRes(ColorResources.backgroundContentColor)
                    .dividerColorRes(ColorResources.backgroundContentColor)
                    .adapter(listDialog, null)
                    .show();

        }else{
            // super.onClick has already flipped the checked state, so isChecked here is the new
            // value. Checked stores policy 3 and unchecked stores 0, and the summary follows the
            // same choice.
            if(isChecked()){
                SettingsStore.getInstance().getSlot().setSmsRoutingPolicy(3);
                setChecked(true);
            } else {
                SettingsStore.getInstance().getSlot().setSmsRoutingPolicy(0);
                setChecked(false);
            }
            setSummary(policyTitleRes(isChecked() ? 3 : 0));
        }
    }
}
