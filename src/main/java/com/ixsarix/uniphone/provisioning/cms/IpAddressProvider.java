package com.ixsarix.uniphone.provisioning.cms;

/**
 * The certificate pins of one CMS provider, as stored by ProvisioningSettings.saveServiceProviderPins
 * (four entries per provider, in this order).
 */
public class IpAddressProvider {
    /**
     * The four fields keep the stored order: firstPin is the provider's first saved entry and
     * fourthPin its last.
     */
    public final String firstPin;
    public final String secondPin;
    public final String thirdPin;
    public final String fourthPin;

    public IpAddressProvider(String firstPin, String secondPin, String thirdPin, String fourthPin) {
        this.firstPin = firstPin;
        this.secondPin = secondPin;
        this.thirdPin = thirdPin;
        this.fourthPin = fourthPin;
    }
}
