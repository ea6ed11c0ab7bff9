/*
 * Deletes each given phone book entry through the shared database DAO on a background thread, and
 * does nothing while no UniPhoneService instance exists.
 */
package app.prirefen;

import android.os.AsyncTask;

import app.phonebook.PhoneBookDatabase;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Async task to delete a phone book entry.
 */
class DeletePrireFenTask extends AsyncTask<PhoneBookEntry, Void, Void> {
	@Override
	protected Void doInBackground(PhoneBookEntry... params) {
		UniPhoneService uniphone = UniPhoneService.getInstance();
		if (uniphone != null) {
			for (PhoneBookEntry entry : params) {
				PhoneBookDatabase.dao.delete(entry);
			}
		}
		return null;
	}
}
