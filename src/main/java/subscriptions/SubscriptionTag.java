package subscriptions;

/**
 * Tag of a dialing-line chooser row: the subscription the row dials with.
 */
public interface SubscriptionTag {
    /**
     * The subscription that a call from this row dials with.
     */
    int getSubscriptionId();
}
