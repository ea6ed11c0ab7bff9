/*
 * Boolean, int and string values are turned into text, encrypted through SecureUtilities, and
 * stored as strings under the same key in the wrapped editor. apply() forwards to that editor to
 * persist the pending writes.
 */
package com.ixsarix.uniphone.storage;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

class EncryptingEditor implements SharedPreferences.Editor {

    /**
     * The editor of the backing preferences; every value this class stores ends up in it as an
     * encrypted string.
     */
    private final SharedPreferences.Editor delegate;

    EncryptingEditor(SharedPreferences.Editor delegate) {
        this.delegate = delegate;
    }

    @Override
    public SharedPreferences.Editor clear() {
        return null;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        // The boolean is encrypted as the text "true" or "false", which getBoolean later decrypts
        // and parses.
        String enc = SecureUtilities.encryptBoolean(value);
        delegate.putString(key, enc);
        return delegate;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        return null;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        // The int is encrypted as decimal text, for example 7 becomes "7", which getInt parses
        // back.
        String enc = SecureUtilities.encryptInt(value);
        delegate.putString(key, enc);
        return delegate;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        return null;
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        // A null value throws NullPointerException inside encrypt. An empty string is stored as
        // "", which the getters treat as absent.
        String enc = SecureUtilities.encryptString(value);
        delegate.putString(key, enc);
        return delegate;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void apply() {
        // Pending puts are written asynchronously by the underlying editor only once this runs.
        delegate.apply();
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        return null;
    }
}
