/*
 * Saves each given phone book entry through the shared DAO on a background thread, and does
 * nothing without a UniPhoneService instance.
 */
package app.prirefen;

import android.os.AsyncTask;

import app.phonebook.PhoneBookDatabase;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Async task to save (update or insert) a phone book entry.
 */
class SavePrireFenTask extends AsyncTask<PhoneBookEntry, Void, Void> {
	@Override
	protected Void doInBackground(PhoneBookEntry... params) {
		UniPhoneService uniphone = UniPhoneService.getInstance();
		if (uniphone != null) {
			for (PhoneBookEntry entry : params) {
				// A priority above zero means the entry is updated; at zero or below, the entry is
				// inserted as new.
				if (entry.getPriority() > 0) {
					PhoneBookDatabase.dao.update(entry);
				} else {
					PhoneBookDatabase.dao.insert(entry);
				}
			}
		}
		return null;
	}
}
