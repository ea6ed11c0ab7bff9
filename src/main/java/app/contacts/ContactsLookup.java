/*
 * Turns a dialed or incoming number into a Contact for display. getContactFromPartialNumber cuts
 * the number at a '#' or U+2217 suffix and sends negative numbers straight to getSpecialContact.
 * Other numbers are looked up in the device contacts provider by lookup key. The result, possibly
 * null, then passes through lookupNumberInPhoneBook, which checks the app's phone book table and
 * can retag or create a contact. Last, a special contact (withheld, voicemail, home or test call)
 * replaces the result when there is none or its id is -1.
 */
package app.contacts;

import app.prirefen.PhoneBook;
import app.prirefen.PhoneBookEntry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.phonebook.PhoneBookDatabase;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.settings.SettingsStore;
import app.settings.SimController;

public class ContactsLookup
{
    private static final String TAG = "ContactsLookup";

    /**
     * Returns null only when nothing matched and getSpecialContact also found nothing, for example
     * when no service instance is running. A SecurityException from the contacts query is logged,
     * and the method goes on with whatever contact it holds at that point.
     */
    @SuppressLint("MissingPermission")
    public static Contact getContactFromPartialNumber(String number)
    {
    	UniPhoneLog.d(TAG, "getContactFromPartialNumber: " + number);
    	Contact contact = null;
    	
		// Example: "5551234#31" becomes "5551234", while "#31" becomes "", which skips every
		// lookup below and ends in the withheld contact when the service is running.
		String dialNumber = stripDialSuffix(number);
    	
		try
		{
			if (dialNumber.length() > 0)
			{
			    UniPhoneService service = UniPhoneService.getInstance();
			    
			    if (service != null)
			    {
			        // Negative numbers are special contacts and are not looked up.
			        if(dialNumber.startsWith("-") == true)
			        {
		                // Returns right away, so a negative number never reaches the phone book,
		                // even when this gives null.
		                return getSpecialContact(dialNumber);
			        }
			        
			        Context context = service.getApplicationContext();

					// The PhoneLookup filter URI lets the provider match the number in its own
					// way, and only the lookup key column is requested.
					Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(dialNumber));
	                Cursor cursor = context.getContentResolver().query(lookupUri, new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null, null);
							
	                if (cursor != null)
	                {
	                	// When several contacts share the number, only the first row is used.
	                	if (cursor.getCount() > 0)
	                	{
	                		cursor.moveToFirst();
	                		
	                		Intent intent = new Intent(Intent.ACTION_PICK);
	                		UniPhoneLog.d(TAG, cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY)));
	                			                				        			
	        				// The lookup key becomes a Contacts lookup URI wrapped in an
	        				// ACTION_PICK intent, the form the Contact constructor takes here; the
	        				// intent is never started.
	        				intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY))));
	   		
	        				contact = new Contact(context, intent);
	                	}
	                	
			        	// Closed whether or not a row was found.
			        	cursor.close();
	                }
	                
	                // Runs whether or not the device had a match, so phone book kinds can retag a
	                // device contact, and the contact it returns is not null.
	                contact = lookupNumberInPhoneBook(service, dialNumber, contact);
			    }
			}
		}
		catch (SecurityException e)
		{
			UniPhoneLog.e(TAG, e.getMessage());
		}

        // Any contact whose id is -1 is replaced, not only a missing one, but only when a special
        // contact matches; otherwise the earlier contact is kept.
        if (contact == null || contact.getContactId() == -1L)
        {
            Contact specialContact = getSpecialContact(dialNumber);
            if (specialContact != null)
                contact = specialContact;
        }

    	return contact;
    }
    
    /**
     * Merges the app's phone book entry for the number with the device contact passed in. Gate
     * phone and home alarm entries retag an existing contact or create a named one, while other
     * kinds only fill in a missing contact. When nothing is found, the phone book is not open or
     * an IllegalStateException is thrown, a contact named after the dialed number is returned.
     */
    private static Contact lookupNumberInPhoneBook(Context context, String dialNumber, Contact contact) {
        try {
            UniPhoneLog.d(TAG, "LookupNumberInPhoneBook: " + dialNumber + " contact: " + contact);
            PhoneBook dao = PhoneBookDatabase.dao;
            if (dao != null) {
                // Entries are matched by the international form of the number, with an empty third
                // argument to NumberToInternational.
                PhoneBookEntry entry = dao.findByNumber(PhoneNumber.NumberToInternational(context,dialNumber,""));
                if (entry != null) {
                    switch (entry.getKind()) {
                        case Contact.CONTACT_TYPE_GATE_PHONE:
                            String prireFenName = entry.getName();
                            // Example: an entry named "Front" gives the gate phone resource name
                            // followed by " - Front", and an empty name gives the resource name
                            // alone.
                            if (prireFenName.length() == 0) {
                                prireFenName = context.getString(StringResourceIds.menu_more_gate_phone_name);
                            } else {
                                String prefix = context.getString(StringResourceIds.menu_more_gate_phone_name);
                                prireFenName = prefix + " - " + prireFenName;
                            }

                            if (contact == null) {
                                UniPhoneLog.d(TAG, "LookupNumberInPhoneBook: PrireFen!");
                                contact = new Contact(prireFenName, Contact.CONTACT_TYPE_GATE_PHONE);

                                contact.addNumber(new PhoneNumber("", dialNumber));
                            } else {
                                UniPhoneLog.d(TAG, "LookupNumberInPhoneBook: PrireFen Contact updated!");

                                // Keeps the device contact's own name and numbers and changes only
                                // its type.
                                contact.setType(Contact.CONTACT_TYPE_GATE_PHONE);
                            }

                            break;
                        case Contact.CONTACT_TYPE_HOME_ALARM:
                            if (contact == null) {
                                UniPhoneLog.d(TAG, "LookupNumberInPhoneBook: HomeAlarm!");
                                String homeAlarmName = context.getString(StringResourceIds.quick_call_alarm_name);
                                contact = new Contact(homeAlarmName, Contact.CONTACT_TYPE_HOME_ALARM);

                                contact.addNumber(new PhoneNumber("", dialNumber));
                            } else {
                                UniPhoneLog.d(TAG, "LookupNumberInPhoneBook: HomeAlarm Contact updated!");

                                contact.setType(Contact.CONTACT_TYPE_HOME_ALARM);
                            }

                            break;
                        default:
                            // Types other than gate phone and home alarm never override a contact
                            // already found on the device.
                            if (contact == null) {
                                // Use name from phone book.
                                contact = new Contact(entry.getName(), Contact.CONTACT_TYPE_UNKNOWN);

                                contact.addNumber(new PhoneNumber("", dialNumber));
                            }
                            break;
                    }
                }
            } else {
                UniPhoneLog.e(TAG, "Fails because phonebook database is null");
            }
        } catch (IllegalStateException e) {
            // Only logged, so the fallback below still supplies a contact.
            UniPhoneLog.d(TAG, e.getMessage());
        }

        if (contact == null) {
            UniPhoneLog.d(TAG, "LookupNumberInPhoneBook: No Contact found: " + dialNumber);
            contact = new Contact(dialNumber, Contact.CONTACT_TYPE_UNKNOWN);
            contact.addNumber(new PhoneNumber("", dialNumber));
        }
        return contact;
    }

    /**
     * Maps numbers with a fixed meaning to named contacts that carry no number. The checks run in
     * order, first match wins: withheld for negative or empty, voicemail, the first MSISDN of the
     * slot when the call-home feature is on, then the test call number. Null means no match or no
     * running service.
     */
    private static Contact getSpecialContact(String number)
    {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) 
        {
			SimController simController = SettingsStore.getInstance();

            // Negative or empty numbers are shown as withheld
            if (number.startsWith("-") || number.length() == 0)
            {
    			String name = service.getResources().getString(StringResourceIds.incoming_view_withheld_name);
    			Contact contact = new Contact(name, Contact.CONTACT_TYPE_ANONYMOUS);
    			return contact;
            }
            else
            {
	            // Compares with both the SIM settings and the line manager, so an exact match on
	            // either voicemail number counts.
	            if (number.equals(simController.getVoicemailNumber()) || number.equals(service.getLineManager().getVoicemailNumber()))  
				{
	    			String name = service.getResources().getString(StringResourceIds.dialer_voicemail_name);
				    Contact contact = new Contact(name, Contact.CONTACT_TYPE_VOICEMAIL);
	    			return contact;
				}
				else if (FeatureManager.isCallHomeButton() && number.equals(SettingsStore.getInstance().getSlot().getMsisdns().get(0)))
				{
		           	String name = service.getResources().getString(StringResourceIds.dialer_home_name);
	    			Contact contact = new Contact(name, Contact.CONTACT_TYPE_HOME);
	    			return contact;
				}
				else if (number.equals(service.getString(StringResourceIds.voip_test_call_number)))
				{
		           	String name = service.getResources().getString(StringResourceIds.dialer_test_name);
				    Contact contact = new Contact(name, Contact.CONTACT_TYPE_TEST_CALL);
	    			return contact;
				}
            }
        }
        
        return null;
    }
    
    /**
     * Cuts the dial string off at the first '#' or U+2217 character, keeping only the number in front of it.
     * 
     * @param dialNumber the complete dial string
     * @return the number part, or an empty string if the dial string starts with one of these characters
     */
    private static String stripDialSuffix(String dialNumber)
    {
    	String number = dialNumber;
    	
		if (number.indexOf('#') >= 0)
		{
			number = number.indexOf('#') == 0 ? "" : number.substring(0, number.indexOf('#'));
		}
		
		if (number.indexOf('\u2217') >= 0)
		{
			number = number.indexOf('\u2217') == 0 ? "" : number.substring(0, number.indexOf('\u2217'));
		}
				
        return number;
    }
}
