package com.ixsarix.uniphone;

/**
 * Layout resource ids, one per layout that the code inflates.
 */
public final class LayoutIds {

    /**
     * Each field holds the same value as the R.layout field of the same name. A field needs its
     * layout file, or the build fails. Layouts inflated through R directly, such as
     * fragment_contact_detail in ContactsFragment, have no field here.
     */
    public static final int actionbutton_icon = R.layout.actionbutton_icon;

    public static final int actionbutton_icon_textedit = R.layout.actionbutton_icon_textedit;

    public static final int actionbutton_textedit = R.layout.actionbutton_textedit;

    public static final int atlas_sms_address_bar = R.layout.atlas_sms_address_bar;

    public static final int atlas_sms_address_bar_empty = R.layout.atlas_sms_address_bar_empty;

    public static final int atlas_sms_address_bar_item = R.layout.atlas_sms_address_bar_item;

    public static final int atlas_sms_address_bar_item_head = R.layout.atlas_sms_address_bar_item_head;

    public static final int atlas_sms_address_bar_item_solo = R.layout.atlas_sms_address_bar_item_solo;

    public static final int atlas_sms_address_bar_item_tail = R.layout.atlas_sms_address_bar_item_tail;

    public static final int atlas_sms_address_bar_no_contact_permission = R.layout.atlas_sms_address_bar_no_contact_permission;

    public static final int atlas_sms_check_all_items = R.layout.atlas_sms_check_all_items;

    public static final int atlas_sms_composer = R.layout.atlas_sms_composer;

    public static final int atlas_sms_conversation_item = R.layout.atlas_sms_conversation_item;

    public static final int atlas_sms_item_me = R.layout.atlas_sms_item_me;

    public static final int atlas_sms_item_them = R.layout.atlas_sms_item_them;

    public static final int atlas_sms_participant_chip = R.layout.atlas_sms_participant_chip;

    public static final int call_log_detail_list_item = R.layout.call_log_detail_list_item;

    public static final int call_log_row_layout = R.layout.call_log_row_layout;

    public static final int calls_active_view = R.layout.calls_active_view;

    public static final int calls_incoming_view = R.layout.calls_incoming_view;

    /**
     * This is the row of the numbers list on the contact detail screen. ContactsFragment passes it
     * to ContactNumberAdapter, and each row's click goes to that fragment's onClick.
     */
    public static final int contact_list_single_number_item = R.layout.contact_list_single_number_item;

    public static final int empty_fragment = R.layout.empty_fragment;

    public static final int fragment_alertlistdialog = R.layout.fragment_alertlistdialog;

    public static final int fragment_atlas_sms_conversation_detail_list = R.layout.fragment_atlas_sms_conversation_detail_list;

    public static final int fragment_atlas_sms_conversation_info = R.layout.fragment_atlas_sms_conversation_info;

    public static final int fragment_atlas_sms_conversations_list = R.layout.fragment_atlas_sms_conversations_list;

    public static final int fragment_background_task = R.layout.fragment_background_task;

    public static final int fragment_calllog = R.layout.fragment_calllog;

    public static final int fragment_calllog_detail = R.layout.fragment_calllog_detail;

    public static final int fragment_contacts = R.layout.fragment_contacts;

    public static final int fragment_email_activation = R.layout.fragment_email_activation;

    public static final int fragment_email_activation2 = R.layout.fragment_email_activation2;

    public static final int fragment_email_activation_code = R.layout.fragment_email_activation_code;

    public static final int fragment_email_activation_signup = R.layout.fragment_email_activation_signup;

    public static final int fragment_email_activation_signup2 = R.layout.fragment_email_activation_signup2;

    public static final int fragment_email_msisdn_activation = R.layout.fragment_email_msisdn_activation;

    public static final int fragment_email_msisdn_activation_code = R.layout.fragment_email_msisdn_activation_code;

    public static final int fragment_email_reactivation = R.layout.fragment_email_reactivation;

    public static final int fragment_email_signup = R.layout.fragment_email_signup;

    public static final int fragment_home = R.layout.fragment_home;

    public static final int fragment_keypad = R.layout.fragment_keypad;

    public static final int fragment_menumore_ringtones = R.layout.fragment_menumore_ringtones;

    public static final int fragment_menumore_settings = R.layout.fragment_menumore_settings;

    public static final int fragment_prirefen_edit = R.layout.fragment_prirefen_edit;

    public static final int fragment_provisioned = R.layout.fragment_provisioned;

    public static final int fragment_provisioning = R.layout.fragment_provisioning;

    public static final int fragment_simlock_activation = R.layout.fragment_simlock_activation;

    public static final int fragment_simlock_sms_code = R.layout.fragment_simlock_sms_code;

    public static final int fragment_sms_activating = R.layout.fragment_sms_activating;

    public static final int fragment_sms_activation = R.layout.fragment_sms_activation;

    public static final int fragment_sms_activation_code = R.layout.fragment_sms_activation_code;

    public static final int fragment_sms_validating = R.layout.fragment_sms_validating;

    public static final int fragment_split = R.layout.fragment_split;

    public static final int fragment_welcome = R.layout.fragment_welcome;

    public static final int fragment_welcome_no_bg_picture = R.layout.fragment_welcome_no_bg_picture;

    public static final int help_view = R.layout.help_view;

    public static final int keypad_numpad_image = R.layout.keypad_numpad_image;

    public static final int keypad_numpad_subfontimage = R.layout.keypad_numpad_subfontimage;

    public static final int keypad_numpad_subimage = R.layout.keypad_numpad_subimage;

    public static final int keypad_numpad_subitem = R.layout.keypad_numpad_subitem;

    public static final int list_item = R.layout.list_item;

    public static final int oneline_radiobutton_screen = R.layout.oneline_radiobutton_screen;

    public static final int quickaction_add_item = R.layout.quickaction_add_item;

    public static final int quickaction_empty = R.layout.quickaction_empty;

    public static final int quickcall_item = R.layout.quickcall_item;

    public static final int rpn_validate_activity = R.layout.rpn_validate_activity;

    public static final int subscription_item = R.layout.subscription_item;

    public static final int titletoolbar = R.layout.titletoolbar;

    public static final int toast = R.layout.toast;

    public static final int uniphone_calls = R.layout.uniphone_calls;

    public static final int uniphone_details_activity = R.layout.uniphone_details_activity;

    public static final int uniphone_iconbutton = R.layout.uniphone_iconbutton;

    public static final int uniphone_maintabview_activity = R.layout.uniphone_maintabview_activity;

    public static final int wizard_activity = R.layout.wizard_activity;
}
