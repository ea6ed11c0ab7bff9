/*
 * Named integer resource ids kept as compile-time constants, which the compiler inlines wherever
 * they are used. The values run consecutively from CMS_Name to subKeys, so each name has its own
 * id.
 */
package com.ixsarix.uniphone;

public final class ResourceIds2 {

    public static final int CMS_Name = 2130903040;

    public static final int CMS_Url = 2130903041;

    public static final int ContentDescriptions = 2130903042;

    public static final int KeyImages = 2130903043;

    public static final int Keys = 2130903044;

    public static final int atlas_time_days_of_week = 2130903045;

    public static final int config_sms_enabled_locking_shift_tables = 2130903046;

    public static final int config_sms_enabled_single_shift_tables = 2130903047;

    public static final int custom_ringtones = 2130903048;

    public static final int location_country_iso_values = 2130903049;

    public static final int subKeyImages = 2130903050;

    public static final int subKeys = 2130903051;
}
