/*
 * Values written through edit() are encrypted by SecureUtilities and kept as strings in one
 * private preferences file; the string, int and boolean getters read that stored text back and
 * decrypt it. Each getter returns the caller's default when the key is absent, when the stored
 * text is too short to hold the IV prefix, or when decryption or parsing throws. Decryption only
 * works once SecureUtilities has keys set.
 */
package com.ixsarix.uniphone.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import java.util.Map;
import java.util.Set;

public class EncryptedSharedPreferences implements SharedPreferences {

    private final SharedPreferences prefs;

    public EncryptedSharedPreferences(Context context) {
        // The file name is fixed, so every instance reads and writes the same backing file.
        prefs = context.getSharedPreferences("ixsarix_preferences", Context.MODE_PRIVATE);
    }
    @Override
    public Map<String, ?> getAll() {
        return null;
    }

    @Override
    public String getString(String key, String defaultValue) {
        // A null default becomes "", so the stored lookup never yields null and length() below is
        // always callable.
        if (defaultValue==null){
            defaultValue="";
        }
        String val=prefs.getString(key, defaultValue);
        // Encrypted text starts with a 25-character IV prefix, so anything of 25 or fewer
        // characters cannot hold ciphertext. This also catches a missing key, because the lookup
        // then returns the default itself; for example, a default of "" has length 0 and is
        // returned as is.
        if (val.length()<=25) {
            return defaultValue;
        }
        try {
            return SecureUtilities.decryptString(val);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return new ArraySet<>();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // A missing key yields the default's decimal text, for example "42", whose length of 2
        // sends it straight back as 42.
        String val=prefs.getString(key, String.valueOf(defaultValue));
        if (val.length()<=25) {
            return defaultValue;
        }
        try {
            return SecureUtilities.decryptInt(val);
        } catch (Exception e) {
            // decryptInt throws NumberFormatException when decryption returns "" after a cipher
            // failure, so a corrupted entry falls back to the default.
            return defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return 0;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return 0;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String val=prefs.getString(key, Boolean.valueOf(defaultValue).toString());
        if (val.length()<=25) {
            return defaultValue;
        }
        try {
            // Boolean.parseBoolean never throws, so an entry that decrypts to "" after a cipher
            // failure reads as false rather than as the default.
            return SecureUtilities.decryptBoolean(val);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public boolean contains(String key) {
        // This checks only whether the raw key is present, so it is true even for an entry that
        // would not decrypt.
        return prefs.contains(key);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public Editor edit() {
        // Each call wraps a fresh underlying editor, and nothing is stored until apply() runs on
        // it.
        return new EncryptingEditor(prefs.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are not supported
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are not supported
    }

}
