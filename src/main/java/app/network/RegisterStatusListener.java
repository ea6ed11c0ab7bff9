package app.network;

/**
 * Told by SipRegisterManager whenever the register status changes; read it with
 * SipRegisterManager.getRegisterStatus().
 */
public interface RegisterStatusListener {
    /**
     * Carries no data; read the status when called.
     */
    void onRegisterStatusChanged();
}
