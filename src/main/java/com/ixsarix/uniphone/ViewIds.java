/*
 * Gives each of a long list of integers its own named constant in this class by copying the value
 * of the member with the same name in R.id. The fields are declared without a value and all of
 * them are filled in one static block at the end, which runs once, the first time code touches any
 * field. Callers read them as ViewIds.name and get exactly the int R.id.name held when that block
 * ran. Since the values come from a static block and not from field initialisers, none of these
 * fields counts as a compile-time constant in Java.
 */
package com.ixsarix.uniphone;

/**
 * Final, so no subclass can add or hide members; the only state is the static int fields below,
 * and nothing changes them after class initialisation. The JVM runs the static block once under
 * its class-initialisation lock, so every thread that reads a field sees the value assigned there.
 */
public final class ViewIds {

    /**
     * Each field is a blank final: the compiler requires exactly one assignment to it in the
     * static block, so a field declared here with no matching line below, or with two, will not
     * compile. A case label needs a constant expression, so `case ViewIds.ALT:` is rejected;
     * compare with `==` or an if/else chain instead. The comparison then works because `id ==
     * ViewIds.ALT` holds exactly when `id == R.id.ALT`.
     */
    public static final int ALT;

    public static final int Action_AddCall;

    public static final int Action_AddCallContact;

    public static final int Action_AddContact;

    public static final int Action_AddPrireFen;

    public static final int Action_CallBack;

    public static final int Action_Cancel;

    public static final int Action_Connect;

    public static final int Action_Delete;

    public static final int Action_DeleteSmsConversation;

    public static final int Action_Edit;

    public static final int Action_Info;

    public static final int Action_Invite;

    public static final int Action_NewSmsConversation;

    public static final int Action_Search;

    public static final int Action_SearchField;

    public static final int Action_SmsBack;

    public static final int ActiveView;

    public static final int AlarmCall;

    public static final int AnswerRejectWrapper;

    public static final int BOTTOM_END;

    public static final int BOTTOM_START;

    public static final int BackNavigationBar;

    public static final int BottomLine;

    public static final int ButtonIconTextView;

    public static final int ButtonIconView;

    public static final int ButtonTextView;

    public static final int CTRL;

    public static final int CallContactId;

    public static final int CallDetailBottomLine;

    public static final int CallDetailTopLine;

    public static final int CallLogContainer;

    public static final int CallLogDetailContainer;

    public static final int CallLogSplitView;

    public static final int CallNumberField;

    public static final int CenterLine;

    public static final int ComposerMessageLayout;

    public static final int ConfirmButtons;

    public static final int ContactContainer;

    public static final int ContactDetailContainer;

    public static final int ContactDetailTopLine;

    public static final int ContactSplitView;

    public static final int DTMF_Field;

    public static final int EndCallline;

    public static final int EraseNumberField;

    public static final int FUNCTION;

    public static final int Filler;

    public static final int FilterTabs;

    public static final int HomeContainer;

    public static final int HomeDetailContainer;

    public static final int HomeSplitView;

    public static final int IncomingView;

    public static final int Interfaceline;

    /**
     * The fields run in plain character-code order of their names, which puts digits before
     * letters here: Key0 through Key9 come first, then KeyHash, then KeyStar, because 'H' sorts
     * before 'S'. New fields should go where that order puts them, to keep each name easy to find
     * against its assignment in the static block.
     */
    public static final int Key0;

    public static final int Key1;

    public static final int Key2;

    public static final int Key3;

    public static final int Key4;

    public static final int Key5;

    public static final int Key6;

    public static final int Key7;

    public static final int Key8;

    public static final int Key9;

    public static final int KeyHash;

    public static final int KeyStar;

    public static final int KeypadContainer;

    public static final int KeypadDetailContainer;

    public static final int KeypadSplitView;

    /**
     * Keypad_AddContact follows KeypadSplitView, not Keypad, because the underscore sorts after
     * every uppercase letter in character-code order. Keypad_Call and Keypad_Grid follow it for
     * the same reason.
     */
    public static final int Keypad_AddContact;

    public static final int Keypad_Call;

    public static final int Keypad_Grid;

    public static final int META;

    public static final int MenuMoreContainer;

    public static final int MenuMoreDetailContainer;

    public static final int MenuMoreSplitView;

    public static final int NO_DEBUG;

    public static final int PreferenceTitle;

    public static final int RingtoneBottomLine;

    public static final int RingtoneTopLine;

    public static final int SHIFT;

    public static final int SHOW_ALL;

    public static final int SHOW_PATH;

    public static final int SHOW_PROGRESS;

    public static final int SYM;

    public static final int SmsContainer;

    public static final int SmsDetailContainer;

    public static final int SmsSplitView;

    public static final int Statusline;

    public static final int TOP_END;

    public static final int TOP_START;

    public static final int Tab_CallLog;

    public static final int Tab_Contacts;

    public static final int Tab_Home;

    public static final int Tab_Keypad;

    public static final int Tab_More;

    public static final int Tab_SMS;

    public static final int Title;

    public static final int TopLine;

    public static final int UniphoneFontIconButton;

    public static final int UniphoneIconButton;

    public static final int WizardPageContainer;

    /**
     * Names that begin with a lowercase letter start here, after every name that begins with an
     * uppercase one. Character-code order ranks each uppercase letter before each lowercase one,
     * so Title and WizardPageContainer come before about_text.
     */
    public static final int about_text;

    public static final int about_version;

    public static final int accelerate;

    public static final int acceptBtn;

    public static final int accessibility_action_clickable_span;

    public static final int accessibility_custom_action_0;

    public static final int accessibility_custom_action_1;

    /**
     * Numbered names are ordered as text, not as numbers, so accessibility_custom_action_10
     * through _19 sit between _1 and _2, and _30 and _31 sit between _3 and _4. A field with a new
     * number belongs where that text ordering puts it, not at the end of the run.
     */
    public static final int accessibility_custom_action_10;

    public static final int accessibility_custom_action_11;

    public static final int accessibility_custom_action_12;

    public static final int accessibility_custom_action_13;

    public static final int accessibility_custom_action_14;

    public static final int accessibility_custom_action_15;

    public static final int accessibility_custom_action_16;

    public static final int accessibility_custom_action_17;

    public static final int accessibility_custom_action_18;

    public static final int accessibility_custom_action_19;

    public static final int accessibility_custom_action_2;

    public static final int accessibility_custom_action_20;

    public static final int accessibility_custom_action_21;

    public static final int accessibility_custom_action_22;

    public static final int accessibility_custom_action_23;

    public static final int accessibility_custom_action_24;

    public static final int accessibility_custom_action_25;

    public static final int accessibility_custom_action_26;

    public static final int accessibility_custom_action_27;

    public static final int accessibility_custom_action_28;

    public static final int accessibility_custom_action_29;

    public static final int accessibility_custom_action_3;

    public static final int accessibility_custom_action_30;

    public static final int accessibility_custom_action_31;

    public static final int accessibility_custom_action_4;

    public static final int accessibility_custom_action_5;

    public static final int accessibility_custom_action_6;

    public static final int accessibility_custom_action_7;

    public static final int accessibility_custom_action_8;

    public static final int accessibility_custom_action_9;

    public static final int accountDetails_header;

    public static final int accountDetails_text;

    public static final int action0;

    public static final int actionDown;

    public static final int actionDownUp;

    public static final int actionIcon;

    public static final int actionUp;

    public static final int action_bar;

    public static final int action_bar_activity_content;

    public static final int action_bar_container;

    public static final int action_bar_root;

    public static final int action_bar_spinner;

    public static final int action_bar_subtitle;

    public static final int action_bar_title;

    public static final int action_container;

    public static final int action_context_bar;

    public static final int action_divider;

    public static final int action_image;

    public static final int action_menu_divider;

    public static final int action_menu_presenter;

    public static final int action_mode_bar;

    public static final int action_mode_bar_stub;

    public static final int action_mode_close_button;

    public static final int action_text;

    public static final int actions;

    public static final int activationCode;

    public static final int activity_chooser_view_content;

    public static final int add;

    public static final int add_button;

    public static final int adjust_height;

    public static final int adjust_width;

    public static final int alertTitle;

    public static final int aligned;

    public static final int all;

    public static final int allStates;

    public static final int always;

    public static final int animateToEnd;

    public static final int animateToStart;

