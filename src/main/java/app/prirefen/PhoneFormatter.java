package app.prirefen;

import android.content.Context;

import app.settings.AccountSettings;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.StringResourceIds;

public class PhoneFormatter {

	/**
	 * Converts a number to international format using the default region code and national prefix.
	 *
	 * @param areaCode prefix put in front of the converted number.
	 */
    public static String toInternationalWithDefaults(Context context, String number, String areaCode) {
        // Uses the region code and national prefix from the string resources instead of the
        // account settings.
        return convertNumber(number, areaCode, context.getString(StringResourceIds.settings_number_conversion_region_code_default), context.getString(StringResourceIds.settings_number_conversion_national_prefix_default));
    }

    /**
     * Converts a number to international format using the region code and national prefix of the settings.
     *
     * @param areaCode prefix put in front of the converted number.
     */
    public static String toInternationalWithSettings(String number, String areaCode) {
        AccountSettings settings = SettingsStore.getInstance().getSlot();
        // The national dial prefix setting is passed as the national prefix.
        return convertNumber(number, areaCode, settings.getCountryCode(), settings.getNationalDialPrefix());
    }

    /**
     * Puts {@code prefix} in front of the number, unless the number already starts with it.
     */
    public static String addPrefix(String number, String prefix) {
        if (number.startsWith(prefix)) {
            return number;
        }
        return prefix + number;
    }

    /**
     * Converts a number made of digits and '+' to {@code prefix} followed by region code and number.
     * A leading national prefix is replaced by the region code, a leading "+" or "00" is removed
     * and the region code is added if the number does not start with it.
     * Other numbers are returned unchanged.
     *
     * @param prefix         prefix put in front of the converted number
     * @param regionCode     the region code, such as 41, 1, ...
     * @param nationalPrefix the national prefix, may be empty
     * @return the converted number.
     */
    private static String convertNumber(String number, String prefix, String regionCode, String nationalPrefix) {
        // Only strings made of digits and '+' are converted. Anything else, including an empty
        // string, is returned unchanged.
        if (number.matches("^[+0-9]+$")) {
            // Replace the national prefix by the region code, unless the number starts with "00".
            if (nationalPrefix.length() > 0 && number.startsWith(nationalPrefix) && !number.startsWith("00")) {
                // With region 41, national prefix 0 and prefix "+", the number 0791234567 becomes
                // +41791234567.
                return prefix + regionCode + number.substring(nationalPrefix.length());
            }
            // After a '+' or "00" is stripped, the region code is not added. A number that already
            // starts with the region code digits gets no second copy; for example, 791234567
            // becomes +41791234567, while 41791234567 stays +41791234567.
            if (number.startsWith("+")) {
                number = number.substring(1);
            } else if (number.startsWith("00")) {
                number = number.substring(2);
            } else if (!number.startsWith(regionCode)) {
                number = regionCode + number;
            }
            number = prefix + number;
        }
        return number;
    }
}
