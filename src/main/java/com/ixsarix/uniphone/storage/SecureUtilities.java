/*
 * Strings are encrypted with AES in CBC mode with PKCS5 padding, using a key derived on every call
 * from the two static secrets through PBEKeySpec. encrypt prepends a fresh random 16-byte IV,
 * Base64-encoded, to the Base64 ciphertext; decrypt splits that combined text at 25 characters.
 * The typed helpers turn booleans and ints into text before encryption and parse it back after.
 * setKeys must run before either direction can build a key.
 */
package com.ixsarix.uniphone.storage;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class SecureUtilities {

    private static String userSecret;
    private static String deviceKey;
    /**
     * One Cipher is shared and reinitialized on every call. Cipher is not thread-safe, so calls
     * must be serialized, as SecurePrefs does with its lock. If getInstance fails, this stays null
     * and later calls throw NullPointerException.
     */
    private static Cipher cipher;

    static {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    static boolean decryptBoolean(String string) {
        return Boolean.parseBoolean(decrypt(string));
    }

    static int decryptInt(String string) {
        // Throws NumberFormatException when decrypt returns "" after a failure;
        // EncryptedSharedPreferences catches it.
        return Integer.parseInt(decrypt(string));
    }

    static String decryptString(String string) {
        return decrypt(string);
    }

    private static String decrypt(String string) {
        // This mirrors encrypt, which turns "" into "".
        if (string.length() == 0) {
            return "";
        }

        // The first 25 characters hold the Base64-encoded 16-byte IV (including its trailing line break)
        String stringIV=string.substring(0, 25);
        String encrypted=string.substring(25);
        // Stays "" when one of the listed exceptions is caught. SecurityException from buildKey
        // and IllegalArgumentException from bad Base64 are not caught and propagate to the caller.
        String result="";
        try {
            byte[] iv=Base64.decode(stringIV, Base64.DEFAULT);
            IvParameterSpec ivParametersSpec=new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, buildKey(), ivParametersSpec);
            byte[] encryptedBytes=Base64.decode(encrypted, Base64.DEFAULT);
            byte[] bytes=cipher.doFinal(encryptedBytes);
            result = new String(bytes, "UTF-8");
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("TrulyRandom")
    private static String encrypt(String string) {
        String stringIV;
        String stringEnc;
        String stringBoth="";
        // Empty input is stored as "", which readers treat as absent.
        if (string.length()==0) {
            return stringBoth;
        }
        byte[] iv=generateIv();
        IvParameterSpec ivParametersSpec= null;
        byte[] encrypted=null;
        try {
            ivParametersSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(), ivParametersSpec);
            encrypted=cipher.doFinal(string.getBytes("UTF-8"));
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException | BadPaddingException | InvalidKeyException e) {
            UniPhoneLog.e("SecureUtilities", e.getMessage());
            e.printStackTrace();
        }
        // With DEFAULT flags, 16 bytes encode to 24 characters plus a line break, giving 25. This
        // is the width decrypt strips and the length at or below which the readers return
        // defaults.
        stringIV=Base64.encodeToString(iv, Base64.DEFAULT);
        stringEnc=Base64.encodeToString(encrypted, Base64.DEFAULT);
        stringBoth=stringIV+stringEnc;
        return stringBoth;
    }

    static String encryptInt(int value) {
        return encrypt("" + value);
    }

    static String encryptString(String mBuilder) {
        return encrypt(mBuilder);
    }

    public static native String getDeviceKey();

    static String encryptBoolean(boolean b) {
        return encrypt((""+b));
    }

    private static byte[] generateIv() {
        SecureRandom random = null;
        byte[] iv=null;
        try {
            // 16 bytes matches the AES block size that CBC requires for its IV.
            random = SecureRandom.getInstance("SHA1PRNG");
            iv=new byte[16];
            random.nextBytes(iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return iv;
    }

    private static SecretKey buildKey() {
        // Unset or empty secrets raise an unchecked SecurityException. The getters in
        // EncryptedSharedPreferences catch it, but the editor's put methods let it propagate.
        if (userSecret ==null || deviceKey ==null || userSecret.length()==0 || deviceKey.length()==0) {
            throw new SecurityException();
        }
        SecretKeySpec key_aes=null;
        try {
            // deviceKey is the password and the UTF-8 bytes of userSecret are the salt, with 1000
            // iterations and a 256-bit output for an AES-256 key.
            PBEKeySpec keySpec= new PBEKeySpec(deviceKey.toCharArray(), userSecret.getBytes("UTF-8"),1000, 256);
            SecretKeyFactory factory=SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
            SecretKey key=factory.generateSecret(keySpec);
            // The derived bytes are rewrapped as an AES key so the AES cipher accepts them.
            key_aes=new SecretKeySpec(key.getEncoded(),"AES");
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key_aes;
    }

    static boolean isKeyMissing() {
        // Only null is checked here; empty strings pass this test but are rejected in buildKey.
        return (userSecret ==null || deviceKey==null);
    }

    static void setKeys(String androidId, String phone) {
        // SecurePrefs.initialize passes the Android ID here and the native device key as the
        // second argument.
        userSecret =androidId;
        deviceKey =phone;
    }
}
