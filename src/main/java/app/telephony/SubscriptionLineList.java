/*
 * Builds the SIM line list from the platform SubscriptionManager, adding one SimLine per active
 * subscription with its icon and display name. appendSimEntry is the hook that SimLineList's
 * loading and getLinesOrDefault call. Without the manager or the READ_PHONE_STATE permission, or
 * on a SecurityException, it falls back to the superclass's single SIM entry. Display names
 * compare each subscription with getDefaultSubId, which subclasses override for the platform
 * method available to them.
 */
package app.telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import app.settings.SimController;
import app.telephony.line.SimLine;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * SubscriptionManager is only available on SDK >= 22
 * This list manager queries inserted SIMs by their subscription ID
 */
class SubscriptionLineList extends SimLineList {
    final SubscriptionManager subscriptionManager;

    SubscriptionLineList(Context context, TelephonyApi telephonyApi, SimController serviceProvider) {
        // pass flag to not initialize automatically to prevent NPE
        super(context, telephonyApi, serviceProvider, false);
        // Assigned before loadLines runs, since loading reaches the overridden appendSimEntry,
        // which reads this field.
        this.subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Load lines now that the subscription manager is set
        this.lines = loadLines();
    }

    @Override
    List<SimLine> appendSimEntry(Context context, List<SimLine> list) {
        // Returns list instance from subscription manager when available
        if (subscriptionManager != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            try {
                // A null result means no active subscriptions were reported; the list is then
                // returned without any SIM entry, unlike the fallback paths.
                List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptions != null) {
                    int subId;
                    for (int i = 0, s = subscriptions.size(); i < s; i++) {
                        SubscriptionInfo info = subscriptions.get(i);
                        subId = info.getSubscriptionId();
                        Drawable d;
                        try {
                            // If building the icon bitmap throws a null pointer, the default SIM
                            // icon is used instead.
                            d = new BitmapDrawable(context.getResources(), info.createIconBitmap(context));
                        } catch (NullPointerException ignore) {
                            // Fall back to the default SIM icon
                            d = ContextCompat.getDrawable(context, DrawableRes.ic_sim);
                        }

                        SpannableString sName = createDisplayName(context, info);

                        // The subscription id goes in as the index argument: resolveSubscriptionId
                        // looks up the operator at that index and, if a service slot matches, sets
                        // that slot's line position to the id; its return value, the slot or -1,
                        // becomes this line's position.
                        int position = resolveSubscriptionId(list, subId);

                        // Lines built from the manager are never marked default.
                        SimLine line = new SimLine(d, sName, subId, position, false);
                        UniPhoneLog.d("SubscriptionManager_API22", line.toString());
                        list.add(line);
                    }
                }


            } catch (SecurityException e) {
                // Covers the permission being revoked between the check and the query.
                return super.appendSimEntry(context, list);
            }
        } else {
            return super.appendSimEntry(context, list);
        }
        return list;
    }

    /**
     * Builds the current Sim Lines using the subscription manager when available
     */
    @Override
    public List<SimLine> getLinesOrDefault(Context context) {
        // With a manager, the service notifications plus the subscription entries are built here;
        // otherwise the superclass path runs, whose appendSimEntry call still dispatches to this
        // override and falls back from there.
        if (subscriptionManager != null) {
            List<SimLine> list;
            if (service != null) {
                list = service.buildNotifications(context);
            } else {
                list = new ArrayList<>();
            }
            return appendSimEntry(context, list);
        } else {
            return super.getLinesOrDefault(context);
        }
    }

    @Override
    public int getDefaultSubId() {
        if (subscriptionManager != null) {
            try {
                // Reflective call to getDefaultSubId; any failure, including a missing method or a
                // non-Integer result, is logged and yields the superclass's 0.
                return (Integer) subscriptionManager.getClass().getMethod("getDefaultSubId").invoke(subscriptionManager);
            } catch (Exception e) {
                UniPhoneLog.e("SubscriptionManager_API22", e.getMessage());
            }
        }

        return super.getDefaultSubId();
    }

    /**
     * Creates the display name of a subscription; non-default subscriptions get a hint that a redial is required
     */
    SpannableString createDisplayName(Context context, SubscriptionInfo info) {
        // Called for every subscription, so the reflective lookup runs once per entry.
        final int defaultSubId = getDefaultSubId();
        CharSequence sExt = info.getDisplayName();
        SpannableString sName;
        // No display name yields an empty label; the default subscription keeps its name
        // unchanged.
        if (sExt == null) {
            sName = new SpannableString("");
        } else if (info.getSubscriptionId() == defaultSubId) {
            sName = new SpannableString(sExt);
        } else {
            CharSequence sType;
            String t = sExt.toString();
            // b marks where the hint starts, right after the name; for the name "Work" b is 4, so
            // the newline and hint text from index 4 to the end get three-quarter size and the
            // background colour.
            int b = t.length();
            sType = context.getString(StringResourceIds.query_dialing_redial_required);
            sName = new SpannableString(t + "\n" + sType);
            int e = sName.length();
            sName.setSpan(new RelativeSizeSpan(0.75f), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sName.setSpan(new ForegroundColorSpan(backgroundColor), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sName;
    }
}
