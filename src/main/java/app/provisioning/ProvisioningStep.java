package app.provisioning;

/**
 * One wizard page: submit is the Continue button, goBack the Back key, and getTaskHandle returns
 * the running task to retain across a configuration change.
 */
public interface ProvisioningStep {
    void submit();
    void goBack();
    Object getTaskHandle();
}