    public static final int answer;

    public static final int answer_reject_slider;

    public static final int antiClockwise;

    public static final int anticipate;

    public static final int arc;

    public static final int asConfigured;

    public static final int async;

    public static final int auto;

    public static final int autoComplete;

    public static final int autoCompleteToEnd;

    public static final int autoCompleteToStart;

    public static final int avatar;

    public static final int backButton;

    public static final int backToCall;

    public static final int barrier;

    public static final int baseline;

    public static final int beginning;

    public static final int bestChoice;

    public static final int bg_picture;

    public static final int blank;

    public static final int blocking;

    public static final int bottom;

    public static final int bounce;

    public static final int btn_call_log_all_calls;

    public static final int btn_call_log_incoming_calls;

    public static final int btn_call_log_missed_calls;

    public static final int btn_call_log_outgoing_calls;

    public static final int btn_call_log_top10_calls;

    public static final int btn_contact_book_all_contacts;

    public static final int btn_contact_book_land_line_contacts;

    public static final int buttonPanel;

    public static final int button_addcall_toggle;

    public static final int button_connect_toggle;

    public static final int button_dial_pad_toggle;

    public static final int button_end_call;

    public static final int button_mute_toggle;

    public static final int button_open_door;

    public static final int button_pause_toggle;

    public static final int button_speaker_toggle;

    public static final int button_switch_toggle;

    public static final int button_transfer_toggle;

    public static final int callHeader;

    public static final int callTitle;

    public static final int call_audio_buttons;

    public static final int call_button;

    public static final int call_log_detail_contactDetails;

    public static final int call_log_detail_contactImage;

    public static final int call_log_detail_contact_name;

    public static final int call_log_detail_contact_number;

    public static final int call_log_detail_history;

    public static final int call_log_details_item_date;

    public static final int call_log_details_item_duration;

    public static final int call_log_details_item_information;

    public static final int call_log_details_item_time;

    public static final int call_log_entry_account;

    public static final int call_log_entry_date;

    public static final int call_log_entry_icon;

    public static final int call_log_entry_name;

    public static final int call_log_item_show_details_button;

    public static final int cancel_action;

    public static final int cancel_button;

    public static final int carryVelocity;

    public static final int cell;

    public static final int cell_text;

    public static final int center;

    public static final int center_horizontal;

    public static final int center_vertical;

    public static final int chain;

    public static final int checkbox;

    public static final int checked;

    public static final int chip;

    public static final int chip1;

    public static final int chip2;

    public static final int chip3;

    public static final int chip_group;

    public static final int chronometer;

    public static final int circle_center;

    public static final int circular;

    public static final int clear_text;

    public static final int clip_horizontal;

    public static final int clip_vertical;

    public static final int clockwise;

    public static final int closest;

    public static final int cluster_space;

    public static final int codeLabel;

    public static final int collapseActionView;

    public static final int confirm_button;

    public static final int constraint;

    public static final int contact_book_filters;

    public static final int contact_detail_contactImage;

    public static final int contact_detail_contact_name;

    public static final int contact_details_list_item_number;

    public static final int contact_details_list_item_number_label;

    public static final int contact_image;

    public static final int contact_number;

    public static final int contact_number_type;

    public static final int contact_subtitle;

    public static final int contact_title;

    public static final int contacts_details_call_button;

    public static final int contacts_details_sms_button;

    public static final int contacts_list;

    public static final int container;

    public static final int content;

    public static final int contentPanel;

    public static final int contentView;

    public static final int contiguous;

    public static final int continuousVelocity;

    public static final int conversation_launcher;

    public static final int conversations_list;

    public static final int coordinator;

    public static final int cos;

    public static final int counterclockwise;

    public static final int currentState;

    public static final int custom;

    public static final int customActionBar;

    public static final int customPanel;

    public static final int customTabBar;

    public static final int customTopBar;

    public static final int cut;

    public static final int dark;

    public static final int date_picker_actions;

    public static final int decelerate;

    public static final int decelerateAndComplete;

    public static final int decor_content_parent;

    public static final int default_activity_button;

    public static final int delivered;

    public static final int delivery_failed;

    public static final int deltaRelative;

    public static final int design_bottom_sheet;

    public static final int design_menu_item_action_area;

    public static final int design_menu_item_action_area_stub;

    public static final int design_menu_item_text;

    public static final int design_navigation_view;

    public static final int detView;

    public static final int detailTitle;

    public static final int detailView;

    public static final int dialog_button;

    public static final int disableHome;

    public static final int disjoint;

    public static final int done_text;

    public static final int done_title;

    public static final int draftBadge;

    public static final int dragAnticlockwise;

    public static final int dragClockwise;

    public static final int dragDown;

    public static final int dragEnd;

    public static final int dragLeft;

    public static final int dragRight;

    public static final int dragStart;

    public static final int dragUp;

    public static final int dropdown_menu;

    public static final int dynamic;

    public static final int easeIn;

    public static final int easeInOut;

    public static final int easeOut;

    public static final int east;

    public static final int editCode;

    public static final int editName;

    public static final int editNumber;

    public static final int editQuickActionButtons;

    public static final int editView;

    public static final int edit_query;

    public static final int elastic;

    public static final int emptyGroup;

    public static final int emptyIcon;

    public static final int emptyText;

    public static final int emptyView;

    public static final int empty_fragment;

    public static final int end;

    public static final int endDivider;

    public static final int endToStart;

    public static final int end_padder;

    public static final int endline;

    public static final int expand_activities_button;

    public static final int expanded_menu;

    public static final int fade;

    public static final int fill;

    public static final int fill_horizontal;

    public static final int fill_vertical;

    public static final int filled;

    public static final int filter;

    public static final int fixed;

    public static final int flip;

    public static final int floatType;

    public static final int floating;

    public static final int forever;

    public static final int fragmentView;

    public static final int fragment_container_view_tag;

    public static final int frost;

    public static final int ghost_view;

    public static final int ghost_view_holder;

    public static final int gone;

    public static final int group_divider;

    public static final int guideline;

    public static final int guideline2;

    public static final int guideline3;

    public static final int guideline4;

    public static final int guideline5;

    public static final int guideline6;

    public static final int guideline7;

    public static final int header;

    public static final int header_status_widget;

    public static final int header_title;

    public static final int historic_sync_layout;

    public static final int home;

    public static final int homeAsUp;

    public static final int honorRequest;

    public static final int horizontal;

    public static final int horizontalCenterLine;

    public static final int horizontal_only;

    public static final int icon;

    public static final int iconLowerCorner;

    public static final int iconTopCorner;

    public static final int icon_frame;

    public static final int icon_group;

    public static final int icon_only;

    public static final int ifRoom;

    public static final int ignore;

    public static final int ignoreRequest;

    public static final int image;

    public static final int imageview_call_display_image;

    public static final int immediateStop;

    public static final int included;

    public static final int info;

    public static final int intType;

    public static final int invisible;

    public static final int inward;

    public static final int italic;

    public static final int item_touch_helper_previous_elevation;

    public static final int jumpToEnd;

    public static final int jumpToStart;

    public static final int keyimage;

    public static final int keyitem;

    public static final int keyname;

    public static final int keypad_toggler;

    public static final int label;

    public static final int labeled;

    public static final int last_message;

    public static final int layout;

    public static final int left;

    public static final int leftToRight;

    public static final int light;

    public static final int line;

    public static final int line1;

    public static final int line3;

    public static final int linear;

    public static final int list;

    public static final int listMode;

    public static final int list_item;

    public static final int logo;

    public static final int lost_activation_text;

    public static final int lost_email_text;

    public static final int masked;

    public static final int match_constraint;

    public static final int match_parent;

    public static final int material_clock_display;

    public static final int material_clock_face;

    public static final int material_clock_hand;

    public static final int material_clock_period_am_button;

    public static final int material_clock_period_pm_button;

    public static final int material_clock_period_toggle;

    public static final int material_hour_text_input;

    public static final int material_hour_tv;

    public static final int material_label;

    public static final int material_minute_text_input;

    public static final int material_minute_tv;

    public static final int material_textinput_timepicker;

    public static final int material_timepicker_cancel_button;

    public static final int material_timepicker_container;

    public static final int material_timepicker_edit_text;

    public static final int material_timepicker_mode_button;

    public static final int material_timepicker_ok_button;

