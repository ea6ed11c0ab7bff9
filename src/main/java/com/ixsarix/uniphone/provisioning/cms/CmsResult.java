package com.ixsarix.uniphone.provisioning.cms;

/**
 * Interface to handle return result from CMS.
 */
public interface CmsResult {

    /**
     * Get error code value and return as integer.
     *
     * @return int errorCode
     */
    int getErrorCode();

    /**
     * Get operation Code value and return as integer.
     *
     * @return int operationCode
     */
    int getOperationCode();
}
