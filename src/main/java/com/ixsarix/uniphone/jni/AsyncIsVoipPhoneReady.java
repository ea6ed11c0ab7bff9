/*
 * Runs UniPhoneService.isVoipReady() on a background thread and passes its Boolean to the stored
 * callback on the main thread once the check finishes.
 */
package com.ixsarix.uniphone.jni;

import android.os.AsyncTask;

import com.ixsarix.uniphone.UniPhoneService;

import callback.ResultCallback;

public class AsyncIsVoipPhoneReady extends AsyncTask<Void, Void, Boolean> {
    private final ResultCallback<Boolean> mResult;

    /**
     * Checks asynchronously whether the VoIP phone is ready.
     *
     * @param callback The result callback.
     */
    public AsyncIsVoipPhoneReady(ResultCallback<Boolean> callback) {
        mResult = callback;
    }

    @Override
    protected Boolean doInBackground(Void ... arg0) {
        return UniPhoneService.isVoipReady();
    }

    @Override
    protected void onPostExecute(Boolean bResult) {
        // The callback from the constructor must be non-null, since it is called here without a
        // check.
        mResult.onResult(bResult);
    }
}