    public static final int material_timepicker_view;

    public static final int material_value_index;

    public static final int md_buttonDefaultNegative;

    public static final int md_buttonDefaultNeutral;

    public static final int md_buttonDefaultPositive;

    public static final int md_colorA;

    public static final int md_colorALabel;

    public static final int md_colorAValue;

    public static final int md_colorB;

    public static final int md_colorBLabel;

    public static final int md_colorBValue;

    public static final int md_colorChooserCustomFrame;

    public static final int md_colorG;

    public static final int md_colorGLabel;

    public static final int md_colorGValue;

    public static final int md_colorIndicator;

    public static final int md_colorR;

    public static final int md_colorRLabel;

    public static final int md_colorRValue;

    public static final int md_content;

    public static final int md_contentListViewFrame;

    public static final int md_contentRecyclerView;

    public static final int md_contentScrollView;

    public static final int md_control;

    public static final int md_customViewFrame;

    public static final int md_grid;

    public static final int md_hexInput;

    public static final int md_icon;

    public static final int md_label;

    public static final int md_minMax;

    public static final int md_promptCheckbox;

    public static final int md_root;

    public static final int md_title;

    public static final int md_titleFrame;

    public static final int media_actions;

    public static final int menu_activate;

    public static final int menu_debug_settings;

    public static final int menu_exit;

    public static final int menu_help;

    public static final int menu_home_settings;

    public static final int menu_info;

    public static final int menu_mobile_data;

    public static final int menu_settings;

    public static final int menu_share;

    public static final int menu_sms_settings;

    public static final int menu_vibrate_in_silent_mode;

    public static final int message;

    public static final int message_composer;

    public static final int message_counter;

    public static final int message_edit_text;

    public static final int messages_list;

    public static final int middle;

    public static final int mini;

    public static final int month_grid;

    public static final int month_navigation_bar;

    public static final int month_navigation_fragment_toggle;

    public static final int month_navigation_next;

    public static final int month_navigation_previous;

    public static final int month_title;

    public static final int motion_base;

    public static final int msgInfo;

    public static final int mtrl_anchor_parent;

    public static final int mtrl_calendar_day_selector_frame;

    public static final int mtrl_calendar_days_of_week;

    public static final int mtrl_calendar_frame;

    public static final int mtrl_calendar_main_pane;

    public static final int mtrl_calendar_months;

    public static final int mtrl_calendar_selection_frame;

    public static final int mtrl_calendar_text_input_frame;

    public static final int mtrl_calendar_year_selector_frame;

    public static final int mtrl_card_checked_layer_id;

    public static final int mtrl_child_content_container;

    public static final int mtrl_internal_children_alpha_tag;

    public static final int mtrl_motion_snapshot_view;

    public static final int mtrl_picker_fullscreen;

    public static final int mtrl_picker_header;

    public static final int mtrl_picker_header_selection_text;

    public static final int mtrl_picker_header_title_and_selection;

    public static final int mtrl_picker_header_toggle;

    public static final int mtrl_picker_text_input_date;

    public static final int mtrl_picker_text_input_range_end;

    public static final int mtrl_picker_text_input_range_start;

    public static final int mtrl_picker_title_text;

    public static final int mtrl_view_tag_bottom_padding;

    public static final int multiply;

    public static final int name;

    public static final int nameLabel;

    public static final int navigation_bar_item_icon_view;

    public static final int navigation_bar_item_labels_group;

    public static final int navigation_bar_item_large_label_view;

    public static final int navigation_bar_item_small_label_view;

    public static final int navigation_header_container;

    public static final int never;

    public static final int neverCompleteToEnd;

    public static final int neverCompleteToStart;

    public static final int newBadge;

    public static final int noState;

    public static final int none;

    public static final int normal;

    public static final int north;

    public static final int notification_background;

    public static final int notification_main_column;

    public static final int notification_main_column_container;

    public static final int nqi;

    public static final int number;

    public static final int numberLabel;

    public static final int off;

    public static final int offlineButton;

    public static final int offlineDropdown;

    public static final int offlineText;

    public static final int on;

    public static final int onhold_call_info;

    public static final int optimobilelogo;

    public static final int orDivider;

    public static final int outline;

    public static final int outward;

    public static final int overshoot;

    public static final int packed;

    public static final int pager;

    public static final int parallax;

    public static final int parent;

    public static final int parentPanel;

    public static final int parentRelative;

    public static final int parent_matrix;

    public static final int participant_list;

    public static final int password_toggle;

    public static final int path;

    public static final int pathRelative;

    public static final int percent;

    public static final int permissionRequestBtn;

    public static final int phoneView;

    public static final int phoneViewContent;

    public static final int pin;

    public static final int position;

    public static final int postLayout;

    public static final int progressBar;

    public static final int progressBar1;

    public static final int progress_circular;

    public static final int progress_horizontal;

    public static final int quickAction1;

    public static final int quickAction2;

    public static final int quickAction3;

    public static final int quickAction4;

    public static final int radio;

    public static final int receipt;

    public static final int rectangles;

    public static final int recycler_view;

    public static final int registerActivateBtn;

    public static final int reject;

    public static final int rejectBtn;

    public static final int remove;

    public static final int restart;

    public static final int reverse;

    public static final int reverseSawtooth;

    public static final int right;

    public static final int rightToLeft;

    public static final int right_icon;

    public static final int right_side;

    public static final int rounded;

    public static final int row_index_key;

    public static final int rpn_validate_button;

    public static final int rpn_validate_text;

    public static final int rpn_validate_text_edit;

    public static final int rssi_debug_info;

    public static final int save_non_transition_alpha;

    public static final int save_overlay_view;

    public static final int sawtooth;

    public static final int scale;

    public static final int screen;

    public static final int scrollIndicatorDown;

    public static final int scrollIndicatorUp;

    public static final int scrollView;

    public static final int scrollable;

    public static final int search_badge;

    public static final int search_bar;

    public static final int search_button;

    public static final int search_close_btn;

    public static final int search_edit_frame;

    public static final int search_go_btn;

    public static final int search_mag_icon;

    public static final int search_plate;

    public static final int search_src_text;

    public static final int search_voice_btn;

    public static final int seekbar;

    public static final int seekbar_value;

    public static final int select_dialog_listview;

    public static final int selected;

    public static final int selected_participant_group;

    public static final int selected_participant_scroll;

    public static final int selection_type;

    public static final int send_button;

    public static final int sequentially;

    public static final int settings;

    public static final int sharedValueSet;

    public static final int sharedValueUnset;

    public static final int shopBtn;

    public static final int shortcut;

    public static final int showCustom;

    public static final int showHome;

    public static final int showTitle;

    public static final int sin;

    public static final int skipped;

    public static final int slide;

    public static final int snackbar_action;

    public static final int snackbar_text;

    public static final int south;

    public static final int spacer;

    public static final int special_effects_controller_view_tag;

    public static final int spinner;

    public static final int spline;

    public static final int split_action_bar;

    public static final int spread;

    public static final int spread_inside;

    public static final int spring;

    public static final int square;

    public static final int src_atop;

    public static final int src_in;

    public static final int src_over;

    public static final int standard;

    public static final int start;

    public static final int startDivider;

    public static final int startHorizontal;

    public static final int startToEnd;

    public static final int startVertical;

    public static final int startline;

    public static final int staticLayout;

    public static final int staticPostLayout;

    public static final int statusBar;

    public static final int status_bar_latest_event_content;

    public static final int status_indicator;

    public static final int stop;

    public static final int stretch;

    public static final int subkeyimage;

    public static final int subkeys;

    public static final int submenuarrow;

    public static final int submit_area;

    public static final int subscriptionItem;

    public static final int swipeable;

    public static final int switchWidget;

    public static final int tabMode;

    public static final int tag_accessibility_actions;

    public static final int tag_accessibility_clickable_spans;

    public static final int tag_accessibility_heading;

    public static final int tag_accessibility_pane_title;

    public static final int tag_on_apply_window_listener;

    public static final int tag_on_receive_content_listener;

    public static final int tag_on_receive_content_mime_types;

    public static final int tag_screen_reader_focusable;

    public static final int tag_state_description;

    public static final int tag_transition_group;

    public static final int tag_unhandled_key_event_manager;

    public static final int tag_unhandled_key_listeners;

    public static final int tag_window_insets_animation_callback;

