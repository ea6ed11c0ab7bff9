package app.provisioning;

/**
 * One wizard stage, bracketed by start and stop, reporting getResult.
 */
public interface ProvisioningStep {
    void start();
    void stop();
    Object getResult();
}
