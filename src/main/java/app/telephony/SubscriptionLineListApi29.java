/*
 * Builds SimLine entries from the active subscriptions and pairs each one with an app account:
 * first by phone number, then by network code. Provisioning must allow the subscription's MCC and
 * MNC before either kind of matching is tried. appendSimEntry hands the work to the parent class
 * when the SIM is locked, when READ_PHONE_STATE is not granted, or when a SecurityException
 * occurs. Pairing can also set the subscription id on an existing entry, and the account it finds
 * is passed to the new entry it creates.
 */
package app.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SubscriptionInfo;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.telephony.line.SimLine;
import app.provisioning.ProvisioningSettings;
import app.settings.AccountSettings;
import app.settings.SimController;

import java.util.List;

class SubscriptionLineListApi29 extends SubscriptionLineListApi24 {
    SubscriptionLineListApi29(Context context, TelephonyApi service, SimController accountController) {
        super(context, service, accountController);
    }

    @Override
    List<SimLine> appendSimEntry(Context context, List<SimLine> lines) {
        // A locked SIM goes straight to the parent's behaviour without querying subscriptions.
        if (telephonyApi.isSimLocked()) {
            return super.appendSimEntry(context, lines);
        }
        if (subscriptionManager != null && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                List<SubscriptionInfo> subInfos = subscriptionManager.getActiveSubscriptionInfoList();
                if (subInfos != null) {
                    int count = subInfos.size();
                    // pairSubscription runs before the new line is added. It therefore sees
                    // earlier entries, including those added in this loop, and the paired account
                    // id, or -1, becomes the fourth SimLine argument.
                    for (int i = 0; i < count; i++) {
                        SubscriptionInfo info = subInfos.get(i);
                        int id = info.getSubscriptionId();
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), info.createIconBitmap(context));
                        SpannableString operator = createDisplayName(context, info);
                        int slotId = pairSubscription(context, lines, info);
                        lines.add(new SimLine(drawable, operator, id, slotId, false));
                    }
                }
            } catch (SecurityException secEx) {
                // Entries added before the exception stay in the list that is handed to the
                // parent.
                lines = super.appendSimEntry(context, lines);
            }
            return lines;
        }
        return super.appendSimEntry(context, lines);
    }

    private int getMcc(@NonNull SubscriptionInfo subInfo) {
        String mccString = subInfo.getMccString();
        // A null MCC maps to 0. For example, "310" gives 310.
        return mccString == null ? 0 : Integer.parseInt(mccString);
    }

    private int getMnc(@NonNull SubscriptionInfo subInfo) {
        String mncString = subInfo.getMncString();
        // A null MNC maps to 0. Parsing drops leading zeros, so "08" gives 8, and the log line
        // below pads it back.
        return mncString == null ? 0 : Integer.parseInt(mncString);
    }

    /**
     * Pairs a subscription to a an internal account id.
     *
     * @param lines SIM entries
     * @param subInfo Active Subscription card
     * @return UniPhone accountId that pairs to subInfo
     */
    private int pairSubscription(Context context, @NonNull List<SimLine> lines, @NonNull SubscriptionInfo subInfo) {
        // Without a service, no matching is attempted and the result is -1.
        if (service != null) {
            int ssOperatorCode = 0;
            int ssNetworkCode = 0;
            int currentRoamMnc = 0;

            String ssPhonenumber = subInfo.getNumber();

            // See if our provisioning settings match that of this subscription
            // -> Only pair if settings are empty or if settings match.
            ssOperatorCode = ProvisioningSettings.getMcc();
            ssNetworkCode = ProvisioningSettings.getMnc();
            currentRoamMnc = ProvisioningSettings.getRoamingMnc();
            int mncCode = getMnc(subInfo);
            // A provisioned MCC of 0 means unset and matches any SIM, ignoring MNC. Otherwise the
            // MCCs must be equal and the provisioned MNC must be 0, equal the SIM MNC, or equal
            // the roaming MNC. For example, with provisioned 204, 8 and roaming 16: SIM 204/16
            // matches, and SIM 208/16 goes to the log and returns -1.
            boolean localProvisioningMatch =
                    ((ssOperatorCode == 0) || (ssOperatorCode == getMcc(subInfo) &&
                            (ssNetworkCode == 0 || ssNetworkCode == mncCode ||
                                    currentRoamMnc == mncCode)));
            if (localProvisioningMatch) {

                // BEGIN MSISDN MATCHING
                if ((ssPhonenumber != null) && !ssPhonenumber.isEmpty()) {
                    UniPhoneLog.d("SubscriptionManager_API29", "Simcard has a MSISDN");
                    String normalizedPhoneNumber = PhoneNumber.NumberToMsisdn(context, ssPhonenumber);
                    int accountId = service.getSlotIndex(normalizedPhoneNumber);
                    if (accountId >= 0) {
                        for (SimLine entry : lines) {
                            if ( entry.getAccountId() == accountId ) {
                                UniPhoneLog.d("SubscriptionManager_API29", "Paired Account found: " + accountId);
                                entry.setSubscriptionId( subInfo.getSubscriptionId() );
                                break;
                            }
                        }
                    }
                    return accountId;
                }
                // END MSISDN MATCHING
                // BEGIN MCC/MNC match with empty MSISDN
                else {
                    UniPhoneLog.d("SubscriptionManager_API29", "Simcard doesn't have a MSISDN");

                    // match on network code only
                    for(SimLine entry : lines) {
                        int accountId = entry.getAccountId();
                        if (accountId >= 0) {
                            AccountSettings account = service.getSlotAt(accountId);
                            if (account != null) {
                                // An entry qualifies only when its routing target is its own
                                // account id and it has no subscription yet. The first qualifying
                                // entry wins, so two SIMs with the same MNC pair with different
                                // entries in list order.
                                if (account.isRoutingTargetSet() && (account.getRoutingTarget() == accountId)
                                        && (entry.getSubscriptionId() < 0) && account.matchesNetworkCode( getMnc(subInfo))) {
                                    UniPhoneLog.d("SubscriptionManager_API29", "Paired Account found: " + account.getAccountId());
                                    entry.setSubscriptionId( subInfo.getSubscriptionId() );
                                    return accountId;
                                }
                                int normalNw = account.getNetworkCode(false);
                                int roamNw = account.getNetworkCode(true);
                                UniPhoneLog.d("SubscriptionManager_API29",
                                              "Does not pair with account with MNC: " + normalNw +
                                              " Roaming MNC: " + roamNw );
                            }
                        }
                    }
                }
            }

            // An MNC below 10 gets a leading zero, so MCC 204 and MNC 8 log as "20408".
            int logMncCode = getMnc(subInfo);
            UniPhoneLog.d("SubscriptionManager_API29",
                    "No Paired Account found. " +
                    "For Sim with operator: " + "" + getMcc(subInfo) + (logMncCode < 10 ? "0" + logMncCode : logMncCode) +
                    " and MSISDN: " + subInfo.getNumber());
        }
        // -1 means unpaired. It is also reached when provisioning does not match or no entry
        // qualifies by network code.
        return -1;
    }

}
