/*
 * Call settings bundled with an account and an expiry time; callers test expiry by passing the
 * current time to isExpired.
 */
package app.call;

public class ExpiringCallSettings implements CallSettings {
    public final long expiryTime;
    public final AccountConfig config;
    public final DimensionPair size;
    public final MediaFlags flags;

    public ExpiringCallSettings(long expiryTime, AccountConfig config, DimensionPair size,  MediaFlags flags,
                                int firstUnused, int secondUnused) {
        this.expiryTime = expiryTime;
        this.config = config;
        this.size = size;
        this.flags = flags;
    }

    @Override
    public DimensionPair getSize() {
        return size;
    }

    @Override
    public MediaFlags getFlags() {
        return flags;
    }

    public AccountConfig getConfig() {
        return config;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * The test is strictly less than: with expiryTime 1000, now 1000 gives false and now 1001
     * gives true, so the expiry instant itself still counts as valid.
     */
    public boolean isExpired(long now) {
        if (expiryTime < now)
            return true;
        else
            return false;
    }
}
