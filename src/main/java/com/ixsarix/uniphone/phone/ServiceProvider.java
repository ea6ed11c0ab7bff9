package com.ixsarix.uniphone.phone;

import com.ixsarix.uniphone.UniPhoneService;

/**
 * Interface to provide access to UniPhoneService to all containing fragments
 * by an activity that hosts them.
 */
public interface ServiceProvider {
    /**
     * Get the bound UniPhoneService.
     * @return active instance
     */
    UniPhoneService getUniPhoneService();
}
