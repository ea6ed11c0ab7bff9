/*
 * A static facade over a single EncryptedSharedPreferences instance. initialize() must run first:
 * it sets the cipher secrets and creates the instance, and any read or write before that throws
 * NullPointerException. Every read and write holds one shared monitor. Scoped variants prefix the
 * key with a scope, and lists and maps are flattened into comma-joined strings before encryption.
 */
package com.ixsarix.uniphone.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurePrefs {

    /**
     * Null until initialize() runs; isUnavailable() reports this.
     */
    private static EncryptedSharedPreferences instance;
    /**
     * All synchronized blocks use this monitor. Because the lock is reentrant, nested calls such
     * as readScopedIntMap into readScopedString do not deadlock, and calls into the one shared
     * Cipher are serialized.
     */
    private static final Boolean lock= Boolean.TRUE;

    public static boolean readBoolean(String key) {
        synchronized (lock) {
            return instance.getBoolean(key, false);
        }
    }

    public static boolean readScopedBoolean(String key, String scope) {
        synchronized (lock){
            return instance.getBoolean(scopedKey(key, scope), false);
        }
    }

    public static int readScopedInt(String key, String scope) {
        synchronized (lock){
            return instance.getInt(scopedKey(key, scope), 0);
        }
    }

    public static Map<String, Integer> readScopedIntMap(String key, String scope) {
        synchronized (lock) {
            Map<String, Integer> result = new HashMap<>();
            // For example "a,1,b,2," splits to [a,1,b,2] because split drops trailing empty
            // strings, and the pairs are read at i=1 and i=3. An empty string splits to [""],
            // which gives an empty map. With an odd count the last key is ignored, and a
            // non-numeric value throws NumberFormatException.
            String[] split = readScopedString(key, scope).split(",");
            for (int i = 1; i < split.length; i += 2) {
                result.put(split[i - 1], Integer.valueOf(split[i]));
            }
            return result;
        }
    }

    private static String scopedKey(String key, String scope) {
        // For example key "volume" with scope "user1" gives "user1:volume", and an empty key gives
        // just "user1".
        return key.isEmpty() ? scope : scope + ":" + key;
    }

    public static String readScopedString(String key, String scope) {
        synchronized (lock) {
            return instance.getString(scopedKey(key, scope), "");
        }
    }

    public static List<String> readScopedList(String key, String scope) {
        synchronized (lock) {
            String s = readScopedString(key, scope);
            if (s.isEmpty()) {
                return new ArrayList<>();
            }
            // Arrays.asList returns a fixed-size list, so add or remove throws
            // UnsupportedOperationException. Elements must not contain commas or they split apart.
            return Arrays.asList(s.split(","));
        }
    }

    public static String readScopedValue(String key, String scope) {
        synchronized (lock){
            // Performs the same lookup as readScopedString.
            return instance.getString(scopedKey(key, scope), "");
        }
    }

    public static int readInt(String key) {
        synchronized (lock) {
            return instance.getInt(key, 0);
        }
    }

    public static String readString(String key) {
        synchronized (lock) {
            return instance.getString(key, "");
        }
    }

    public static List<String> readList(String key) {
        synchronized (lock) {
            String s = readString(key);
            if (s.isEmpty()) {
                return new ArrayList<>();
            }
            return Arrays.asList(s.split(","));
        }
    }

    public static boolean isUnavailable() {
        // Only null values are checked here and no lock is taken; empty secrets pass this test but
        // still make every read fall back to defaults.
        return (instance == null || SecureUtilities.isKeyMissing());
    }

    public static void writeBoolean(String key, boolean value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = instance.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void writeScopedBoolean(String key, String scope, boolean value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = instance.edit();
            editor.putBoolean(scopedKey(key, scope), value);
            editor.apply();
        }
    }

    public static void writeScopedInt(String key, String scope, int value) {
        synchronized (lock){
            SharedPreferences.Editor editor = instance.edit();
            editor.putInt(scopedKey(key, scope), value);
            editor.apply();
        }
    }

    public static void writeScopedIntMap(String key, String scope, Map<String, Integer> map) {
        synchronized (lock) {
            String value = "";
            // For example {a=1, b=2} becomes "a,1,b,2," in HashMap iteration order. The trailing
            // comma is harmless because split drops it, but keys must not contain commas.
            if (map.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    builder.append(entry.getKey()).append(",").append(entry.getValue()).append(",");
                }
                value = builder.toString();
            }
            writeScopedString(key, scope, value);
        }
    }

    public static void writeScopedString(String key, String scope, String value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = instance.edit();
            editor.putString(scopedKey(key, scope), value);
            editor.apply();
        }
    }

    public static void writeScopedList(String key, String scope, List<String> list) {
        synchronized (lock) {
            String value = "";
            if (list.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // For example ["x","y"] becomes "x,y". A list holding only "" is written as "",
                // which reads back as an empty list.
                builder.append(list.get(0));
                for (int i = 1; i < list.size(); i++) {
                    builder.append(",").append(list.get(i));
                }
                value = builder.toString();
            }
            writeScopedString(key, scope, value);
        }
    }

    public static void writeScopedRaw(String key, String scope, String value) {
        synchronized (lock){
            SharedPreferences.Editor editor = instance.edit();
            // This still goes through the encrypting editor, so the value is stored encrypted
            // exactly as in writeScopedString.
            editor.putString(scopedKey(key, scope), value);
            editor.apply();
        }
    }

    public static void writeInt(String key, int value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = instance.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void writeString(String key, String value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = instance.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void writeList(String key, List<String> list) {
        synchronized (lock) {
            String value = "";
            if (list.size() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(list.get(0));
                for (int i = 1; i < list.size(); i++) {
                    builder.append(",").append(list.get(i));
                }
                value = builder.toString();
            }
            writeString(key, value);
        }
    }

    public static void initialize(Context context) {
        String deviceKey = SecureUtilities.getDeviceKey();
        // The secrets must be set before any read or write, because every encrypt and decrypt
        // derives its key from them.
        SecureUtilities.setKeys(PermissionHelper.getAndroidId(context),deviceKey);
        // The stored instance keeps the application context rather than the caller's.
        instance = new EncryptedSharedPreferences(context.getApplicationContext());
    }
}
