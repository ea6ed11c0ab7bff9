/*
 * Reads and writes one stored boolean flag; when it is true, PrireFenAdapter shows the provisioned
 * text for its leading empty row.
 */
package app.prirefen;

import com.ixsarix.uniphone.storage.SecurePrefs;

public class NotificationUtils {
	public static boolean isProvisioned() {
		return SecurePrefs.readBoolean("settings_provisioned_gate_phones");
	}

	public static void setProvisioned(boolean value) {
		SecurePrefs.writeBoolean("settings_provisioned_gate_phones", value);
	}
}
