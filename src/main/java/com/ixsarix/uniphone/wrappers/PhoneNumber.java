/*
 * Represents one phone number with a type label, display name and contact reference. It also
 * converts number strings between international and national form, using the country code and
 * national prefix from string resources. The four-argument constructor cleans the label and number
 * so that serialize output stays parseable by unSerialize. equals and hashCode use the label,
 * number and contact reference but not the display name.
 */
package com.ixsarix.uniphone.wrappers;

import android.content.Context;

import com.ixsarix.uniphone.StringResourceIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhoneNumber
{
    public String m_sNumber; // Phone number.
    private long m_lContactRef; // Reference to contact id (-1 = invalid).
    private String m_sDisplayName; // The name to be displayed for this number.
    public String m_sTypeLabel; // Telephone book entry label (home, work, ...).

    /**
     * Dummy constructor.
     */
    public PhoneNumber()
    {
        super();
        m_sNumber = "";
        m_sDisplayName = "";
        m_sTypeLabel = "";
        m_lContactRef = -1;
    }

    public PhoneNumber(Context context, String sNumber)
    {
        this(context.getString(StringResourceIds.contact_number_type_other), sNumber);
    }

    public PhoneNumber(String sTypeLabel, String sNumber)
    {
        // The unfiltered number string becomes the display name, and the contact reference is -1.
        this(sTypeLabel, sNumber, sNumber, -1);
    }

    public PhoneNumber(String sTypeLabel, String sNumber, String sDisplayName, long lContactIdRef)
    {
        // Neither argument may be null. Spaces and brackets are dropped from the number, so "+31
        // (20) 555" becomes "+3120555".
        m_sTypeLabel = sTypeLabel.replaceAll(";", "");
        m_sNumber = sNumber.replaceAll("[^[+*#0-9].]", "");
        m_sDisplayName = sDisplayName;
        m_lContactRef = lContactIdRef;
    }

    public static ArrayList<String> NumberListToInternational(Context context,
            List<String> sNumbers, String sPrefix)
    {
        // Duplicates are detected after conversion and only the first is kept, so "+3120" and
        // "003120" collapse into one entry.
        ArrayList<String> sResult = new ArrayList<String>();
        Iterator<String> numbers = sNumbers.iterator();
        while (numbers.hasNext())
        {
            String number = NumberToInternational(context, numbers.next(), sPrefix);
            if (!sResult.contains(number))
                sResult.add(number);
        }

        return sResult;
    }

    public static String NumberToInternational(Context context, String sNumber, String sPrefix)
    {
        // Regular expression to match one or more numbers with optional + in front
        if (sNumber.matches("^[+0-9]+$"))
        {
            // Numbers holding anything besides digits and a leading "+", such as spaces, * or #,
            // fall through and are returned unchanged.
            String nationalprefix = context
                    .getString(StringResourceIds.settings_number_conversion_national_prefix_default);

            if (sNumber.startsWith("+"))
            {
                return sPrefix + sNumber.substring(1);
            }
            else if (sNumber.startsWith("00"))
            {
                return sPrefix + sNumber.substring(2);
            }
            else if (nationalprefix.length() > 0 && sNumber.startsWith(nationalprefix)
                    || nationalprefix.length() == 0 && sNumber.length() > 7)
            {
                // Get the country code
                String countrycode = context
                        .getString(StringResourceIds.settings_number_conversion_region_code_default);
                // Example with national prefix "0", country code "31" and sPrefix "+":
                // "0201234567" becomes "+31201234567". With an empty national prefix, a number
                // over 7 digits gets the country code prepended whole.
                return sPrefix + countrycode + sNumber.substring(nationalprefix.length());
            }
            else if (sNumber.length() > 7)
            {
                // Numbers of 7 digits or fewer that match no earlier case are returned as is.
                return sPrefix + sNumber;
            }
        }

        return sNumber;
    }

    public static String NumberToMsisdn(Context context, String sNumber)
    {
        // An empty prefix leaves bare digits, so "+31201234567" becomes "31201234567".
        return NumberToInternational(context, sNumber, "");
    }

    public static String NumberToNational(Context context, String sNumber, String sPrefix)
    {
        String countrycode = context
                .getString(StringResourceIds.settings_number_conversion_region_code_default);
        if (countrycode.length() > 0)
        {
            if (sNumber.startsWith("+"))
            {
                sNumber = sNumber.substring(1);
            }
            else if (sNumber.startsWith("00"))
            {
                sNumber = sNumber.substring(2);
            }

            if (sNumber.startsWith(countrycode))
            {
                String nationalprefix = context
                        .getString(StringResourceIds.settings_number_conversion_national_prefix_default);
                // With country code "31" and national prefix "0", both "+31201234567" and
                // "0031201234567" become "0201234567".
                return nationalprefix + sNumber.substring(countrycode.length());
            }

            else
            {
                // Expect a local number (numeric only)
                if (sNumber.matches("^[0-9]+$"))
                {
                    // The "+" or "00" is already gone here, so with country code "31", "+4420"
                    // becomes sPrefix followed by "4420".
                    return sPrefix + sNumber;
                }
            }
        }
        return sNumber;
    }

    public static PhoneNumber unSerialize(String text)
    {
        // Expects label;number;name;contactRef, as serialize writes it; two or three fields give a
        // number without name or contact, fewer give null. Long.parseLong throws if the last field
        // is not numeric.
        String[] numberDetails = text.split(";");
        if (numberDetails.length >= 4)
        {
            String sTypeLabel = numberDetails[0];
            String sNumber = numberDetails[1];
            // The name runs from after the second ';' up to the last one, so it may hold ';'.
            String sDisplayName = text.substring(text.indexOf(';', text.indexOf(';') + 1) + 1,
                    text.lastIndexOf(';'));
            long lContactRef = Long.parseLong(numberDetails[numberDetails.length - 1]);

            return new PhoneNumber(sTypeLabel, sNumber, sDisplayName, lContactRef);
        }
        else if (numberDetails.length >= 2)
        {
            String sTypeLabel = numberDetails[0];
            String sNumber = numberDetails[1];
            return new PhoneNumber(sTypeLabel, sNumber);
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj == null) || (this.getClass() != obj.getClass()))
        {
            return false;
        }

        PhoneNumber number = (PhoneNumber) obj;

        // Two entries that differ only in display name compare equal.
        return m_sTypeLabel.equals(number.m_sTypeLabel) &&
                m_sNumber.equals(number.m_sNumber) &&
                m_lContactRef == number.m_lContactRef;
    }

    public long getContactIdRef()
    {
        return m_lContactRef;
    }

    public String getDisplayName()
    {
        return m_sDisplayName;
    }

    public String getNumber()
    {
        return m_sNumber;
    }

    @Override
    public int hashCode()
    {
        // The contact reference is added in long arithmetic before the cast back to int.
        return (int) (m_sTypeLabel.hashCode() * 31 + m_sNumber.hashCode() + m_lContactRef);
    }

    public String serialize()
    {
        return m_sTypeLabel + ";" + m_sNumber + ";" + m_sDisplayName + ";" + m_lContactRef;
    }

    public void setContactIdReference(long lRef)
    {
        m_lContactRef = lRef;
    }

    public void setDisplayName(String sName)
    {
        m_sDisplayName = sName;
    }
}