    public static final int taskDescriptionText;

    public static final int term_text;

    public static final int test_checkbox_android_button_tint;

    public static final int test_checkbox_app_button_tint;

    public static final int test_radiobutton_android_button_tint;

    public static final int test_radiobutton_app_button_tint;

    public static final int text;

    public static final int text2;

    public static final int textSpacerNoButtons;

    public static final int textSpacerNoTitle;

    public static final int textView;

    public static final int textViewA;

    public static final int text_input_end_icon;

    public static final int text_input_error_icon;

    public static final int text_input_start_icon;

    public static final int textinput_counter;

    public static final int textinput_error;

    public static final int textinput_helper_text;

    public static final int textinput_placeholder;

    public static final int textinput_prefix_text;

    public static final int textinput_suffix_text;

    public static final int textview_active_status;

    public static final int textview_call_display_name;

    public static final int textview_call_status;

    public static final int textview_call_timer;

    public static final int textview_held;

    public static final int textview_held_status;

    public static final int time;

    public static final int time_group;

    public static final int time_group_day;

    public static final int title;

    public static final int titleDividerNoCustom;

    public static final int title_template;

    public static final int titlebar;

    public static final int toast_layout_root;

    public static final int together;

    public static final int top;

    public static final int topPanel;

    public static final int touch_outside;

    public static final int transition_current_scene;

    public static final int transition_layout_save;

    public static final int transition_position;

    public static final int transition_scene_layoutid_cache;

    public static final int transition_transform;

    public static final int triangle;

    public static final int type;

    public static final int unchecked;

    public static final int uniform;

    public static final int uniphone_calls_flipper;

    public static final int unlabeled;

    public static final int up;

    public static final int useLogo;

    public static final int verticalCenterLine;

    public static final int vertical_only;

    public static final int view_offset_helper;

    public static final int view_transition;

    public static final int view_tree_lifecycle_owner;

    public static final int view_tree_saved_state_registry_owner;

    public static final int view_tree_view_model_store_owner;

    public static final int visible;

    public static final int visible_removing_fragment_view_tag;

    public static final int webview;

    public static final int welcome_text;

    public static final int welcome_title;

    public static final int west;

    public static final int wide;

    public static final int withText;

    public static final int withinBounds;

    public static final int wizardActivationCodeHelper;

    public static final int wizardActivationCodeLayout;

    public static final int wizardCode;

    public static final int wizardCountryCode;

    public static final int wizardCountrySpinner;

    public static final int wizardCountrySpinnerLabel;

    public static final int wizardEmail;

    public static final int wizardEmailHelper;

    public static final int wizardEmailLayout;

    public static final int wizardEmailValidation;

    public static final int wizardEmailValidationLayout;

    public static final int wizardPhoneNumber;

    public static final int wizardPhoneNumberHelper;

    public static final int wizardPhoneNumberLayout;

    public static final int wizardTermsAndConditionsLink;

    public static final int wizardTermsCheckbox;

    public static final int wizard_continue_button;

    public static final int wizard_coordinatorLayout;

    public static final int wrap;

    public static final int wrap_content;

    public static final int wrap_content_constrained;

    public static final int x_left;

    public static final int x_right;

    /**
     * Last field declared; the static block below assigns the fields in the same order as these
     * declarations, which makes it easy to see when an assignment is missing.
     */
    public static final int zero_corner_chip;

