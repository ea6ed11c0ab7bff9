/*
 * Re-exports four plural resource ids from R as constants: missed calls, a badge description, SMS
 * recipients and missed SMS.
 */
package com.ixsarix.uniphone;

@SuppressWarnings("all")
/**
 * Plural resource ids
 */
public final class NotificationIds {

	public static final int missed_calls             = R.plurals.missed_calls;
	public static final int mtrl_badge_content_description = R.plurals.mtrl_badge_content_description;
	public static final int sms_info_recipients      = R.plurals.sms_info_recipients;
	public static final int sms_missed               = R.plurals.sms_missed;

}
