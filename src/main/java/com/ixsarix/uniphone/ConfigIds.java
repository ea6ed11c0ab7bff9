/*
 * Holds int identifiers for configuration values as public static final fields, with no methods
 * and no instances. The values run from 2131427328 to 2131427395 in steps of one, following the
 * alphabetical order of the field names, so each value is distinct. Most fields are initialized
 * where they are declared, and a subset are blank finals assigned in the static block below. Both
 * kinds read the same at runtime, but only the initialized ones are constant expressions.
 */
package com.ixsarix.uniphone;

/**
 * Automatically generated class, Do not attempt to modify values of this class
 */
public final class ConfigIds {
    /**
     * Lowest value in the sequence. Any value changed here must stay distinct from all the others,
     * because code that compares identifiers cannot tell two equal ones apart.
     */
    public final static int abc_config_activityDefaultDur = 2131427328;
    public final static int abc_config_activityShortDur = 2131427329;
    public final static int app_bar_elevation_anim_duration = 2131427330;
    public final static int bottom_sheet_slide_duration = 2131427331;
    /**
     * Blank final whose value comes from the static block. It is therefore not a constant
     * expression, so it cannot be used as a switch case label or folded into another constant, and
     * reading it first initializes this class.
     */
    public final static int call_volume_with_headset_default;
    public final static int call_volume_without_headset_default;
    public final static int cancel_button_image_alpha = 2131427334;
    public final static int config_tooltipAnimTime = 2131427335;
    /**
     * Declared between config_tooltipAnimTime (2131427335) and design_snackbar_text_max_lines
     * (2131427337), so it receives 2131427336 in the static block and the sequence has no gap.
     */
    public final static int customization;
    public final static int design_snackbar_text_max_lines = 2131427337;
    public final static int design_tab_indicator_anim_duration_ms = 2131427338;
    public final static int enable_stun_settings;
    public final static int google_play_services_version = 2131427340;
    public final static int hide_password_duration = 2131427341;
    public final static int log_level;
    public final static int material_motion_duration_long_1 = 2131427343;
    public final static int material_motion_duration_long_2 = 2131427344;
    public final static int material_motion_duration_medium_1 = 2131427345;
    public final static int material_motion_duration_medium_2 = 2131427346;
    public final static int material_motion_duration_short_1 = 2131427347;
    public final static int material_motion_duration_short_2 = 2131427348;
    public final static int material_motion_path = 2131427349;
    public final static int mtrl_badge_max_character_count = 2131427350;
    public final static int mtrl_btn_anim_delay_ms = 2131427351;
    public final static int mtrl_btn_anim_duration_ms = 2131427352;
    public final static int mtrl_calendar_header_orientation = 2131427353;
    public final static int mtrl_calendar_selection_text_lines = 2131427354;
    public final static int mtrl_calendar_year_selector_span = 2131427355;
    public final static int mtrl_card_anim_delay_ms = 2131427356;
    public final static int mtrl_card_anim_duration_ms = 2131427357;
    public final static int mtrl_chip_anim_duration = 2131427358;
    public final static int mtrl_tab_indicator_anim_duration_ms = 2131427359;
    /**
     * Starts a run of six blank finals that get 2131427360 through 2131427365 in the static block,
     * right after mtrl_tab_indicator_anim_duration_ms at 2131427359.
     */
    public final static int nqi_calculated_level_default;
    public final static int nqi_packet_jitter_low_treshold_default;
    public final static int nqi_packet_jitter_mid_treshold_default;
    public final static int nqi_packet_loss_low_treshold_default;
    public final static int nqi_packet_loss_mid_treshold_default;
    public final static int nqi_time_serie_length_default;
    public final static int provisioning_callerId_index_default;
    public final static int provisioning_registration_period;
    public final static int provisioning_registration_retry_period;
    public final static int rssi_disable_level_default;
    public final static int rssi_enable_level_default;
    public final static int rssi_high_level_default;
    public final static int rssi_low_level_default;
    /**
     * The eleven codec priority defaults get the consecutive values 2131427373 through 2131427383
     * in the static block, in the same order as they are declared here.
     */
    public final static int settings_audiocodec_priority_amrnb_default;
    public final static int settings_audiocodec_priority_amrwb_default;
    public final static int settings_audiocodec_priority_g722_default;
    public final static int settings_audiocodec_priority_g729_default;
    public final static int settings_audiocodec_priority_gsm_default;
    public final static int settings_audiocodec_priority_ilbc_default;
    public final static int settings_audiocodec_priority_opus_default;
    public final static int settings_audiocodec_priority_pcma_default;
    public final static int settings_audiocodec_priority_pcmu_default;
    public final static int settings_audiocodec_priority_speex16_default;
    public final static int settings_audiocodec_priority_speex8_default;
    public final static int settings_misc_sim_mcc;
    public final static int settings_misc_sim_mnc;
    public final static int settings_misc_sim_roaming_mnc;
    public final static int settings_number_conversion_max_num_len_default;
    public final static int settings_sip_advanced_sip_timeout_default;
    public final static int settings_sms_message_counter_display_boundary;
    public final static int settings_sms_message_max_bundle_size;
    public final static int settings_sms_time_to_live_default;
    /**
     * The initialized values resume here, after settings_sms_time_to_live_default (2131427391) and
     * before sip_port_default (2131427393), which the static block fills in.
     */
    public final static int show_password_duration = 2131427392;
    public final static int sip_port_default;
    public final static int status_bar_notification_info_maxnum = 2131427394;
    /**
     * Highest value, 2131427395, assigned in the static block. Together the 68 fields cover every
     * integer from 2131427328 to 2131427395 exactly once.
     */
    public final static int voip_volume_default;

