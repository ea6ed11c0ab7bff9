package app.telephony.line;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;

import subscriptions.SubscriptionItem;
import subscriptions.SubscriptionTag;

/**
 * One dialing line. A SIM line carries the subscription id of the SIM and the slot of the account
 * it pairs with (-1 when none). A virtual line is the app's VoIP line of an account; its
 * subscription id is -1 until a SIM is paired with the account.
 */
public class SimLine implements Line, SubscriptionItem, SubscriptionTag {
    private final Drawable icon;
    private final SpannableString title;
    private int subscriptionId;
    private final int slot;
    private final boolean virtual;
    private int position = -1;

    /**
     * @param icon           line icon
     * @param title          text shown for the line
     * @param subscriptionId SIM subscription id, negative when the line has no SIM
     * @param slot           account slot (account id) the line belongs or pairs to, -1 when none
     * @param virtual        true for the app's VoIP line of an account
     */
    public SimLine(Drawable icon, SpannableString title, int subscriptionId, int slot, boolean virtual) {
        this.icon = icon;
        this.title = title;
        this.subscriptionId = subscriptionId;
        this.slot = slot;
        this.virtual = virtual;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public CharSequence getName() {
        return title;
    }

    @Override
    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * A virtual line starts at -1 and takes the SIM's subscription id here once a SIM is paired
     * with its account.
     */
    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public boolean isActive() {
        // A line counts as active only when it belongs or pairs to an account slot. The
        // subscription id plays no part, so a SIM line with no paired account is inactive.
        return slot >= 0;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * The slot is the account id, so this returns the same value as getSlot.
     */
    public int getAccountId() {
        return slot;
    }

    /**
     * Index of the SIM (dual-SIM-selection index) the line was matched with, -1 when none.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Stays -1 until a match is recorded. Nothing here checks the index against the number of
     * SIMs.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "SimLine{subscriptionId=" + subscriptionId + ", slot=" + slot + ", position=" + position
                + ", virtual=" + virtual + ", title=" + title + "}";
    }
}
