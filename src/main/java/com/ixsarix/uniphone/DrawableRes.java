package com.ixsarix.uniphone;

/**
 * Drawable resource ids of the app.
 */
public final class DrawableRes {

    /**
     * Each field holds the same value as the R.drawable field of the same name, so code can take
     * drawable ids from this class instead of R. A field here needs the drawable resource to
     * exist, or the build fails.
     */
    public static final int answer_arrow = R.drawable.answer_arrow;

    public static final int answer_circle = R.drawable.answer_circle;

    public static final int answerslider_answer = R.drawable.answerslider_answer;

    public static final int answerslider_answer_onfocus = R.drawable.answerslider_answer_onfocus;

    public static final int answerslider_reject = R.drawable.answerslider_reject;

    public static final int answerslider_reject_onfocus = R.drawable.answerslider_reject_onfocus;

    public static final int atlas_participant_chip_background = R.drawable.atlas_participant_chip_background;

    public static final int default_contact_picture = R.drawable.default_contact_picture;

    public static final int ic_call_end_24dp = R.drawable.ic_call_end_24dp;

    public static final int ic_call_history_24dp = R.drawable.ic_call_history_24dp;

    public static final int ic_call_made_log_24dp = R.drawable.ic_call_made_log_24dp;

    public static final int ic_call_missed_24dp = R.drawable.ic_call_missed_24dp;

    /**
     * The 24dp and 48dp fields name separate drawable resources. Changing one size does not change
     * the other.
     */
    public static final int ic_call_missed_48dp = R.drawable.ic_call_missed_48dp;

    public static final int ic_call_missed_log_24dp = R.drawable.ic_call_missed_log_24dp;

    public static final int ic_call_received_log_24dp = R.drawable.ic_call_received_log_24dp;

    public static final int ic_close_24dp = R.drawable.ic_close_24dp;

    public static final int ic_contact_24dp = R.drawable.ic_contact_24dp;

    public static final int ic_contact_add_24dp = R.drawable.ic_contact_add_24dp;

    public static final int ic_debug_24dp = R.drawable.ic_debug_24dp;

    public static final int ic_delete_24dp = R.drawable.ic_delete_24dp;

    public static final int ic_dialpad_24dp = R.drawable.ic_dialpad_24dp;

    public static final int ic_disabled_24dp = R.drawable.ic_disabled_24dp;

    public static final int ic_disabled_48dp = R.drawable.ic_disabled_48dp;

    public static final int ic_done_sec_24dp = R.drawable.ic_done_sec_24dp;

    public static final int ic_edit_24dp = R.drawable.ic_edit_24dp;

    public static final int ic_enabled_24dp = R.drawable.ic_enabled_24dp;

    public static final int ic_enabled_48dp = R.drawable.ic_enabled_48dp;

    public static final int ic_force_upgrade_24dp = R.drawable.ic_force_upgrade_24dp;

    public static final int ic_home_24dp = R.drawable.ic_home_24dp;

    public static final int ic_home_alarm_call = R.drawable.ic_home_alarm_call;

    public static final int ic_incoming_call_gate_phone = R.drawable.ic_incoming_call_gate_phone;

    public static final int ic_info_24dp = R.drawable.ic_info_24dp;

    public static final int ic_more_vert_24dp = R.drawable.ic_more_vert_24dp;

    public static final int ic_no_phone_24dp = R.drawable.ic_no_phone_24dp;

    public static final int ic_no_sim_24dp = R.drawable.ic_no_sim_24dp;

    public static final int ic_online_24dp = R.drawable.ic_online_24dp;

    public static final int ic_phone_24dp = R.drawable.ic_phone_24dp;

    public static final int ic_phone_bluetooth_speaker_24dp = R.drawable.ic_phone_bluetooth_speaker_24dp;

    public static final int ic_phone_bluetooth_speaker_48dp = R.drawable.ic_phone_bluetooth_speaker_48dp;

    public static final int ic_phone_connect_24dp = R.drawable.ic_phone_connect_24dp;

    public static final int ic_phone_in_talk_24dp = R.drawable.ic_phone_in_talk_24dp;

    public static final int ic_phone_in_talk_48dp = R.drawable.ic_phone_in_talk_48dp;

    public static final int ic_phone_loud_speaker_24dp = R.drawable.ic_phone_loud_speaker_24dp;

    public static final int ic_phone_loud_speaker_48dp = R.drawable.ic_phone_loud_speaker_48dp;

    public static final int ic_phone_transfer_24dp = R.drawable.ic_phone_transfer_24dp;

    public static final int ic_radio_button_checked_sec_24dp = R.drawable.ic_radio_button_checked_sec_24dp;

    public static final int ic_radio_button_unchecked_sec_24dp = R.drawable.ic_radio_button_unchecked_sec_24dp;

    public static final int ic_search_24dp = R.drawable.ic_search_24dp;

    public static final int ic_share_24dp = R.drawable.ic_share_24dp;

    public static final int ic_sim = R.drawable.ic_sim;

    public static final int ic_sms_24dp = R.drawable.ic_sms_24dp;

    public static final int ic_sms_missed_24dp = R.drawable.ic_sms_missed_24dp;

    public static final int ic_sms_missed_48dp = R.drawable.ic_sms_missed_48dp;

    public static final int ic_warning_24dp = R.drawable.ic_warning_24dp;

    public static final int ic_warning_48dp = R.drawable.ic_warning_48dp;

    public static final int invisible_background = R.drawable.invisible_background;

    public static final int list_selector = R.drawable.list_selector;

    public static final int reject_arrow = R.drawable.reject_arrow;

    public static final int stat_notify_chat = R.drawable.stat_notify_chat;

    public static final int status_networkquality_green = R.drawable.status_networkquality_green;

    public static final int status_networkquality_red = R.drawable.status_networkquality_red;

    public static final int status_networkquality_yellow = R.drawable.status_networkquality_yellow;
}
