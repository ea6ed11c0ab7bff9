package subscriptions;

import android.graphics.drawable.Drawable;

/**
 * A row of the dialing-line chooser.
 */
public interface SubscriptionItem {
    Drawable getIcon();

    /**
     * The label shown for the row, beside the drawable from getIcon.
     */
    CharSequence getName();
}
