/*
 * Stand-in for the device side of the encrypted preference store:
 * - the engine's device key (native getDeviceKey): a stable key for this device, made from its
 *   ANDROID_ID and the app's package name;
 * - the device's ANDROID_ID, which a real device always has and Robolectric leaves unset;
 * - the key factory that SecureUtilities asks the platform for by its own algorithm name: this
 *   device provides one under that name, doing PBKDF2 with HMAC-SHA256.
 */
package stubs;

import android.content.Context;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.SecretKeyFactorySpi;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixsarix.uniphone.storage.SecureUtilities")
public class ShadowSecureUtilities {

    /** The algorithm name under which SecureUtilities asks for its key factory. */
    static final String KEY_FACTORY_NAME = "PBFKoilATO013Tpv556WtsMPH-OSC-IC";

    /** A key factory of this device: PBKDF2 with HMAC-SHA256. */
    public static class DeviceKeyFactory extends SecretKeyFactorySpi {
        private final SecretKeyFactory pbkdf2;

        public DeviceKeyFactory() throws NoSuchAlgorithmException {
            pbkdf2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        }

        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            return pbkdf2.generateSecret(keySpec);
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            return pbkdf2.getKeySpec(key, keySpec);
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            return pbkdf2.translateKey(key);
        }
    }

    static {
        if (Security.getProvider("UniphoneDevice") == null) {
            Provider provider = new Provider("UniphoneDevice", "1.0", "key factory of the stand-in device") {};
            provider.put("SecretKeyFactory." + KEY_FACTORY_NAME, DeviceKeyFactory.class.getName());
            Security.addProvider(provider);
        }
    }

    @Implementation
    protected static String getDeviceKey() throws NoSuchAlgorithmException {
        Context context = RuntimeEnvironment.getApplication();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = Long.toHexString(new SecureRandom().nextLong());
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        StringBuilder key = new StringBuilder();
        for (byte b : digest) key.append(String.format("%02x", b));
        return key.toString();
    }
}