    static {
        // The static block runs when the class is first initialised, which happens the first time
        // any of these fields is read. Every assignment runs in that one pass, so reading one
        // field fills in all of them. Each line reads the member of R.id with the same name, so
        // renaming or removing that member stops this file from compiling instead of leaving a
        // stale value. The lines do not depend on each other, so their order changes no result.
        ALT = R.id.ALT;
        Action_AddCall = R.id.Action_AddCall;
        Action_AddCallContact = R.id.Action_AddCallContact;
        Action_AddContact = R.id.Action_AddContact;
        Action_AddPrireFen = R.id.Action_AddPrireFen;
        Action_CallBack = R.id.Action_CallBack;
        Action_Cancel = R.id.Action_Cancel;
        Action_Connect = R.id.Action_Connect;
        Action_Delete = R.id.Action_Delete;
        Action_DeleteSmsConversation = R.id.Action_DeleteSmsConversation;
        Action_Edit = R.id.Action_Edit;
        Action_Info = R.id.Action_Info;
        Action_Invite = R.id.Action_Invite;
        Action_NewSmsConversation = R.id.Action_NewSmsConversation;
        Action_Search = R.id.Action_Search;
        Action_SearchField = R.id.Action_SearchField;
        Action_SmsBack = R.id.Action_SmsBack;
        ActiveView = R.id.ActiveView;
        AlarmCall = R.id.AlarmCall;
        AnswerRejectWrapper = R.id.AnswerRejectWrapper;
        BOTTOM_END = R.id.BOTTOM_END;
        BOTTOM_START = R.id.BOTTOM_START;
        BackNavigationBar = R.id.BackNavigationBar;
        BottomLine = R.id.BottomLine;
        ButtonIconTextView = R.id.ButtonIconTextView;
        ButtonIconView = R.id.ButtonIconView;
        ButtonTextView = R.id.ButtonTextView;
        CTRL = R.id.CTRL;
        CallContactId = R.id.CallContactId;
        CallDetailBottomLine = R.id.CallDetailBottomLine;
        CallDetailTopLine = R.id.CallDetailTopLine;
        CallLogContainer = R.id.CallLogContainer;
        CallLogDetailContainer = R.id.CallLogDetailContainer;
        CallLogSplitView = R.id.CallLogSplitView;
        CallNumberField = R.id.CallNumberField;
        CenterLine = R.id.CenterLine;
        ComposerMessageLayout = R.id.ComposerMessageLayout;
        ConfirmButtons = R.id.ConfirmButtons;
        ContactContainer = R.id.ContactContainer;
        ContactDetailContainer = R.id.ContactDetailContainer;
        ContactDetailTopLine = R.id.ContactDetailTopLine;
        ContactSplitView = R.id.ContactSplitView;
        DTMF_Field = R.id.DTMF_Field;
        EndCallline = R.id.EndCallline;
        EraseNumberField = R.id.EraseNumberField;
        FUNCTION = R.id.FUNCTION;
        Filler = R.id.Filler;
        FilterTabs = R.id.FilterTabs;
        HomeContainer = R.id.HomeContainer;
        HomeDetailContainer = R.id.HomeDetailContainer;
        HomeSplitView = R.id.HomeSplitView;
        IncomingView = R.id.IncomingView;
        Interfaceline = R.id.Interfaceline;
        Key0 = R.id.Key0;
        Key1 = R.id.Key1;
        Key2 = R.id.Key2;
        Key3 = R.id.Key3;
        Key4 = R.id.Key4;
        Key5 = R.id.Key5;
        Key6 = R.id.Key6;
        Key7 = R.id.Key7;
        Key8 = R.id.Key8;
        Key9 = R.id.Key9;
        KeyHash = R.id.KeyHash;
        KeyStar = R.id.KeyStar;
        KeypadContainer = R.id.KeypadContainer;
        KeypadDetailContainer = R.id.KeypadDetailContainer;
        KeypadSplitView = R.id.KeypadSplitView;
        Keypad_AddContact = R.id.Keypad_AddContact;
        Keypad_Call = R.id.Keypad_Call;
        Keypad_Grid = R.id.Keypad_Grid;
        META = R.id.META;
        MenuMoreContainer = R.id.MenuMoreContainer;
        MenuMoreDetailContainer = R.id.MenuMoreDetailContainer;
        MenuMoreSplitView = R.id.MenuMoreSplitView;
        NO_DEBUG = R.id.NO_DEBUG;
        PreferenceTitle = R.id.PreferenceTitle;
        RingtoneBottomLine = R.id.RingtoneBottomLine;
        RingtoneTopLine = R.id.RingtoneTopLine;
        SHIFT = R.id.SHIFT;
        SHOW_ALL = R.id.SHOW_ALL;
        SHOW_PATH = R.id.SHOW_PATH;
        SHOW_PROGRESS = R.id.SHOW_PROGRESS;
        SYM = R.id.SYM;
        SmsContainer = R.id.SmsContainer;
        SmsDetailContainer = R.id.SmsDetailContainer;
        SmsSplitView = R.id.SmsSplitView;
        Statusline = R.id.Statusline;
        TOP_END = R.id.TOP_END;
        TOP_START = R.id.TOP_START;
        Tab_CallLog = R.id.Tab_CallLog;
        Tab_Contacts = R.id.Tab_Contacts;
        Tab_Home = R.id.Tab_Home;
        Tab_Keypad = R.id.Tab_Keypad;
        Tab_More = R.id.Tab_More;
        Tab_SMS = R.id.Tab_SMS;
        Title = R.id.Title;
        TopLine = R.id.TopLine;
        UniphoneFontIconButton = R.id.UniphoneFontIconButton;
        UniphoneIconButton = R.id.UniphoneIconButton;
        WizardPageContainer = R.id.WizardPageContainer;
        about_text = R.id.about_text;
        about_version = R.id.about_version;
        accelerate = R.id.accelerate;
        acceptBtn = R.id.acceptBtn;
        accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
        // The R.id member that each line reads must exist and be assignable to int for the class
        // to compile. The value is copied once, so ViewIds.accessibility_custom_action_0 always
        // equals R.id.accessibility_custom_action_0 for the life of the loaded class.
        accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
        accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
        accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
        accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
        accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
        accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
        accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
        accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
        accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
        accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
        accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
        accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
        accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
        accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
        accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
        accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
        accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
        accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
        accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
        accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
        accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
        accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
        accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
        accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
        accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
        accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
        accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
        accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
        accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
        accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
        accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
        accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
        accountDetails_header = R.id.accountDetails_header;
        accountDetails_text = R.id.accountDetails_text;
        action0 = R.id.action0;
        actionDown = R.id.actionDown;
        actionDownUp = R.id.actionDownUp;
        actionIcon = R.id.actionIcon;
        actionUp = R.id.actionUp;
        action_bar = R.id.action_bar;
        action_bar_activity_content = R.id.action_bar_activity_content;
        action_bar_container = R.id.action_bar_container;
        action_bar_root = R.id.action_bar_root;
        action_bar_spinner = R.id.action_bar_spinner;
        action_bar_subtitle = R.id.action_bar_subtitle;
        action_bar_title = R.id.action_bar_title;
        action_container = R.id.action_container;
        action_context_bar = R.id.action_context_bar;
        action_divider = R.id.action_divider;
        action_image = R.id.action_image;
        action_menu_divider = R.id.action_menu_divider;
        action_menu_presenter = R.id.action_menu_presenter;
        action_mode_bar = R.id.action_mode_bar;
        action_mode_bar_stub = R.id.action_mode_bar_stub;
        action_mode_close_button = R.id.action_mode_close_button;
        action_text = R.id.action_text;
        actions = R.id.actions;
        activationCode = R.id.activationCode;
        activity_chooser_view_content = R.id.activity_chooser_view_content;
        add = R.id.add;
        add_button = R.id.add_button;
        adjust_height = R.id.adjust_height;
        adjust_width = R.id.adjust_width;
        alertTitle = R.id.alertTitle;
        aligned = R.id.aligned;
        all = R.id.all;
        allStates = R.id.allStates;
        always = R.id.always;
        animateToEnd = R.id.animateToEnd;
        animateToStart = R.id.animateToStart;
        answer = R.id.answer;
        answer_reject_slider = R.id.answer_reject_slider;
        antiClockwise = R.id.antiClockwise;
        anticipate = R.id.anticipate;
        arc = R.id.arc;
        asConfigured = R.id.asConfigured;
        async = R.id.async;
        auto = R.id.auto;
        autoComplete = R.id.autoComplete;
        autoCompleteToEnd = R.id.autoCompleteToEnd;
        autoCompleteToStart = R.id.autoCompleteToStart;
        avatar = R.id.avatar;
        backButton = R.id.backButton;
        backToCall = R.id.backToCall;
        barrier = R.id.barrier;
        baseline = R.id.baseline;
        beginning = R.id.beginning;
        bestChoice = R.id.bestChoice;
        bg_picture = R.id.bg_picture;
        blank = R.id.blank;
        blocking = R.id.blocking;
        bottom = R.id.bottom;
        bounce = R.id.bounce;
        btn_call_log_all_calls = R.id.btn_call_log_all_calls;
        btn_call_log_incoming_calls = R.id.btn_call_log_incoming_calls;
        btn_call_log_missed_calls = R.id.btn_call_log_missed_calls;
        btn_call_log_outgoing_calls = R.id.btn_call_log_outgoing_calls;
        btn_call_log_top10_calls = R.id.btn_call_log_top10_calls;
        btn_contact_book_all_contacts = R.id.btn_contact_book_all_contacts;
        btn_contact_book_land_line_contacts = R.id.btn_contact_book_land_line_contacts;
        buttonPanel = R.id.buttonPanel;
        button_addcall_toggle = R.id.button_addcall_toggle;
        button_connect_toggle = R.id.button_connect_toggle;
        button_dial_pad_toggle = R.id.button_dial_pad_toggle;
        button_end_call = R.id.button_end_call;
        button_mute_toggle = R.id.button_mute_toggle;
        button_open_door = R.id.button_open_door;
        button_pause_toggle = R.id.button_pause_toggle;
        button_speaker_toggle = R.id.button_speaker_toggle;
        button_switch_toggle = R.id.button_switch_toggle;
        button_transfer_toggle = R.id.button_transfer_toggle;
        callHeader = R.id.callHeader;
        callTitle = R.id.callTitle;
        call_audio_buttons = R.id.call_audio_buttons;
        call_button = R.id.call_button;
        call_log_detail_contactDetails = R.id.call_log_detail_contactDetails;
        call_log_detail_contactImage = R.id.call_log_detail_contactImage;
        call_log_detail_contact_name = R.id.call_log_detail_contact_name;
        call_log_detail_contact_number = R.id.call_log_detail_contact_number;
        call_log_detail_history = R.id.call_log_detail_history;
        call_log_details_item_date = R.id.call_log_details_item_date;
        call_log_details_item_duration = R.id.call_log_details_item_duration;
        call_log_details_item_information = R.id.call_log_details_item_information;
        call_log_details_item_time = R.id.call_log_details_item_time;
        call_log_entry_account = R.id.call_log_entry_account;
        call_log_entry_date = R.id.call_log_entry_date;
        call_log_entry_icon = R.id.call_log_entry_icon;
        call_log_entry_name = R.id.call_log_entry_name;
        call_log_item_show_details_button = R.id.call_log_item_show_details_button;
        cancel_action = R.id.cancel_action;
        cancel_button = R.id.cancel_button;
        carryVelocity = R.id.carryVelocity;
        cell = R.id.cell;
        cell_text = R.id.cell_text;
        center = R.id.center;
        center_horizontal = R.id.center_horizontal;
        center_vertical = R.id.center_vertical;
        chain = R.id.chain;
        checkbox = R.id.checkbox;
        checked = R.id.checked;
        chip = R.id.chip;
        chip1 = R.id.chip1;
        chip2 = R.id.chip2;
        chip3 = R.id.chip3;
        chip_group = R.id.chip_group;
        chronometer = R.id.chronometer;
        circle_center = R.id.circle_center;
        circular = R.id.circular;
        clear_text = R.id.clear_text;
        clip_horizontal = R.id.clip_horizontal;
        clip_vertical = R.id.clip_vertical;
        clockwise = R.id.clockwise;
        closest = R.id.closest;
        cluster_space = R.id.cluster_space;
        codeLabel = R.id.codeLabel;
        collapseActionView = R.id.collapseActionView;
        confirm_button = R.id.confirm_button;
        constraint = R.id.constraint;
        contact_book_filters = R.id.contact_book_filters;
        contact_detail_contactImage = R.id.contact_detail_contactImage;
        contact_detail_contact_name = R.id.contact_detail_contact_name;
        contact_details_list_item_number = R.id.contact_details_list_item_number;
        contact_details_list_item_number_label = R.id.contact_details_list_item_number_label;
        contact_image = R.id.contact_image;
        contact_number = R.id.contact_number;
        contact_number_type = R.id.contact_number_type;
        contact_subtitle = R.id.contact_subtitle;
        contact_title = R.id.contact_title;
        contacts_details_call_button = R.id.contacts_details_call_button;
        contacts_details_sms_button = R.id.contacts_details_sms_button;
        contacts_list = R.id.contacts_list;
        container = R.id.container;
        content = R.id.content;
        contentPanel = R.id.contentPanel;
        contentView = R.id.contentView;
        contiguous = R.id.contiguous;
        continuousVelocity = R.id.continuousVelocity;
        conversation_launcher = R.id.conversation_launcher;
        conversations_list = R.id.conversations_list;
        coordinator = R.id.coordinator;
        cos = R.id.cos;
        counterclockwise = R.id.counterclockwise;
        currentState = R.id.currentState;
        custom = R.id.custom;
        customActionBar = R.id.customActionBar;
        customPanel = R.id.customPanel;
        customTabBar = R.id.customTabBar;
        customTopBar = R.id.customTopBar;
        cut = R.id.cut;
        dark = R.id.dark;
        date_picker_actions = R.id.date_picker_actions;
        decelerate = R.id.decelerate;
        decelerateAndComplete = R.id.decelerateAndComplete;
        decor_content_parent = R.id.decor_content_parent;
        default_activity_button = R.id.default_activity_button;
        delivered = R.id.delivered;
        delivery_failed = R.id.delivery_failed;
        deltaRelative = R.id.deltaRelative;
        design_bottom_sheet = R.id.design_bottom_sheet;
        design_menu_item_action_area = R.id.design_menu_item_action_area;
        design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
        design_menu_item_text = R.id.design_menu_item_text;
        design_navigation_view = R.id.design_navigation_view;
        detView = R.id.detView;
        detailTitle = R.id.detailTitle;
        detailView = R.id.detailView;
        dialog_button = R.id.dialog_button;
        disableHome = R.id.disableHome;
        disjoint = R.id.disjoint;
        done_text = R.id.done_text;
        done_title = R.id.done_title;
        draftBadge = R.id.draftBadge;
        dragAnticlockwise = R.id.dragAnticlockwise;
        dragClockwise = R.id.dragClockwise;
        dragDown = R.id.dragDown;
        dragEnd = R.id.dragEnd;
        dragLeft = R.id.dragLeft;
        dragRight = R.id.dragRight;
        dragStart = R.id.dragStart;
        dragUp = R.id.dragUp;
        dropdown_menu = R.id.dropdown_menu;
        dynamic = R.id.dynamic;
        easeIn = R.id.easeIn;
        easeInOut = R.id.easeInOut;
        easeOut = R.id.easeOut;
        east = R.id.east;
        editCode = R.id.editCode;
        editName = R.id.editName;
        editNumber = R.id.editNumber;
        editQuickActionButtons = R.id.editQuickActionButtons;
        editView = R.id.editView;
        edit_query = R.id.edit_query;
        elastic = R.id.elastic;
        emptyGroup = R.id.emptyGroup;
        emptyIcon = R.id.emptyIcon;
        emptyText = R.id.emptyText;
        emptyView = R.id.emptyView;
        empty_fragment = R.id.empty_fragment;
        end = R.id.end;
        endDivider = R.id.endDivider;
        endToStart = R.id.endToStart;
        end_padder = R.id.end_padder;
        endline = R.id.endline;
        expand_activities_button = R.id.expand_activities_button;
        expanded_menu = R.id.expanded_menu;
        fade = R.id.fade;
        fill = R.id.fill;
        fill_horizontal = R.id.fill_horizontal;
        fill_vertical = R.id.fill_vertical;
        filled = R.id.filled;
        filter = R.id.filter;
        fixed = R.id.fixed;
        flip = R.id.flip;
        floatType = R.id.floatType;
        floating = R.id.floating;
        forever = R.id.forever;
        fragmentView = R.id.fragmentView;
        fragment_container_view_tag = R.id.fragment_container_view_tag;
        frost = R.id.frost;
        ghost_view = R.id.ghost_view;
        ghost_view_holder = R.id.ghost_view_holder;
        gone = R.id.gone;
        group_divider = R.id.group_divider;
        guideline = R.id.guideline;
        guideline2 = R.id.guideline2;
        guideline3 = R.id.guideline3;
        guideline4 = R.id.guideline4;
        guideline5 = R.id.guideline5;
        guideline6 = R.id.guideline6;
        guideline7 = R.id.guideline7;
        header = R.id.header;
        header_status_widget = R.id.header_status_widget;
        header_title = R.id.header_title;
        historic_sync_layout = R.id.historic_sync_layout;
        home = R.id.home;
        homeAsUp = R.id.homeAsUp;
        honorRequest = R.id.honorRequest;
        horizontal = R.id.horizontal;
        horizontalCenterLine = R.id.horizontalCenterLine;
        horizontal_only = R.id.horizontal_only;
        icon = R.id.icon;
        iconLowerCorner = R.id.iconLowerCorner;
        iconTopCorner = R.id.iconTopCorner;
        icon_frame = R.id.icon_frame;
        icon_group = R.id.icon_group;
        icon_only = R.id.icon_only;
        ifRoom = R.id.ifRoom;
        ignore = R.id.ignore;
        ignoreRequest = R.id.ignoreRequest;
        image = R.id.image;
        imageview_call_display_image = R.id.imageview_call_display_image;
        immediateStop = R.id.immediateStop;
        included = R.id.included;
        info = R.id.info;
        intType = R.id.intType;
        invisible = R.id.invisible;
        inward = R.id.inward;
        italic = R.id.italic;
        item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        jumpToEnd = R.id.jumpToEnd;
        jumpToStart = R.id.jumpToStart;
        keyimage = R.id.keyimage;
        keyitem = R.id.keyitem;
        keyname = R.id.keyname;
        keypad_toggler = R.id.keypad_toggler;
        label = R.id.label;
        labeled = R.id.labeled;
        last_message = R.id.last_message;
        layout = R.id.layout;
        left = R.id.left;
        leftToRight = R.id.leftToRight;
        light = R.id.light;
        line = R.id.line;
        line1 = R.id.line1;
        line3 = R.id.line3;
        linear = R.id.linear;
        list = R.id.list;
        listMode = R.id.listMode;
        list_item = R.id.list_item;
        logo = R.id.logo;
        lost_activation_text = R.id.lost_activation_text;
        lost_email_text = R.id.lost_email_text;
        masked = R.id.masked;
        match_constraint = R.id.match_constraint;
        match_parent = R.id.match_parent;
        material_clock_display = R.id.material_clock_display;
        material_clock_face = R.id.material_clock_face;
        material_clock_hand = R.id.material_clock_hand;
        material_clock_period_am_button = R.id.material_clock_period_am_button;
        material_clock_period_pm_button = R.id.material_clock_period_pm_button;
        material_clock_period_toggle = R.id.material_clock_period_toggle;
        material_hour_text_input = R.id.material_hour_text_input;
        material_hour_tv = R.id.material_hour_tv;
        material_label = R.id.material_label;
        material_minute_text_input = R.id.material_minute_text_input;
        material_minute_tv = R.id.material_minute_tv;
        material_textinput_timepicker = R.id.material_textinput_timepicker;
        material_timepicker_cancel_button = R.id.material_timepicker_cancel_button;
        material_timepicker_container = R.id.material_timepicker_container;
        material_timepicker_edit_text = R.id.material_timepicker_edit_text;
        material_timepicker_mode_button = R.id.material_timepicker_mode_button;
        material_timepicker_ok_button = R.id.material_timepicker_ok_button;
        material_timepicker_view = R.id.material_timepicker_view;
        material_value_index = R.id.material_value_index;
        md_buttonDefaultNegative = R.id.md_buttonDefaultNegative;
        md_buttonDefaultNeutral = R.id.md_buttonDefaultNeutral;
        md_buttonDefaultPositive = R.id.md_buttonDefaultPositive;
        md_colorA = R.id.md_colorA;
        md_colorALabel = R.id.md_colorALabel;
        md_colorAValue = R.id.md_colorAValue;
        md_colorB = R.id.md_colorB;
        md_colorBLabel = R.id.md_colorBLabel;
        md_colorBValue = R.id.md_colorBValue;
        md_colorChooserCustomFrame = R.id.md_colorChooserCustomFrame;
        md_colorG = R.id.md_colorG;
        md_colorGLabel = R.id.md_colorGLabel;
        md_colorGValue = R.id.md_colorGValue;
        md_colorIndicator = R.id.md_colorIndicator;
        md_colorR = R.id.md_colorR;
        md_colorRLabel = R.id.md_colorRLabel;
        md_colorRValue = R.id.md_colorRValue;
        md_content = R.id.md_content;
        md_contentListViewFrame = R.id.md_contentListViewFrame;
        md_contentRecyclerView = R.id.md_contentRecyclerView;
        md_contentScrollView = R.id.md_contentScrollView;
        md_control = R.id.md_control;
        md_customViewFrame = R.id.md_customViewFrame;
        md_grid = R.id.md_grid;
        md_hexInput = R.id.md_hexInput;
        md_icon = R.id.md_icon;
        md_label = R.id.md_label;
        md_minMax = R.id.md_minMax;
        md_promptCheckbox = R.id.md_promptCheckbox;
        md_root = R.id.md_root;
        md_title = R.id.md_title;
        md_titleFrame = R.id.md_titleFrame;
        media_actions = R.id.media_actions;
        menu_activate = R.id.menu_activate;
        menu_debug_settings = R.id.menu_debug_settings;
        menu_exit = R.id.menu_exit;
        menu_help = R.id.menu_help;
        menu_home_settings = R.id.menu_home_settings;
        menu_info = R.id.menu_info;
        menu_mobile_data = R.id.menu_mobile_data;
        menu_settings = R.id.menu_settings;
        menu_share = R.id.menu_share;
        menu_sms_settings = R.id.menu_sms_settings;
        menu_vibrate_in_silent_mode = R.id.menu_vibrate_in_silent_mode;
        message = R.id.message;
        message_composer = R.id.message_composer;
        message_counter = R.id.message_counter;
        message_edit_text = R.id.message_edit_text;
        messages_list = R.id.messages_list;
        middle = R.id.middle;
        mini = R.id.mini;
        month_grid = R.id.month_grid;
        month_navigation_bar = R.id.month_navigation_bar;
        month_navigation_fragment_toggle = R.id.month_navigation_fragment_toggle;
        month_navigation_next = R.id.month_navigation_next;
        month_navigation_previous = R.id.month_navigation_previous;
        month_title = R.id.month_title;
        motion_base = R.id.motion_base;
        msgInfo = R.id.msgInfo;
        mtrl_anchor_parent = R.id.mtrl_anchor_parent;
        mtrl_calendar_day_selector_frame = R.id.mtrl_calendar_day_selector_frame;
        mtrl_calendar_days_of_week = R.id.mtrl_calendar_days_of_week;
        mtrl_calendar_frame = R.id.mtrl_calendar_frame;
        mtrl_calendar_main_pane = R.id.mtrl_calendar_main_pane;
        mtrl_calendar_months = R.id.mtrl_calendar_months;
        mtrl_calendar_selection_frame = R.id.mtrl_calendar_selection_frame;
        mtrl_calendar_text_input_frame = R.id.mtrl_calendar_text_input_frame;
        mtrl_calendar_year_selector_frame = R.id.mtrl_calendar_year_selector_frame;
        mtrl_card_checked_layer_id = R.id.mtrl_card_checked_layer_id;
        mtrl_child_content_container = R.id.mtrl_child_content_container;
        mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
        mtrl_motion_snapshot_view = R.id.mtrl_motion_snapshot_view;
        mtrl_picker_fullscreen = R.id.mtrl_picker_fullscreen;
        mtrl_picker_header = R.id.mtrl_picker_header;
        mtrl_picker_header_selection_text = R.id.mtrl_picker_header_selection_text;
        mtrl_picker_header_title_and_selection = R.id.mtrl_picker_header_title_and_selection;
        mtrl_picker_header_toggle = R.id.mtrl_picker_header_toggle;
        mtrl_picker_text_input_date = R.id.mtrl_picker_text_input_date;
        mtrl_picker_text_input_range_end = R.id.mtrl_picker_text_input_range_end;
        mtrl_picker_text_input_range_start = R.id.mtrl_picker_text_input_range_start;
        mtrl_picker_title_text = R.id.mtrl_picker_title_text;
        mtrl_view_tag_bottom_padding = R.id.mtrl_view_tag_bottom_padding;
        multiply = R.id.multiply;
        name = R.id.name;
        nameLabel = R.id.nameLabel;
        navigation_bar_item_icon_view = R.id.navigation_bar_item_icon_view;
        navigation_bar_item_labels_group = R.id.navigation_bar_item_labels_group;
        navigation_bar_item_large_label_view = R.id.navigation_bar_item_large_label_view;
        navigation_bar_item_small_label_view = R.id.navigation_bar_item_small_label_view;
        navigation_header_container = R.id.navigation_header_container;
        never = R.id.never;
        neverCompleteToEnd = R.id.neverCompleteToEnd;
        neverCompleteToStart = R.id.neverCompleteToStart;
        newBadge = R.id.newBadge;
        noState = R.id.noState;
        none = R.id.none;
        normal = R.id.normal;
        north = R.id.north;
        notification_background = R.id.notification_background;
        notification_main_column = R.id.notification_main_column;
        notification_main_column_container = R.id.notification_main_column_container;
        // Names are copied exactly as they appear on both sides, so a field such as nqi has the
        // same spelling as the R.id member it reads.
        nqi = R.id.nqi;
        number = R.id.number;
        numberLabel = R.id.numberLabel;
        off = R.id.off;
        offlineButton = R.id.offlineButton;
        offlineDropdown = R.id.offlineDropdown;
        offlineText = R.id.offlineText;
        on = R.id.on;
        onhold_call_info = R.id.onhold_call_info;
        optimobilelogo = R.id.optimobilelogo;
        orDivider = R.id.orDivider;
        outline = R.id.outline;
        outward = R.id.outward;
        overshoot = R.id.overshoot;
        packed = R.id.packed;
        pager = R.id.pager;
        parallax = R.id.parallax;
        parent = R.id.parent;
        parentPanel = R.id.parentPanel;
        parentRelative = R.id.parentRelative;
        parent_matrix = R.id.parent_matrix;
        participant_list = R.id.participant_list;
        password_toggle = R.id.password_toggle;
        path = R.id.path;
        pathRelative = R.id.pathRelative;
        percent = R.id.percent;
        permissionRequestBtn = R.id.permissionRequestBtn;
        phoneView = R.id.phoneView;
        phoneViewContent = R.id.phoneViewContent;
        pin = R.id.pin;
        position = R.id.position;
        postLayout = R.id.postLayout;
        progressBar = R.id.progressBar;
        progressBar1 = R.id.progressBar1;
        progress_circular = R.id.progress_circular;
        progress_horizontal = R.id.progress_horizontal;
        quickAction1 = R.id.quickAction1;
        quickAction2 = R.id.quickAction2;
        quickAction3 = R.id.quickAction3;
        quickAction4 = R.id.quickAction4;
        radio = R.id.radio;
        receipt = R.id.receipt;
        rectangles = R.id.rectangles;
        recycler_view = R.id.recycler_view;
        registerActivateBtn = R.id.registerActivateBtn;
        reject = R.id.reject;
        rejectBtn = R.id.rejectBtn;
        remove = R.id.remove;
        restart = R.id.restart;
        reverse = R.id.reverse;
        reverseSawtooth = R.id.reverseSawtooth;
        right = R.id.right;
        rightToLeft = R.id.rightToLeft;
        right_icon = R.id.right_icon;
        right_side = R.id.right_side;
        rounded = R.id.rounded;
        row_index_key = R.id.row_index_key;
        rpn_validate_button = R.id.rpn_validate_button;
        rpn_validate_text = R.id.rpn_validate_text;
        rpn_validate_text_edit = R.id.rpn_validate_text_edit;
        rssi_debug_info = R.id.rssi_debug_info;
        save_non_transition_alpha = R.id.save_non_transition_alpha;
        save_overlay_view = R.id.save_overlay_view;
        sawtooth = R.id.sawtooth;
        scale = R.id.scale;
        screen = R.id.screen;
        scrollIndicatorDown = R.id.scrollIndicatorDown;
        scrollIndicatorUp = R.id.scrollIndicatorUp;
        scrollView = R.id.scrollView;
        scrollable = R.id.scrollable;
        search_badge = R.id.search_badge;
        search_bar = R.id.search_bar;
        search_button = R.id.search_button;
        search_close_btn = R.id.search_close_btn;
        search_edit_frame = R.id.search_edit_frame;
        search_go_btn = R.id.search_go_btn;
        search_mag_icon = R.id.search_mag_icon;
        search_plate = R.id.search_plate;
        search_src_text = R.id.search_src_text;
        search_voice_btn = R.id.search_voice_btn;
        seekbar = R.id.seekbar;
        seekbar_value = R.id.seekbar_value;
        select_dialog_listview = R.id.select_dialog_listview;
        selected = R.id.selected;
        selected_participant_group = R.id.selected_participant_group;
        selected_participant_scroll = R.id.selected_participant_scroll;
        selection_type = R.id.selection_type;
        send_button = R.id.send_button;
        sequentially = R.id.sequentially;
        settings = R.id.settings;
        sharedValueSet = R.id.sharedValueSet;
        sharedValueUnset = R.id.sharedValueUnset;
        shopBtn = R.id.shopBtn;
        shortcut = R.id.shortcut;
        showCustom = R.id.showCustom;
        showHome = R.id.showHome;
        showTitle = R.id.showTitle;
        sin = R.id.sin;
        skipped = R.id.skipped;
        slide = R.id.slide;
        snackbar_action = R.id.snackbar_action;
        snackbar_text = R.id.snackbar_text;
        south = R.id.south;
        spacer = R.id.spacer;
        special_effects_controller_view_tag = R.id.special_effects_controller_view_tag;
        spinner = R.id.spinner;
        spline = R.id.spline;
        split_action_bar = R.id.split_action_bar;
        spread = R.id.spread;
        spread_inside = R.id.spread_inside;
        spring = R.id.spring;
        square = R.id.square;
        src_atop = R.id.src_atop;
        src_in = R.id.src_in;
        src_over = R.id.src_over;
        standard = R.id.standard;
        start = R.id.start;
        startDivider = R.id.startDivider;
        startHorizontal = R.id.startHorizontal;
        startToEnd = R.id.startToEnd;
        startVertical = R.id.startVertical;
        startline = R.id.startline;
        staticLayout = R.id.staticLayout;
        staticPostLayout = R.id.staticPostLayout;
        statusBar = R.id.statusBar;
        status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        status_indicator = R.id.status_indicator;
        stop = R.id.stop;
        stretch = R.id.stretch;
        subkeyimage = R.id.subkeyimage;
        subkeys = R.id.subkeys;
        submenuarrow = R.id.submenuarrow;
        submit_area = R.id.submit_area;
        subscriptionItem = R.id.subscriptionItem;
        swipeable = R.id.swipeable;
        switchWidget = R.id.switchWidget;
        tabMode = R.id.tabMode;
        tag_accessibility_actions = R.id.tag_accessibility_actions;
        tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
        tag_accessibility_heading = R.id.tag_accessibility_heading;
        tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
        tag_on_apply_window_listener = R.id.tag_on_apply_window_listener;
        tag_on_receive_content_listener = R.id.tag_on_receive_content_listener;
        tag_on_receive_content_mime_types = R.id.tag_on_receive_content_mime_types;
        tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
        tag_state_description = R.id.tag_state_description;
        tag_transition_group = R.id.tag_transition_group;
        tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
        tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
        tag_window_insets_animation_callback = R.id.tag_window_insets_animation_callback;
        taskDescriptionText = R.id.taskDescriptionText;
        term_text = R.id.term_text;
        test_checkbox_android_button_tint = R.id.test_checkbox_android_button_tint;
        test_checkbox_app_button_tint = R.id.test_checkbox_app_button_tint;
        test_radiobutton_android_button_tint = R.id.test_radiobutton_android_button_tint;
        test_radiobutton_app_button_tint = R.id.test_radiobutton_app_button_tint;
        text = R.id.text;
        text2 = R.id.text2;
        textSpacerNoButtons = R.id.textSpacerNoButtons;
        textSpacerNoTitle = R.id.textSpacerNoTitle;
        textView = R.id.textView;
        textViewA = R.id.textViewA;
        text_input_end_icon = R.id.text_input_end_icon;
        text_input_error_icon = R.id.text_input_error_icon;
        text_input_start_icon = R.id.text_input_start_icon;
        textinput_counter = R.id.textinput_counter;
        textinput_error = R.id.textinput_error;
        textinput_helper_text = R.id.textinput_helper_text;
        textinput_placeholder = R.id.textinput_placeholder;
        textinput_prefix_text = R.id.textinput_prefix_text;
        textinput_suffix_text = R.id.textinput_suffix_text;
        textview_active_status = R.id.textview_active_status;
        textview_call_display_name = R.id.textview_call_display_name;
        textview_call_status = R.id.textview_call_status;
        textview_call_timer = R.id.textview_call_timer;
        textview_held = R.id.textview_held;
        textview_held_status = R.id.textview_held_status;
        time = R.id.time;
        time_group = R.id.time_group;
        time_group_day = R.id.time_group_day;
        title = R.id.title;
        titleDividerNoCustom = R.id.titleDividerNoCustom;
        title_template = R.id.title_template;
        titlebar = R.id.titlebar;
        toast_layout_root = R.id.toast_layout_root;
        together = R.id.together;
        top = R.id.top;
        topPanel = R.id.topPanel;
        touch_outside = R.id.touch_outside;
        transition_current_scene = R.id.transition_current_scene;
        transition_layout_save = R.id.transition_layout_save;
        transition_position = R.id.transition_position;
        transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
        transition_transform = R.id.transition_transform;
        triangle = R.id.triangle;
        type = R.id.type;
        unchecked = R.id.unchecked;
        uniform = R.id.uniform;
        uniphone_calls_flipper = R.id.uniphone_calls_flipper;
        unlabeled = R.id.unlabeled;
        up = R.id.up;
        useLogo = R.id.useLogo;
        verticalCenterLine = R.id.verticalCenterLine;
        vertical_only = R.id.vertical_only;
        view_offset_helper = R.id.view_offset_helper;
        view_transition = R.id.view_transition;
        view_tree_lifecycle_owner = R.id.view_tree_lifecycle_owner;
        view_tree_saved_state_registry_owner = R.id.view_tree_saved_state_registry_owner;
        view_tree_view_model_store_owner = R.id.view_tree_view_model_store_owner;
        visible = R.id.visible;
        visible_removing_fragment_view_tag = R.id.visible_removing_fragment_view_tag;
        webview = R.id.webview;
        welcome_text = R.id.welcome_text;
        welcome_title = R.id.welcome_title;
        west = R.id.west;
        wide = R.id.wide;
        withText = R.id.withText;
        withinBounds = R.id.withinBounds;
        wizardActivationCodeHelper = R.id.wizardActivationCodeHelper;
        wizardActivationCodeLayout = R.id.wizardActivationCodeLayout;
        wizardCode = R.id.wizardCode;
        wizardCountryCode = R.id.wizardCountryCode;
        wizardCountrySpinner = R.id.wizardCountrySpinner;
        wizardCountrySpinnerLabel = R.id.wizardCountrySpinnerLabel;
        wizardEmail = R.id.wizardEmail;
        wizardEmailHelper = R.id.wizardEmailHelper;
        wizardEmailLayout = R.id.wizardEmailLayout;
        wizardEmailValidation = R.id.wizardEmailValidation;
        wizardEmailValidationLayout = R.id.wizardEmailValidationLayout;
        wizardPhoneNumber = R.id.wizardPhoneNumber;
        wizardPhoneNumberHelper = R.id.wizardPhoneNumberHelper;
        wizardPhoneNumberLayout = R.id.wizardPhoneNumberLayout;
        wizardTermsAndConditionsLink = R.id.wizardTermsAndConditionsLink;
        wizardTermsCheckbox = R.id.wizardTermsCheckbox;
        wizard_continue_button = R.id.wizard_continue_button;
        wizard_coordinatorLayout = R.id.wizard_coordinatorLayout;
        wrap = R.id.wrap;
        wrap_content = R.id.wrap_content;
        wrap_content_constrained = R.id.wrap_content_constrained;
        x_left = R.id.x_left;
        x_right = R.id.x_right;
        // Last assignment; once it runs, class initialisation is complete and every blank final
        // above holds its value. If the block threw before reaching the end, the class would fail
        // to initialise and any later read of any of its fields would throw an error, not return a
        // partial value.
        zero_corner_chip = R.id.zero_corner_chip;
    }
}
