package app.sim;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

import java.util.Locale;

/**
 * One active SIM, as offered by the wizard's pickers and sent with the activate request. Text
 * getters never return null.
 */
public class SimSubscription {
    private final int subscriptionId;
    private final String number;
    private final String carrierName;
    private final int simOperator;
    private final Bitmap icon;
    private final int slot;
    private String displayName;
    private String countryIso = "";

    /**
     * A subscription from the subscription manager (Android 5.1 and later).
     *
     * @param mccMnc MCC and MNC joined into one number, such as 22801.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SimSubscription(Context context, SubscriptionInfo info, String displayName, int mccMnc) {
        // Android 5.1 or later only; the null carrier name becomes "" before the main constructor
        // runs.
        this(info.getSubscriptionId(),
                info.getNumber(),
                info.getCarrierName() == null ? "" : info.getCarrierName().toString(),
                mccMnc,
                createIcon(context, info),
                info.getSimSlotIndex());
        // Replaces the carrier name that the main constructor uses as the display name.
        this.displayName = displayName == null ? "" : displayName;
        // Only this constructor sets the country; the other leaves it "" so getCountryCode falls
        // back to the device.
        this.countryIso = info.getCountryIso() == null ? "" : info.getCountryIso();
    }

    /**
     * @param simOperator MCC and MNC joined into one number, 0 when unknown.
     * @param icon        SIM icon, or null for none.
     */
    public SimSubscription(int subscriptionId, String number, String carrierName, int simOperator,
            Bitmap icon, int slot) {
        this.subscriptionId = subscriptionId;
        this.number = number == null ? "" : number;
        this.carrierName = carrierName == null ? "" : carrierName;
        this.simOperator = simOperator;
        this.icon = icon;
        this.slot = slot;
        // The display name defaults to the carrier name, so it is never null.
        this.displayName = this.carrierName;
    }

    /**
     * createIconBitmap can throw on some devices; the subscription then has no icon.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static Bitmap createIcon(Context context, SubscriptionInfo info) {
        try {
            return info.createIconBitmap(context);
        } catch (RuntimeException e) {
            UniPhoneLog.w(SimSubscription.class.getSimpleName(), "No SIM icon: " + e.getMessage());
            return null;
        }
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * The SIM's own number as the network reports it; often empty.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Same value as getNumber().
     */
    public String getPhoneNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public int getSimOperator() {
        return simOperator;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * The SIM icon, or null when there is none.
     */
    public Drawable getIcon(Context context) {
        return icon == null ? null : new BitmapDrawable(context.getResources(), icon);
    }

    /**
     * "SIM 1", "SIM 2", ... after the slot index.
     */
    public String getSlotLabel(Context context) {
        // The slot index is zero-based; slot 0 shows as "SIM 1".
        return context.getString(R.string.sim_slot_label, slot + 1);
    }

    /**
     * The ISO country code of the SIM, upper case; "" when unknown.
     */
    public String getCountryCode(Context context) {
        String iso = countryIso;
        if (iso.isEmpty()) {
            // The fallback asks the default TelephonyManager, not one tied to this subscription.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimCountryIso() != null) {
                iso = tm.getSimCountryIso();
            }
        }
        // Example: "ch" becomes "CH"; the root locale keeps the case change independent of the
        // device language.
        return iso.toUpperCase(Locale.ROOT);
    }

    /**
     * The IMSI of this SIM, or "" when it cannot be read (no permission, no carrier privileges).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        try {
            // Before Android 7.0 there is no per-subscription manager, so the default SIM's IMSI
            // is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tm = tm.createForSubscriptionId(subscriptionId);
            }
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            UniPhoneLog.e(SimSubscription.class.getSimpleName(), e.getMessage());
            return "";
        }
    }

    @Override
    public String toString() {
        // Leaves out the number and names.
        return "SimSubscription{id=" + subscriptionId + ", slot=" + slot + ", operator=" + simOperator + "}";
    }
}
