/*
 * Maps each string resource name of the app to a fixed int ID, so code can name a string as a
 * field and pass the number to Android calls such as Context.getString, which look up the text for
 * the current locale and configuration. The class holds only public static final int fields and a
 * private constructor, so there is no shared state and no call order to keep. The IDs start at
 * 0x7f100000 and rise by one per field in listing order, ending at 0x7f100197, which makes 408
 * dense entries. App names and names with prefixes such as abc_, m3_, mtrl_, ps_ and srl_ are
 * mixed in one sorted list.
 */
package com.dc.battery.monitor2;

/**
 * Declared final with only static members, the class serves purely as a namespace, read as
 * R$string.name. Each field is a compile-time constant, so javac copies its number into every
 * class that reads it. If a value here changes, classes compiled against the old value keep the
 * old number until they are rebuilt too, and a stale number would look up a different string or
 * none.
 */
public final class R$string {
  /**
   * Upgrade opens the list because names are ordered by character code, and capital letters (0x41
   * to 0x5A) come before lowercase ones; a lowercase upgrade would land near upgrade_end instead.
   * Read as the prefix 0x7f10 followed by a 16-bit index, this field is index 0.
   */
  public static final int Upgrade = 0x7f100000;
  /**
   * The 27 abc_ fields run from 0x7f100001 to 0x7f10001b: abc_toolbar_collapse_description ends
   * the run at index 0x1b, which is 27. Each ID here is just the field's place in the sorted list,
   * so a name slotted in earlier, if the table were regenerated in the same order, would shift all
   * later numbers by one. Callers should therefore hold the field rather than a copied literal,
   * and should not persist these numbers between builds.
   */
  public static final int abc_action_bar_home_description = 0x7f100001;
  public static final int abc_action_bar_up_description = 0x7f100002;
  public static final int abc_action_menu_overflow_description = 0x7f100003;
  public static final int abc_action_mode_done = 0x7f100004;
  public static final int abc_activity_chooser_view_see_all = 0x7f100005;
  public static final int abc_activitychooserview_choose_application = 0x7f100006;
  public static final int abc_capital_off = 0x7f100007;
  public static final int abc_capital_on = 0x7f100008;
  public static final int abc_menu_alt_shortcut_label = 0x7f100009;
  public static final int abc_menu_ctrl_shortcut_label = 0x7f10000a;
  public static final int abc_menu_delete_shortcut_label = 0x7f10000b;
  public static final int abc_menu_enter_shortcut_label = 0x7f10000c;
  public static final int abc_menu_function_shortcut_label = 0x7f10000d;
  public static final int abc_menu_meta_shortcut_label = 0x7f10000e;
  public static final int abc_menu_shift_shortcut_label = 0x7f10000f;
  public static final int abc_menu_space_shortcut_label = 0x7f100010;
  public static final int abc_menu_sym_shortcut_label = 0x7f100011;
  public static final int abc_prepend_shortcut_label = 0x7f100012;
  public static final int abc_search_hint = 0x7f100013;
  public static final int abc_searchview_description_clear = 0x7f100014;
  public static final int abc_searchview_description_query = 0x7f100015;
  public static final int abc_searchview_description_search = 0x7f100016;
  public static final int abc_searchview_description_submit = 0x7f100017;
  public static final int abc_searchview_description_voice = 0x7f100018;
  public static final int abc_shareactionprovider_share_with = 0x7f100019;
  public static final int abc_shareactionprovider_share_with_application = 0x7f10001a;
  public static final int abc_toolbar_collapse_description = 0x7f10001b;
  /**
   * abnormal_notice sorts after the whole abc_ run because, after the shared ab, c (0x63) comes
   * before n (0x6e). App names and prefixed names share one sequence, so no prefix gets a number
   * block of its own.
   */
  public static final int abnormal_notice = 0x7f10001c;
  public static final int all_images = 0x7f10001d;
  public static final int androidx_startup = 0x7f10001e;
  /**
   * app_name is index 0x1f, or 31, which makes it the 32nd field: 0x7f100000 + 31 = 0x7f10001f.
   * Like every field here it is only a lookup key. The text itself lives in the string resources
   * and can differ per locale, which is why code should fetch it through getString rather than
   * embed it.
   */
  public static final int app_name = 0x7f10001f;
  public static final int app_tips = 0x7f100020;
  public static final int appbar_scrolling_view_behavior = 0x7f100021;
  public static final int back = 0x7f100022;
  public static final int battery_charging = 0x7f100023;
  public static final int battery_low = 0x7f100024;
  public static final int battery_ok = 0x7f100025;
  public static final int battery_out_of_power = 0x7f100026;
  public static final int ble_is_close = 0x7f100027;
  public static final int ble_permission_content = 0x7f100028;
  public static final int ble_permission_title = 0x7f100029;
  public static final int ble_service_title = 0x7f10002a;
  public static final int bottom_sheet_behavior = 0x7f10002b;
  public static final int bottomsheet_action_expand_halfway = 0x7f10002c;
  public static final int brvah_app_name = 0x7f10002d;
  public static final int brvah_load_end = 0x7f10002e;
  public static final int brvah_load_failed = 0x7f10002f;
  public static final int brvah_loading = 0x7f100030;
  public static final int btn_original = 0x7f100031;
  /**
   * calendar_time_format1 to 3 hold the consecutive IDs 0x7f100032, 0x7f100033 and 0x7f100034 only
   * because their names sort together. A name such as calendar_time_format10 would sort right
   * after format1 and push format2 to 0x7f100034, so code that finds the nth variant by adding n
   * to the first ID would fetch the wrong one. Pick among the fields explicitly.
   */
  public static final int calendar_time_format1 = 0x7f100032;
  public static final int calendar_time_format2 = 0x7f100033;
  public static final int calendar_time_format3 = 0x7f100034;
  public static final int cancel = 0x7f100035;
  public static final int car_is_not_started = 0x7f100036;
  public static final int character_counter_content_description = 0x7f100037;
  public static final int character_counter_overflowed_content_description = 0x7f100038;
  public static final int character_counter_pattern = 0x7f100039;
  public static final int charge_test = 0x7f10003a;
  public static final int charge_test_abnormal = 0x7f10003b;
  public static final int charge_test_des = 0x7f10003c;
  public static final int charge_test_ok = 0x7f10003d;
  public static final int charge_title = 0x7f10003e;
  public static final int chip_text = 0x7f10003f;
  public static final int choose_question_type_tip = 0x7f100040;
  public static final int clear_text_end_icon_content_description = 0x7f100041;
  public static final int complete = 0x7f100042;
  public static final int confirm = 0x7f100043;
  public static final int confirm_delete_logs = 0x7f100044;
  public static final int connect = 0x7f100045;
  public static final int connect_question = 0x7f100046;
  public static final int contact = 0x7f100047;
  public static final int crank_chart_tip = 0x7f100048;
  public static final int crank_test = 0x7f100049;
  public static final int crank_test_des = 0x7f10004a;
  public static final int crank_test_tip_title = 0x7f10004b;
  public static final int crank_title = 0x7f10004c;
  public static final int crank_volt = 0x7f10004d;
  public static final int crank_volt_low = 0x7f10004e;
  public static final int crank_volt_ok = 0x7f10004f;
  public static final int current_battery_voltage = 0x7f100050;
  public static final int daily_notice = 0x7f100051;
  public static final int daily_notification_content = 0x7f100052;
  public static final int daily_notification_frequency = 0x7f100053;
  public static final int data_question = 0x7f100054;
  public static final int date_format1 = 0x7f100055;
  public static final int date_format2 = 0x7f100056;
  public static final int define_roundedimageview = 0x7f100057;
  public static final int delete = 0x7f100058;
  public static final int device_manager = 0x7f100059;
  public static final int driving_time = 0x7f10005a;
  public static final int edit = 0x7f10005b;
  public static final int error_icon_content_description = 0x7f10005c;
  public static final int exposed_dropdown_menu_content_description = 0x7f10005d;
  public static final int fab_transformation_scrim_behavior = 0x7f10005e;
  public static final int fab_transformation_sheet_behavior = 0x7f10005f;
  public static final int feedback = 0x7f100060;
  public static final int firm_version = 0x7f100061;
  public static final int firmware_upgrade = 0x7f100062;
  public static final int first_step = 0x7f100063;
  public static final int folder_image_count = 0x7f100064;
  public static final int function_suggestion = 0x7f100065;
  public static final int get_upgrade_file_fail = 0x7f100066;
  public static final int get_upgrade_info_fail = 0x7f100067;
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f100068;
  public static final int high_rpm_test = 0x7f100069;
  public static final int high_rpm_test_tip = 0x7f10006a;
  public static final int high_volt = 0x7f10006b;
  public static final int high_volt_high = 0x7f10006c;
  public static final int high_volt_low = 0x7f10006d;
  public static final int high_volt_ok = 0x7f10006e;
  public static final int hour = 0x7f10006f;
  public static final int icon_content_description = 0x7f100070;
  public static final int idle_speed_test = 0x7f100071;
  public static final int idle_test_tip = 0x7f100072;
  public static final int idle_volt = 0x7f100073;
  public static final int idle_volt_high = 0x7f100074;
  public static final int idle_volt_low = 0x7f100075;
  public static final int idle_volt_ok = 0x7f100076;
  public static final int indicator = 0x7f100077;
  public static final int input_email = 0x7f100078;
  public static final int input_email_tip = 0x7f100079;
  public static final int input_tip = 0x7f10007a;
  public static final int is_doing_compatibility = 0x7f10007b;
  public static final int is_near_scanning = 0x7f10007c;
  public static final int is_piracy = 0x7f10007d;
  public static final int is_scanning = 0x7f10007e;
  public static final int is_synchronize = 0x7f10007f;
  public static final int is_testing = 0x7f100080;
  public static final int item_view_role_description = 0x7f100081;
  /**
   * The nine library_roundedimageview_ fields, 0x7f100082 through 0x7f10008a, are ordinary string
   * IDs like the rest. This class gives them no separate type or range, so getString treats them
   * exactly as it treats app_name.
   */
  public static final int library_roundedimageview_author = 0x7f100082;
  public static final int library_roundedimageview_authorWebsite = 0x7f100083;
  public static final int library_roundedimageview_isOpenSource = 0x7f100084;
  public static final int library_roundedimageview_libraryDescription = 0x7f100085;
  public static final int library_roundedimageview_libraryName = 0x7f100086;
  public static final int library_roundedimageview_libraryVersion = 0x7f100087;
  public static final int library_roundedimageview_libraryWebsite = 0x7f100088;
  public static final int library_roundedimageview_licenseId = 0x7f100089;
  public static final int library_roundedimageview_repositoryLink = 0x7f10008a;
  public static final int loading = 0x7f10008b;
  public static final int location_content = 0x7f10008c;
  public static final int location_title = 0x7f10008d;
  public static final int logs = 0x7f10008e;
  public static final int low_power = 0x7f10008f;
  /**
   * m3_ sorts ahead of material_ because the digit 3 (0x33) has a lower code than a (0x61). The 25
   * m3_ fields take 0x7f100090 to 0x7f1000a8: from 0x90 to 0xa8 is 24 steps, plus the first entry.
   */
  public static final int m3_ref_typeface_brand_display_regular = 0x7f100090;
  public static final int m3_ref_typeface_brand_medium = 0x7f100091;
  public static final int m3_ref_typeface_brand_regular = 0x7f100092;
  public static final int m3_ref_typeface_plain_medium = 0x7f100093;
  public static final int m3_ref_typeface_plain_regular = 0x7f100094;
  public static final int m3_sys_motion_easing_accelerated = 0x7f100095;
  public static final int m3_sys_motion_easing_decelerated = 0x7f100096;
  public static final int m3_sys_motion_easing_emphasized = 0x7f100097;
  public static final int m3_sys_motion_easing_linear = 0x7f100098;
  public static final int m3_sys_motion_easing_standard = 0x7f100099;
  public static final int m3_sys_typescale_body_large_font = 0x7f10009a;
  public static final int m3_sys_typescale_body_medium_font = 0x7f10009b;
  public static final int m3_sys_typescale_body_small_font = 0x7f10009c;
  public static final int m3_sys_typescale_display_large_font = 0x7f10009d;
  public static final int m3_sys_typescale_display_medium_font = 0x7f10009e;
  public static final int m3_sys_typescale_display_small_font = 0x7f10009f;
  public static final int m3_sys_typescale_headline_large_font = 0x7f1000a0;
  public static final int m3_sys_typescale_headline_medium_font = 0x7f1000a1;
  public static final int m3_sys_typescale_headline_small_font = 0x7f1000a2;
  public static final int m3_sys_typescale_label_large_font = 0x7f1000a3;
  public static final int m3_sys_typescale_label_medium_font = 0x7f1000a4;
  public static final int m3_sys_typescale_label_small_font = 0x7f1000a5;
  public static final int m3_sys_typescale_title_large_font = 0x7f1000a6;
  public static final int m3_sys_typescale_title_medium_font = 0x7f1000a7;
  public static final int m3_sys_typescale_title_small_font = 0x7f1000a8;
  /**
   * The material_ names follow m3_ and precede mount_the_sender. They take 0x7f1000a9 to
   * 0x7f1000bc, which is 20 entries.
   */
  public static final int material_clock_display_divider = 0x7f1000a9;
  public static final int material_clock_toggle_content_description = 0x7f1000aa;
  public static final int material_hour_selection = 0x7f1000ab;
  public static final int material_hour_suffix = 0x7f1000ac;
  public static final int material_minute_selection = 0x7f1000ad;
  public static final int material_minute_suffix = 0x7f1000ae;
  public static final int material_motion_easing_accelerated = 0x7f1000af;
  public static final int material_motion_easing_decelerated = 0x7f1000b0;
  public static final int material_motion_easing_emphasized = 0x7f1000b1;
  public static final int material_motion_easing_linear = 0x7f1000b2;
  public static final int material_motion_easing_standard = 0x7f1000b3;
  public static final int material_slider_range_end = 0x7f1000b4;
  public static final int material_slider_range_start = 0x7f1000b5;
  public static final int material_timepicker_am = 0x7f1000b6;
  public static final int material_timepicker_clock_mode_description = 0x7f1000b7;
  public static final int material_timepicker_hour = 0x7f1000b8;
  public static final int material_timepicker_minute = 0x7f1000b9;
  public static final int material_timepicker_pm = 0x7f1000ba;
  public static final int material_timepicker_select_time = 0x7f1000bb;
  public static final int material_timepicker_text_input_mode_description = 0x7f1000bc;
  public static final int mount_the_sender = 0x7f1000bd;
  public static final int mount_the_sender1 = 0x7f1000be;
  /**
   * The mtrl_ fields run from 0x7f1000bf to 0x7f1000e2, 36 entries. They follow mount_the_sender1
   * because, at the second letter, o (0x6f) comes before t (0x74).
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1000bf;
  public static final int mtrl_chip_close_icon_content_description = 0x7f1000c0;
  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1000c1;
  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1000c2;
  public static final int mtrl_picker_a11y_next_month = 0x7f1000c3;
  public static final int mtrl_picker_a11y_prev_month = 0x7f1000c4;
  public static final int mtrl_picker_announce_current_selection = 0x7f1000c5;
  public static final int mtrl_picker_cancel = 0x7f1000c6;
  public static final int mtrl_picker_confirm = 0x7f1000c7;
  public static final int mtrl_picker_date_header_selected = 0x7f1000c8;
  public static final int mtrl_picker_date_header_title = 0x7f1000c9;
  public static final int mtrl_picker_date_header_unselected = 0x7f1000ca;
  public static final int mtrl_picker_day_of_week_column_header = 0x7f1000cb;
  public static final int mtrl_picker_invalid_format = 0x7f1000cc;
  public static final int mtrl_picker_invalid_format_example = 0x7f1000cd;
  public static final int mtrl_picker_invalid_format_use = 0x7f1000ce;
  public static final int mtrl_picker_invalid_range = 0x7f1000cf;
  public static final int mtrl_picker_navigate_to_year_description = 0x7f1000d0;
  public static final int mtrl_picker_out_of_range = 0x7f1000d1;
  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1000d2;
  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1000d3;
  public static final int mtrl_picker_range_header_selected = 0x7f1000d4;
  public static final int mtrl_picker_range_header_title = 0x7f1000d5;
  public static final int mtrl_picker_range_header_unselected = 0x7f1000d6;
  public static final int mtrl_picker_save = 0x7f1000d7;
  public static final int mtrl_picker_text_input_date_hint = 0x7f1000d8;
  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1000d9;
  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1000da;
  public static final int mtrl_picker_text_input_day_abbr = 0x7f1000db;
  public static final int mtrl_picker_text_input_month_abbr = 0x7f1000dc;
  public static final int mtrl_picker_text_input_year_abbr = 0x7f1000dd;
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1000de;
  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1000df;
  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1000e0;
  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1000e1;
  public static final int mtrl_timepicker_confirm = 0x7f1000e2;
  public static final int near_device = 0x7f1000e3;
  public static final int net_disable = 0x7f1000e4;
  public static final int no_location_permission = 0x7f1000e5;
  public static final int no_photo_tip = 0x7f1000e6;
  public static final int no_record_data = 0x7f1000e7;
  public static final int no_scan_permission = 0x7f1000e8;
  public static final int none = 0x7f1000e9;
  public static final int not_connect = 0x7f1000ea;
  public static final int not_get_ble_service = 0x7f1000eb;
  public static final int not_nearby_devices = 0x7f1000ec;
  /**
   * notiStartVolLow lands after the not_ names, not before them, because at the fourth character
   * the underscore (0x5f) sorts below i (0x69). Its mixed-case style has no effect on its ID,
   * 0x7f1000ed, which is simply the next index after not_nearby_devices at 0xec.
   */
  public static final int notiStartVolLow = 0x7f1000ed;
  public static final int ok = 0x7f1000ee;
  public static final int ok_to_disconnect = 0x7f1000ef;
  public static final int open_bluetooth_bt = 0x7f1000f0;
  public static final int open_bluetooth_tips = 0x7f1000f1;
  public static final int open_phone_ble = 0x7f1000f2;
  public static final int open_phone_ble_to_scan_nearby = 0x7f1000f3;
  public static final int origin = 0x7f1000f4;
  public static final int origin_size = 0x7f1000f5;
  public static final int others = 0x7f1000f6;
  public static final int password_toggle_content_description = 0x7f1000f7;
  public static final int path_password_eye = 0x7f1000f8;
  public static final int path_password_eye_mask_strike_through = 0x7f1000f9;
  public static final int path_password_eye_mask_visible = 0x7f1000fa;
  public static final int path_password_strike_through = 0x7f1000fb;
  /**
   * The seven permissionx_ fields go from 0x7f1000fc to 0x7f100102. Between
   * permissionx_post_notification at 0x7f1000ff and permissionx_request_install_packages at
   * 0x7f100100, the index just carries from 0xff to 0x100. The low four hex digits therefore act
   * as one 16-bit counter, and the 0x7f10 prefix stays the same across the whole table.
   */
  public static final int permissionx_access_background_location = 0x7f1000fc;
  public static final int permissionx_body_sensor_background = 0x7f1000fd;
  public static final int permissionx_manage_external_storage = 0x7f1000fe;
  public static final int permissionx_post_notification = 0x7f1000ff;
  public static final int permissionx_request_install_packages = 0x7f100100;
  public static final int permissionx_system_alert_window = 0x7f100101;
  public static final int permissionx_write_settings = 0x7f100102;
  public static final int photo_crop = 0x7f100103;
  /**
   * powerAlarmNotify (0x7f100104) comes before power_alarm (0x7f100105) because capital A (0x41)
   * sorts below the underscore (0x5f). The two look alike but are distinct keys with different
   * IDs, so a change meant for one must use the exact field name.
   */
  public static final int powerAlarmNotify = 0x7f100104;
  public static final int power_alarm = 0x7f100105;
  public static final int preview_count = 0x7f100106;
  public static final int preview_image_count = 0x7f100107;
  /**
   * The 76 ps_ fields span 0x7f100108 to 0x7f100153, the largest prefixed run here: 0x153 minus
   * 0x108 is 0x4b, or 75, and the first entry makes 76. ps_cancel, ps_confirm and ps_done are
   * separate keys from cancel, confirm and complete higher up. Using one in place of the other
   * fetches a different resource, even if the wording matches.
   */
  public static final int ps_all_audio = 0x7f100108;
  public static final int ps_audio = 0x7f100109;
  public static final int ps_audio_empty = 0x7f10010a;
  public static final int ps_audio_error = 0x7f10010b;
  public static final int ps_camera = 0x7f10010c;
  public static final int ps_camera_roll = 0x7f10010d;
  public static final int ps_camera_roll_num = 0x7f10010e;
  public static final int ps_cancel = 0x7f10010f;
  public static final int ps_choose_limit_seconds = 0x7f100110;
  public static final int ps_choose_max_seconds = 0x7f100111;
  public static final int ps_choose_min_seconds = 0x7f100112;
  public static final int ps_completed = 0x7f100113;
  public static final int ps_confirm = 0x7f100114;
  public static final int ps_current_month = 0x7f100115;
  public static final int ps_current_week = 0x7f100116;
  public static final int ps_data_exception = 0x7f100117;
  public static final int ps_data_null = 0x7f100118;
  public static final int ps_default_original_image = 0x7f100119;
  public static final int ps_done = 0x7f10011a;
  public static final int ps_done_front_num = 0x7f10011b;
  public static final int ps_editor = 0x7f10011c;
  public static final int ps_empty = 0x7f10011d;
  public static final int ps_empty_audio_title = 0x7f10011e;
  public static final int ps_empty_title = 0x7f10011f;
  public static final int ps_error = 0x7f100120;
  public static final int ps_gif_tag = 0x7f100121;
  public static final int ps_go_setting = 0x7f100122;
  public static final int ps_jurisdiction = 0x7f100123;
  public static final int ps_know = 0x7f100124;
  public static final int ps_long_chart = 0x7f100125;
  public static final int ps_message_audio_max_num = 0x7f100126;
  public static final int ps_message_max_num = 0x7f100127;
  public static final int ps_message_video_max_num = 0x7f100128;
  public static final int ps_min_audio_num = 0x7f100129;
  public static final int ps_min_img_num = 0x7f10012a;
  public static final int ps_min_video_num = 0x7f10012b;
  public static final int ps_not_crop_data = 0x7f10012c;
  public static final int ps_original_image = 0x7f10012d;
  public static final int ps_pause_audio = 0x7f10012e;
  public static final int ps_photograph = 0x7f10012f;
  public static final int ps_play_audio = 0x7f100130;
  public static final int ps_please = 0x7f100131;
  public static final int ps_please_select = 0x7f100132;
  public static final int ps_preview = 0x7f100133;
  public static final int ps_preview_image_num = 0x7f100134;
  public static final int ps_preview_num = 0x7f100135;
  public static final int ps_prompt = 0x7f100136;
  public static final int ps_prompt_audio_content = 0x7f100137;
  public static final int ps_prompt_image_content = 0x7f100138;
  public static final int ps_prompt_video_content = 0x7f100139;
  public static final int ps_quit_audio = 0x7f10013a;
  public static final int ps_record_video = 0x7f10013b;
  public static final int ps_rule = 0x7f10013c;
  public static final int ps_save_audio_error = 0x7f10013d;
  public static final int ps_save_image_error = 0x7f10013e;
  public static final int ps_save_success = 0x7f10013f;
  public static final int ps_save_video_error = 0x7f100140;
  public static final int ps_select = 0x7f100141;
  public static final int ps_select_audio_max_second = 0x7f100142;
  public static final int ps_select_audio_min_second = 0x7f100143;
  public static final int ps_select_max_size = 0x7f100144;
  public static final int ps_select_min_size = 0x7f100145;
  public static final int ps_select_no_support = 0x7f100146;
  public static final int ps_select_video_max_second = 0x7f100147;
  public static final int ps_select_video_min_second = 0x7f100148;
  public static final int ps_send = 0x7f100149;
  public static final int ps_send_num = 0x7f10014a;
  public static final int ps_stop_audio = 0x7f10014b;
  public static final int ps_take_picture = 0x7f10014c;
  public static final int ps_tape = 0x7f10014d;
  public static final int ps_use_camera = 0x7f10014e;
  public static final int ps_use_sound = 0x7f10014f;
  public static final int ps_video_error = 0x7f100150;
  public static final int ps_video_toast = 0x7f100151;
  public static final int ps_warning = 0x7f100152;
  public static final int ps_webp_tag = 0x7f100153;
  public static final int question_des_tip = 0x7f100154;
  public static final int question_description = 0x7f100155;
  public static final int question_type = 0x7f100156;
  public static final int reacquire_upgrade_info = 0x7f100157;
  public static final int record = 0x7f100158;
  public static final int retest = 0x7f100159;
  public static final int run_on_background = 0x7f10015a;
  public static final int scanning = 0x7f10015b;
  public static final int search_menu_title = 0x7f10015c;
  public static final int second_step = 0x7f10015d;
  public static final int select_ble_device = 0x7f10015e;
  public static final int select_ble_device_tips = 0x7f10015f;
  public static final int select_complete = 0x7f100160;
  public static final int select_limit = 0x7f100161;
  public static final int set_interval_time = 0x7f100162;
  public static final int setting = 0x7f100163;
  public static final int setting_permission = 0x7f100164;
  /**
   * soft_ware_des at 0x7f100165 sorts before software_des at 0x7f100166 because the underscore
   * (0x5f) is below w (0x77). They are two separate entries, so editing the text behind one leaves
   * the other unchanged.
   */
  public static final int soft_ware_des = 0x7f100165;
  public static final int software_des = 0x7f100166;
  public static final int software_version = 0x7f100167;
  /**
   * The srl_ run has 17 fields from 0x7f100168 to 0x7f100178. The footer names come first and the
   * header names second, since f precedes h.
   */
  public static final int srl_component_falsify = 0x7f100168;
  public static final int srl_content_empty = 0x7f100169;
  public static final int srl_footer_failed = 0x7f10016a;
  public static final int srl_footer_finish = 0x7f10016b;
  public static final int srl_footer_loading = 0x7f10016c;
  public static final int srl_footer_nothing = 0x7f10016d;
  public static final int srl_footer_pulling = 0x7f10016e;
  public static final int srl_footer_refreshing = 0x7f10016f;
  public static final int srl_footer_release = 0x7f100170;
  public static final int srl_header_failed = 0x7f100171;
  public static final int srl_header_finish = 0x7f100172;
  public static final int srl_header_loading = 0x7f100173;
  public static final int srl_header_pulling = 0x7f100174;
  public static final int srl_header_refreshing = 0x7f100175;
  public static final int srl_header_release = 0x7f100176;
  public static final int srl_header_secondary = 0x7f100177;
  public static final int srl_header_update = 0x7f100178;
  public static final int stalled_time = 0x7f100179;
  public static final int standard_range = 0x7f10017a;
  public static final int start_test = 0x7f10017b;
  public static final int start_time = 0x7f10017c;
  public static final int start_upgrade = 0x7f10017d;
  public static final int status_bar_notification_info_overflow = 0x7f10017e;
  public static final int submit = 0x7f10017f;
  public static final int sync_db_end = 0x7f100180;
  public static final int sync_his_volt = 0x7f100181;
  public static final int sync_trip_record = 0x7f100182;
  /**
   * take_picture (0x7f100183) and ps_take_picture (0x7f10014c) only share a suffix. They are
   * different keys, and each resolves to its own resource.
   */
  public static final int take_picture = 0x7f100183;
  public static final int test_time = 0x7f100184;
  public static final int the_newest_version = 0x7f100185;
  public static final int the_version_is_newest = 0x7f100186;
  public static final int time_format = 0x7f100187;
  public static final int tips = 0x7f100188;
  public static final int toast_deny_permission_save_failed = 0x7f100189;
  public static final int toast_load_failed = 0x7f10018a;
  public static final int toast_save_failed = 0x7f10018b;
  public static final int toast_save_success = 0x7f10018c;
  public static final int toast_start_download = 0x7f10018d;
  public static final int upgrade_end = 0x7f10018e;
  public static final int upgrade_fail_tip = 0x7f10018f;
  public static final int upgrade_tip = 0x7f100190;
  public static final int upload_feedback_fail = 0x7f100191;
  public static final int upload_feedback_success = 0x7f100192;
  public static final int version_des = 0x7f100193;
  public static final int volt_test = 0x7f100194;
  public static final int volt_test_des = 0x7f100195;
  public static final int voltage_chart = 0x7f100196;
  /**
   * wait_tip is the last field, at 0x7f100197 or index 407, so the table holds 408 string IDs
   * counting up from 0x7f100000. If the table were regenerated in this order, a new name sorting
   * after wait_tip would take 0x7f100198, while one sorting anywhere earlier would renumber every
   * field after it.
   */
  public static final int wait_tip = 0x7f100197;

  /**
   * The private constructor prevents instances; all access goes through the static fields, which
   * need no object.
   */
  private R$string() {}
}