    static {
        // Runs once, when the class is first initialized and before any of these blank finals can
        // be read. Every blank final declared above must be assigned exactly once here, or the
        // class does not compile.
        call_volume_with_headset_default = 2131427332;
        call_volume_without_headset_default = 2131427333;
        customization = 2131427336;
        enable_stun_settings = 2131427339;
        log_level = 2131427342;
        nqi_calculated_level_default = 2131427360;
        nqi_packet_jitter_low_treshold_default = 2131427361;
        nqi_packet_jitter_mid_treshold_default = 2131427362;
        nqi_packet_loss_low_treshold_default = 2131427363;
        nqi_packet_loss_mid_treshold_default = 2131427364;
        nqi_time_serie_length_default = 2131427365;
        provisioning_callerId_index_default = 2131427366;
        provisioning_registration_period = 2131427367;
        provisioning_registration_retry_period = 2131427368;
        rssi_disable_level_default = 2131427369;
        rssi_enable_level_default = 2131427370;
        rssi_high_level_default = 2131427371;
        rssi_low_level_default = 2131427372;
        settings_audiocodec_priority_amrnb_default = 2131427373;
        settings_audiocodec_priority_amrwb_default = 2131427374;
        settings_audiocodec_priority_g722_default = 2131427375;
        settings_audiocodec_priority_g729_default = 2131427376;
        settings_audiocodec_priority_gsm_default = 2131427377;
        settings_audiocodec_priority_ilbc_default = 2131427378;
        settings_audiocodec_priority_opus_default = 2131427379;
        settings_audiocodec_priority_pcma_default = 2131427380;
        settings_audiocodec_priority_pcmu_default = 2131427381;
        settings_audiocodec_priority_speex16_default = 2131427382;
        settings_audiocodec_priority_speex8_default = 2131427383;
        settings_misc_sim_mcc = 2131427384;
        settings_misc_sim_mnc = 2131427385;
        settings_misc_sim_roaming_mnc = 2131427386;
        settings_number_conversion_max_num_len_default = 2131427387;
        settings_sip_advanced_sip_timeout_default = 2131427388;
        settings_sms_message_counter_display_boundary = 2131427389;
        settings_sms_message_max_bundle_size = 2131427390;
        settings_sms_time_to_live_default = 2131427391;
        sip_port_default = 2131427393;
        voip_volume_default = 2131427395;
    }
}
