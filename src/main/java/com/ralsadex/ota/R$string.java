/*
 * Maps each string resource name to a fixed integer identifier, so other code can refer to a
 * string by a constant instead of by its text. The class holds only public static final int
 * fields, each set to a hexadecimal literal and tagged in its Javadoc with the matching string
 * name. There are no methods, no mutable state and no required order of calls, so reading any
 * field is independent of every other. The fields cover user-facing messages, button labels,
 * notification texts, dialog titles and configuration values for one package.
 */
package com.ralsadex.ota;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it
 * when that class is compiled. Editing a value here therefore leaves already compiled callers
 * holding the old number until they are recompiled as well. Fields are not declared in numeric
 * order: the first field is 0x7f080032, and app_open, further down, is 0x7f080000. Nothing should
 * depend on declaration order, and a value should be looked up by name. The class declares no
 * constructor, so Java supplies a default public one, but an instance would carry no state because
 * every field is static.
 */
public final class R$string {
    /**
     * @string Verify_faile_message
     */
    public final static int Verify_faile_message = 0x7f080032;
    /**
     * @string abc_action_bar_home_description
     */
    public final static int abc_action_bar_home_description = 0x7f08000a;
    /**
     * @string abc_action_bar_home_description_format
     */
    public final static int abc_action_bar_home_description_format = 0x7f08000b;
    /**
     * @string abc_action_bar_home_subtitle_description_format
     */
    public final static int abc_action_bar_home_subtitle_description_format = 0x7f08000c;
    /**
     * @string abc_action_bar_up_description
     */
    public final static int abc_action_bar_up_description = 0x7f08000d;
    /**
     * @string abc_action_menu_overflow_description
     */
    public final static int abc_action_menu_overflow_description = 0x7f08000e;
    /**
     * @string abc_action_mode_done
     */
    public final static int abc_action_mode_done = 0x7f08000f;
    /**
     * @string abc_activity_chooser_view_see_all
     */
    public final static int abc_activity_chooser_view_see_all = 0x7f080010;
    /**
     * @string abc_activitychooserview_choose_application
     */
    public final static int abc_activitychooserview_choose_application = 0x7f080011;
    /**
     * @string abc_capital_off
     */
    public final static int abc_capital_off = 0x7f080012;
    /**
     * @string abc_capital_on
     */
    public final static int abc_capital_on = 0x7f080013;
    /**
     * @string abc_font_family_body_1_material
     */
    public final static int abc_font_family_body_1_material = 0x7f08020f;
    /**
     * @string abc_font_family_body_2_material
     */
    public final static int abc_font_family_body_2_material = 0x7f080210;
    /**
     * @string abc_font_family_button_material
     */
    public final static int abc_font_family_button_material = 0x7f080211;
    /**
     * @string abc_font_family_caption_material
     */
    public final static int abc_font_family_caption_material = 0x7f080212;
    /**
     * @string abc_font_family_display_1_material
     */
    public final static int abc_font_family_display_1_material = 0x7f080213;
    /**
     * @string abc_font_family_display_2_material
     */
    public final static int abc_font_family_display_2_material = 0x7f080214;
    /**
     * @string abc_font_family_display_3_material
     */
    public final static int abc_font_family_display_3_material = 0x7f080215;
    /**
     * @string abc_font_family_display_4_material
     */
    public final static int abc_font_family_display_4_material = 0x7f080216;
    /**
     * @string abc_font_family_headline_material
     */
    public final static int abc_font_family_headline_material = 0x7f080217;
    /**
     * @string abc_font_family_menu_material
     */
    public final static int abc_font_family_menu_material = 0x7f080218;
    /**
     * @string abc_font_family_subhead_material
     */
    public final static int abc_font_family_subhead_material = 0x7f080219;
    /**
     * @string abc_font_family_title_material
     */
    public final static int abc_font_family_title_material = 0x7f08021a;
    /**
     * @string abc_search_hint
     */
    public final static int abc_search_hint = 0x7f080014;
    /**
     * @string abc_searchview_description_clear
     */
    public final static int abc_searchview_description_clear = 0x7f080015;
    /**
     * @string abc_searchview_description_query
     */
    public final static int abc_searchview_description_query = 0x7f080016;
    /**
     * @string abc_searchview_description_search
     */
    public final static int abc_searchview_description_search = 0x7f080017;
    /**
     * @string abc_searchview_description_submit
     */
    public final static int abc_searchview_description_submit = 0x7f080018;
    /**
     * @string abc_searchview_description_voice
     */
    public final static int abc_searchview_description_voice = 0x7f080019;
    /**
     * @string abc_shareactionprovider_share_with
     */
    public final static int abc_shareactionprovider_share_with = 0x7f08001a;
    /**
     * @string abc_shareactionprovider_share_with_application
     */
    public final static int abc_shareactionprovider_share_with_application = 0x7f08001b;
    /**
     * @string abc_toolbar_collapse_description
     */
    public final static int abc_toolbar_collapse_description = 0x7f08001c;
    /**
     * @string app_open
     */
    public final static int app_open = 0x7f080000;
    /**
     * @string common_google_play_services_enable_button
     */
    public final static int common_google_play_services_enable_button = 0x7f08001d;
    /**
     * @string common_google_play_services_enable_text
     */
    public final static int common_google_play_services_enable_text = 0x7f08001e;
    /**
     * @string common_google_play_services_enable_title
     */
    public final static int common_google_play_services_enable_title = 0x7f08001f;
    /**
     * @string common_google_play_services_install_button
     */
    public final static int common_google_play_services_install_button = 0x7f080020;
    /**
     * @string common_google_play_services_install_text
     */
    public final static int common_google_play_services_install_text = 0x7f080021;
    /**
     * @string common_google_play_services_install_title
     */
    public final static int common_google_play_services_install_title = 0x7f080022;
    /**
     * @string common_google_play_services_notification_ticker
     */
    public final static int common_google_play_services_notification_ticker = 0x7f080023;
    /**
     * @string common_google_play_services_unknown_issue
     */
    public final static int common_google_play_services_unknown_issue = 0x7f080024;
    /**
     * @string common_google_play_services_unsupported_text
     */
    public final static int common_google_play_services_unsupported_text = 0x7f080025;
    /**
     * @string common_google_play_services_update_button
     */
    public final static int common_google_play_services_update_button = 0x7f080026;
    /**
     * @string common_google_play_services_update_text
     */
    public final static int common_google_play_services_update_text = 0x7f080027;
    /**
     * @string common_google_play_services_update_title
     */
    public final static int common_google_play_services_update_title = 0x7f080028;
    /**
     * @string common_google_play_services_updating_text
     */
    public final static int common_google_play_services_updating_text = 0x7f080029;
    /**
     * @string common_google_play_services_wear_update_text
     */
    public final static int common_google_play_services_wear_update_text = 0x7f08002a;
    /**
     * @string common_open_on_phone
     */
    public final static int common_open_on_phone = 0x7f08002b;
    /**
     * @string common_signin_button_text
     */
    public final static int common_signin_button_text = 0x7f08002c;
    /**
     * @string common_signin_button_text_long
     */
    public final static int common_signin_button_text_long = 0x7f08002d;
    /**
     * @string fcm_fallback_notification_channel_label
     */
    public final static int fcm_fallback_notification_channel_label = 0x7f08002e;
    /**
     * @string firmware_cancel
     */
    public final static int firmware_cancel = 0x7f080001;
    /**
     * @string firmware_install_new_version_msg
     */
    public final static int firmware_install_new_version_msg = 0x7f080002;
    /**
     * @string firmware_try_again_later
     */
    public final static int firmware_try_again_later = 0x7f080003;
    /**
     * @string gb
     */
    public final static int gb = 0x7f080004;
    /**
     * @string gcm_fallback_notification_channel_label
     */
    public final static int gcm_fallback_notification_channel_label = 0x7f08002f;
    /**
     * @string help_auto_check_frequency_title
     */
    public final static int help_auto_check_frequency_title = 0x7f080005;
    /**
     * @string install_privacy_policy
     */
    public final static int install_privacy_policy = 0x7f080006;
    /**
     * @string kb
     */
    public final static int kb = 0x7f08012f;
    /**
     * @string mb
     */
    public final static int mb = 0x7f080137;
    /**
     * @string search_menu_title
     */
    public final static int search_menu_title = 0x7f080030;
    /**
     * @string status_bar_notification_info_overflow
     */
    public final static int status_bar_notification_info_overflow = 0x7f080031;
    /**
     * @string switch_off_text
     */
    public final static int switch_off_text = 0x7f080008;
    /**
     * @string switch_on_text
     */
    public final static int switch_on_text = 0x7f080009;
    /**
     * @string tclpush_still_open
     */
    public final static int tclpush_still_open = 0x7f0801bc;
    /**
     * @string popup_text_warning_roaming_idol4
     */
    public final static int popup_text_warning_roaming_idol4 = 0x7f080007;
    /**
     * @string after_upgrade_info
     */
    public final static int after_upgrade_info = 0x7f080034;
    /**
     * @string after_upgrade_title
     */
    public final static int after_upgrade_title = 0x7f080035;
    /**
     * @string allapps_updated
     */
    public final static int allapps_updated = 0x7f080036;
    /**
     * @string and
     */
    public final static int and = 0x7f080037;
    /**
     * @string app_available_for_device
     */
    public final static int app_available_for_device = 0x7f080038;
    /**
     * @string app_available_update
     */
    public final static int app_available_update = 0x7f080039;
    /**
     * @string app_cancel_all
     */
    public final static int app_cancel_all = 0x7f08003a;
    /**
     * @string app_cancel_update
     */
    public final static int app_cancel_update = 0x7f08003b;
    /**
     * @string app_cant_open
     */
    public final static int app_cant_open = 0x7f08003c;
    /**
     * @string app_check_failed
     */
    public final static int app_check_failed = 0x7f08003d;
    /**
     * @string app_count_notification
     */
    public final static int app_count_notification = 0x7f08003e;
    /**
     * @string app_count_notification_single
     */
    public final static int app_count_notification_single = 0x7f08003f;
    /**
     * @string app_count_notification_title
     */
    public final static int app_count_notification_title = 0x7f080040;
    /**
     * @string app_count_notify
     */
    public final static int app_count_notify = 0x7f080041;
    /**
     * @string app_count_notify_single
     */
    public final static int app_count_notify_single = 0x7f080042;
    /**
     * @string app_description_title
     */
    public final static int app_description_title = 0x7f080043;
    /**
     * @string app_detail_updateing
     */
    public final static int app_detail_updateing = 0x7f080044;
    /**
     * @string app_detail_what_new
     */
    public final static int app_detail_what_new = 0x7f080045;
    /**
     * @string app_dialog_install_failed_title
     */
    public final static int app_dialog_install_failed_title = 0x7f080046;
    /**
     * @string app_dialog_install_msg
     */
    public final static int app_dialog_install_msg = 0x7f080047;
    /**
     * @string app_dialog_install_title
     */
    public final static int app_dialog_install_title = 0x7f080048;
    /**
     * @string app_dialog_let_us_know
     */
    public final static int app_dialog_let_us_know = 0x7f080049;
    /**
     * @string app_installed
     */
    public final static int app_installed = 0x7f08004a;
    /**
     * @string app_list_item_new
     */
    public final static int app_list_item_new = 0x7f08004b;
    /**
     * @string app_mobile_msg
     */
    public final static int app_mobile_msg = 0x7f08004c;
    /**
     * @string app_name
     */
    public final static int app_name = 0x7f08021b;
    /**
     * @string app_notify_downloading
     */
    public final static int app_notify_downloading = 0x7f08004d;
    /**
     * @string app_notify_install_fail
     */
    public final static int app_notify_install_fail = 0x7f08004e;
    /**
     * @string app_notify_install_fail_details
     */
    public final static int app_notify_install_fail_details = 0x7f08004f;
    /**
     * @string app_notify_installed
     */
    public final static int app_notify_installed = 0x7f080050;
    /**
     * @string app_notify_installed_single
     */
    public final static int app_notify_installed_single = 0x7f080051;
    /**
     * @string app_notify_installing
     */
    public final static int app_notify_installing = 0x7f080052;
    /**
     * @string app_notify_installing_title
     */
    public final static int app_notify_installing_title = 0x7f080053;
    /**
     * @string app_notify_new_available
     */
    public final static int app_notify_new_available = 0x7f080054;
    /**
     * @string app_notify_update_available
     */
    public final static int app_notify_update_available = 0x7f080055;
    /**
     * @string app_notify_updates_available
     */
    public final static int app_notify_updates_available = 0x7f080056;
    /**
     * @string app_pause
     */
    public final static int app_pause = 0x7f080057;
    /**
     * @string app_queued
     */
    public final static int app_queued = 0x7f080058;
    /**
     * @string app_resume
     */
    public final static int app_resume = 0x7f080059;
    /**
     * @string app_retry
     */
    public final static int app_retry = 0x7f08005a;
    /**
     * @string app_sd_removed
     */
    public final static int app_sd_removed = 0x7f08005b;
    /**
     * @string app_show_again_anymore
     */
    public final static int app_show_again_anymore = 0x7f08005c;
    /**
     * @string app_toast_install_msg
     */
    public final static int app_toast_install_msg = 0x7f08005d;
    /**
     * @string app_up_to_date
     */
    public final static int app_up_to_date = 0x7f08005e;
    /**
     * @string app_update
     */
    public final static int app_update = 0x7f08005f;
    /**
     * @string app_update_all_btn
     */
    public final static int app_update_all_btn = 0x7f080060;
    /**
     * @string app_update_btn
     */
    public final static int app_update_btn = 0x7f080061;
    /**
     * @string app_update_wifi_only
     */
    public final static int app_update_wifi_only = 0x7f080062;
    /**
     * @string apps_notify_new_available
     */
    public final static int apps_notify_new_available = 0x7f080063;
    /**
     * @string ask_to_download
     */
    public final static int ask_to_download = 0x7f080064;
    /**
     * @string auto_check_bi_weeks
     */
    public final static int auto_check_bi_weeks = 0x7f080065;
    /**
     * @string auto_check_daily
     */
    public final static int auto_check_daily = 0x7f080066;
    /**
     * @string auto_check_frequency
     */
    public final static int auto_check_frequency = 0x7f080067;
    /**
     * @string auto_check_half_day
     */
    public final static int auto_check_half_day = 0x7f080068;
    /**
     * @string auto_check_manual
     */
    public final static int auto_check_manual = 0x7f080069;
    /**
     * @string auto_check_monthly
     */
    public final static int auto_check_monthly = 0x7f08006a;
    /**
     * @string auto_check_on_boot
     */
    public final static int auto_check_on_boot = 0x7f08006b;
    /**
     * @string auto_check_weekly
     */
    public final static int auto_check_weekly = 0x7f08006c;
    /**
     * @string auto_download_when_update_available
     */
    public final static int auto_download_when_update_available = 0x7f08006d;
    /**
     * @string auto_refresh_fail_by_network
     */
    public final static int auto_refresh_fail_by_network = 0x7f08006e;
    /**
     * @string auto_update_apps_any
     */
    public final static int auto_update_apps_any = 0x7f08006f;
    /**
     * @string auto_update_apps_manual
     */
    public final static int auto_update_apps_manual = 0x7f080070;
    /**
     * @string auto_update_apps_on_wifi
     */
    public final static int auto_update_apps_on_wifi = 0x7f080071;
    /**
     * @string auto_update_apps_wifiormobile
     */
    public final static int auto_update_apps_wifiormobile = 0x7f080072;
    /**
     * @string back
     */
    public final static int back = 0x7f080073;
    /**
     * @string btn_cancel
     */
    public final static int btn_cancel = 0x7f080074;
    /**
     * @string btn_continue
     */
    public final static int btn_continue = 0x7f080075;
    /**
     * @string btn_got_it
     */
    public final static int btn_got_it = 0x7f080076;
    /**
     * @string btn_install
     */
    public final static int btn_install = 0x7f080077;
    /**
     * @string btn_later
     */
    public final static int btn_later = 0x7f080078;
    /**
     * @string btn_mobile_settings
     */
    public final static int btn_mobile_settings = 0x7f080079;
    /**
     * @string btn_ok
     */
    public final static int btn_ok = 0x7f08007a;
    /**
     * @string btn_restart
     */
    public final static int btn_restart = 0x7f08007b;
    /**
     * @string btn_try_again
     */
    public final static int btn_try_again = 0x7f08007c;
    /**
     * @string btn_wifi_settings
     */
    public final static int btn_wifi_settings = 0x7f08007d;
    /**
     * @string can_not_update_attention
     */
    public final static int can_not_update_attention = 0x7f08007e;
    /**
     * @string cancel
     */
    public final static int cancel = 0x7f08007f;
    /**
     * @string cancel_all
     */
    public final static int cancel_all = 0x7f080080;
    /**
     * @string cannot_found_file
     */
    public final static int cannot_found_file = 0x7f080081;
    /**
     * @string caution_info
     */
    public final static int caution_info = 0x7f080082;
    /**
     * @string caution_title
     */
    public final static int caution_title = 0x7f080083;
    /**
     * @string check
     */
    public final static int check = 0x7f080084;
    /**
     * @string check_before_upgrade
     */
    public final static int check_before_upgrade = 0x7f080085;
    /**
     * @string check_update
     */
    public final static int check_update = 0x7f080086;
    /**
     * @string check_wifi_only
     */
    public final static int check_wifi_only = 0x7f080087;
    /**
     * @string checking_for_updates
     */
    public final static int checking_for_updates = 0x7f080088;
    /**
     * @string consent_help_improve
     */
    public final static int consent_help_improve = 0x7f080089;
    /**
     * @string consent_privacy_policy
     */
    public final static int consent_privacy_policy = 0x7f08008a;
    /**
     * @string consent_privacy_summary
     */
    public final static int consent_privacy_summary = 0x7f08008b;
    /**
     * @string consent_privacy_tips
     */
    public final static int consent_privacy_tips = 0x7f08008c;
    /**
     * @string crouton_delete_ok
     */
    public final static int crouton_delete_ok = 0x7f08008d;
    /**
     * @string crouton_force_update_tip
     */
    public final static int crouton_force_update_tip = 0x7f08008e;
    /**
     * @string crouton_network_ko
     */
    public final static int crouton_network_ko = 0x7f08008f;
    /**
     * @string crouton_postpone_tip
     */
    public final static int crouton_postpone_tip = 0x7f080090;
    /**
     * @string crouton_task_missing
     */
    public final static int crouton_task_missing = 0x7f080091;
    /**
     * @string crouton_up_to_date
     */
    public final static int crouton_up_to_date = 0x7f080092;
    /**
     * @string crouton_verify_ko
     */
    public final static int crouton_verify_ko = 0x7f080093;
    /**
     * @string crouton_wifi_ko
     */
    public final static int crouton_wifi_ko = 0x7f080094;
    /**
     * @string current_version_info
     */
    public final static int current_version_info = 0x7f080095;
    /**
     * @string data_connection_required
     */
    public final static int data_connection_required = 0x7f080096;
    /**
     * @string default_change_log
     */
    public final static int default_change_log = 0x7f080097;
    /**
     * @string delete
     */
    public final static int delete = 0x7f080098;
    /**
     * @string delete_diff_package
     */
    public final static int delete_diff_package = 0x7f080099;
    /**
     * @string detail_header_text
     */
    public final static int detail_header_text = 0x7f08009a;
    /**
     * @string detail_permission_text
     */
    public final static int detail_permission_text = 0x7f08009b;
    /**
     * @string dialog_app_enter_ip
     */
    public final static int dialog_app_enter_ip = 0x7f0801eb;
    /**
     * @string dialog_become_developer_enter
     */
    public final static int dialog_become_developer_enter = 0x7f0801ec;
    /**
     * @string dialog_become_developer_msg
     */
    public final static int dialog_become_developer_msg = 0x7f0801ed;
    /**
     * @string dialog_become_developer_title
     */
    public final static int dialog_become_developer_title = 0x7f0801ee;
    /**
     * @string dialog_cancel
     */
    public final static int dialog_cancel = 0x7f08009c;
    /**
     * @string dialog_close
     */
    public final static int dialog_close = 0x7f08009d;
    /**
     * @string dialog_consent_message
     */
    public final static int dialog_consent_message = 0x7f08009e;
    /**
     * @string dialog_consent_message_lean_more
     */
    public final static int dialog_consent_message_lean_more = 0x7f08009f;
    /**
     * @string dialog_cu_not_emulated
     */
    public final static int dialog_cu_not_emulated = 0x7f0801ef;
    /**
     * @string dialog_interval_time
     */
    public final static int dialog_interval_time = 0x7f0801f0;
    /**
     * @string dialog_msg_network_warn_fota4
     */
    public final static int dialog_msg_network_warn_fota4 = 0x7f0800a0;
    /**
     * @string dialog_no
     */
    public final static int dialog_no = 0x7f0800a1;
    /**
     * @string dialog_ok
     */
    public final static int dialog_ok = 0x7f0800a2;
    /**
     * @string dialog_test_enter_ip
     */
    public final static int dialog_test_enter_ip = 0x7f0801f1;
    /**
     * @string dialog_title_enter_imei
     */
    public final static int dialog_title_enter_imei = 0x7f0801f2;
    /**
     * @string dialog_title_enter_ref
     */
    public final static int dialog_title_enter_ref = 0x7f0801f3;
    /**
     * @string dialog_title_enter_version
     */
    public final static int dialog_title_enter_version = 0x7f0801f4;
    /**
     * @string dialog_update
     */
    public final static int dialog_update = 0x7f0800a3;
    /**
     * @string dialog_yes
     */
    public final static int dialog_yes = 0x7f0800a4;
    /**
     * @string dlg_contacts_checkbox
     */
    public final static int dlg_contacts_checkbox = 0x7f0801e3;
    /**
     * @string dlg_contacts_exit
     */
    public final static int dlg_contacts_exit = 0x7f0801e4;
    /**
     * @string dlg_contacts_grant
     */
    public final static int dlg_contacts_grant = 0x7f0801e5;
    /**
     * @string dlg_contacts_tips
     */
    public final static int dlg_contacts_tips = 0x7f0801e6;
    /**
     * @string download
     */
    public final static int download = 0x7f0800a5;
    /**
     * @string download_activity_actionbar_tittle
     */
    public final static int download_activity_actionbar_tittle = 0x7f0800a6;
    /**
     * @string download_install_activity_apps_number
     */
    public final static int download_install_activity_apps_number = 0x7f0800a7;
    /**
     * @string download_install_activity_apps_size
     */
    public final static int download_install_activity_apps_size = 0x7f0800a8;
    /**
     * @string download_install_activity_download_tittle
     */
    public final static int download_install_activity_download_tittle = 0x7f0800a9;
    /**
     * @string download_install_activity_information_tittle
     */
    public final static int download_install_activity_information_tittle = 0x7f0800aa;
    /**
     * @string download_install_activity_install_tittle
     */
    public final static int download_install_activity_install_tittle = 0x7f0800ab;
    /**
     * @string download_install_activity_success_button
     */
    public final static int download_install_activity_success_button = 0x7f0800ac;
    /**
     * @string download_install_activity_update_fail
     */
    public final static int download_install_activity_update_fail = 0x7f0800ad;
    /**
     * @string download_install_activity_update_success
     */
    public final static int download_install_activity_update_success = 0x7f0800ae;
    /**
     * @string download_wifi_only
     */
    public final static int download_wifi_only = 0x7f0800af;
    /**
     * @string event_info_reminders_label
     */
    public final static int event_info_reminders_label = 0x7f0801e7;
    /**
     * @string experience_improvement
     */
    public final static int experience_improvement = 0x7f0800b0;
    /**
     * @string experience_improvement_content
     */
    public final static int experience_improvement_content = 0x7f0800b1;
    /**
     * @string file_access_error_warning
     */
    public final static int file_access_error_warning = 0x7f0800b2;
    /**
     * @string fire_installing_notification
     */
    public final static int fire_installing_notification = 0x7f0800b3;
    /**
     * @string firmware_auto_download
     */
    public final static int firmware_auto_download = 0x7f0800b4;
    /**
     * @string firmware_auto_update
     */
    public final static int firmware_auto_update = 0x7f0800b5;
    /**
     * @string firmware_battery_low
     */
    public final static int firmware_battery_low = 0x7f0800b6;
    /**
     * @string firmware_btn_reboot
     */
    public final static int firmware_btn_reboot = 0x7f0800b7;
    /**
     * @string firmware_btn_reboot_now
     */
    public final static int firmware_btn_reboot_now = 0x7f0800b8;
    /**
     * @string firmware_check_now
     */
    public final static int firmware_check_now = 0x7f0800b9;
    /**
     * @string firmware_check_time_just_now
     */
    public final static int firmware_check_time_just_now = 0x7f0800ba;
    /**
     * @string firmware_check_time_min_ago
     */
    public final static int firmware_check_time_min_ago = 0x7f0800bb;
    /**
     * @string firmware_check_time_never
     */
    public final static int firmware_check_time_never = 0x7f0800bc;
    /**
     * @string firmware_check_time_show_date
     */
    public final static int firmware_check_time_show_date = 0x7f0800bd;
    /**
     * @string firmware_check_time_show_day
     */
    public final static int firmware_check_time_show_day = 0x7f0800be;
    /**
     * @string firmware_check_time_show_time
     */
    public final static int firmware_check_time_show_time = 0x7f0800bf;
    /**
     * @string firmware_delete_current_update
     */
    public final static int firmware_delete_current_update = 0x7f0800c0;
    /**
     * @string firmware_delete_current_update_size
     */
    public final static int firmware_delete_current_update_size = 0x7f0801f5;
    /**
     * @string firmware_dialog_later_title
     */
    public final static int firmware_dialog_later_title = 0x7f0800c1;
    /**
     * @string firmware_dialog_update_system_failed
     */
    public final static int firmware_dialog_update_system_failed = 0x7f0800c2;
    /**
     * @string firmware_disconnect_server
     */
    public final static int firmware_disconnect_server = 0x7f0800c3;
    /**
     * @string firmware_download_update
     */
    public final static int firmware_download_update = 0x7f0800c4;
    /**
     * @string firmware_download_uppercase
     */
    public final static int firmware_download_uppercase = 0x7f0800c5;
    /**
     * @string firmware_file_corrupt
     */
    public final static int firmware_file_corrupt = 0x7f0800c6;
    /**
     * @string firmware_file_corrupted
     */
    public final static int firmware_file_corrupted = 0x7f0800c7;
    /**
     * @string firmware_install_fail
     */
    public final static int firmware_install_fail = 0x7f0800c8;
    /**
     * @string firmware_install_fail_extra
     */
    public final static int firmware_install_fail_extra = 0x7f0800c9;
    /**
     * @string firmware_install_update
     */
    public final static int firmware_install_update = 0x7f0800ca;
    /**
     * @string firmware_install_uppercase
     */
    public final static int firmware_install_uppercase = 0x7f0800cb;
    /**
     * @string firmware_installing_update
     */
    public final static int firmware_installing_update = 0x7f0800cc;
    /**
     * @string firmware_later_uppercase
     */
    public final static int firmware_later_uppercase = 0x7f0800cd;
    /**
     * @string firmware_load_fail
     */
    public final static int firmware_load_fail = 0x7f0800ce;
    /**
     * @string firmware_load_fail_info
     */
    public final static int firmware_load_fail_info = 0x7f0800cf;
    /**
     * @string firmware_manual_title
     */
    public final static int firmware_manual_title = 0x7f0800d0;
    /**
     * @string firmware_never_auto_update
     */
    public final static int firmware_never_auto_update = 0x7f0800d1;
    /**
     * @string firmware_new_in_this_version
     */
    public final static int firmware_new_in_this_version = 0x7f0800d2;
    /**
     * @string firmware_no_connect_to_server
     */
    public final static int firmware_no_connect_to_server = 0x7f0800d3;
    /**
     * @string firmware_no_enough_free_storage
     */
    public final static int firmware_no_enough_free_storage = 0x7f0800d4;
    /**
     * @string firmware_no_found
     */
    public final static int firmware_no_found = 0x7f0800d5;
    /**
     * @string firmware_no_space
     */
    public final static int firmware_no_space = 0x7f0800d6;
    /**
     * @string firmware_no_wifi_connect
     */
    public final static int firmware_no_wifi_connect = 0x7f0800d7;
    /**
     * @string firmware_not_resume_download
     */
    public final static int firmware_not_resume_download = 0x7f0800d8;
    /**
     * @string firmware_not_start_download
     */
    public final static int firmware_not_start_download = 0x7f0800d9;
    /**
     * @string firmware_notification_background_downloading
     */
    public final static int firmware_notification_background_downloading = 0x7f0801e8;
    /**
     * @string firmware_notification_background_downloading_content
     */
    public final static int firmware_notification_background_downloading_content = 0x7f0801e9;
    /**
     * @string firmware_notification_install_fail_info
     */
    public final static int firmware_notification_install_fail_info = 0x7f0800da;
    /**
     * @string firmware_notification_network_wait
     */
    public final static int firmware_notification_network_wait = 0x7f0800db;
    /**
     * @string firmware_notification_no_internet
     */
    public final static int firmware_notification_no_internet = 0x7f0800dc;
    /**
     * @string firmware_notification_paused
     */
    public final static int firmware_notification_paused = 0x7f0800dd;
    /**
     * @string firmware_notification_system_updated
     */
    public final static int firmware_notification_system_updated = 0x7f0800de;
    /**
     * @string firmware_notification_wifi_wait
     */
    public final static int firmware_notification_wifi_wait = 0x7f0800df;
    /**
     * @string firmware_notify_downloaded_verify
     */
    public final static int firmware_notify_downloaded_verify = 0x7f0800e0;
    /**
     * @string firmware_notify_msg_new_version_install
     */
    public final static int firmware_notify_msg_new_version_install = 0x7f0800e1;
    /**
     * @string firmware_notify_reboot_required
     */
    public final static int firmware_notify_reboot_required = 0x7f0800e2;
    /**
     * @string firmware_notify_touch_finalize_update
     */
    public final static int firmware_notify_touch_finalize_update = 0x7f0800e3;
    /**
     * @string firmware_now_running_version
     */
    public final static int firmware_now_running_version = 0x7f0800e4;
    /**
     * @string firmware_package
     */
    public final static int firmware_package = 0x7f0800e5;
    /**
     * @string firmware_paused_remaining
     */
    public final static int firmware_paused_remaining = 0x7f0800e6;
    /**
     * @string firmware_placed_msg
     */
    public final static int firmware_placed_msg = 0x7f0800e7;
    /**
     * @string firmware_reboot_required
     */
    public final static int firmware_reboot_required = 0x7f0800e8;
    /**
     * @string firmware_reboot_to_finish_update_msg
     */
    public final static int firmware_reboot_to_finish_update_msg = 0x7f0800e9;
    /**
     * @string firmware_reboot_to_finish_update_title
     */
    public final static int firmware_reboot_to_finish_update_title = 0x7f0800ea;
    /**
     * @string firmware_scan_storage
     */
    public final static int firmware_scan_storage = 0x7f0800eb;
    /**
     * @string firmware_toast_no_space
     */
    public final static int firmware_toast_no_space = 0x7f0800ec;
    /**
     * @string firmware_try_again
     */
    public final static int firmware_try_again = 0x7f0800ed;
    /**
     * @string firmware_up_to_date
     */
    public final static int firmware_up_to_date = 0x7f0800ee;
    /**
     * @string firmware_update
     */
    public final static int firmware_update = 0x7f0800ef;
    /**
     * @string firmware_update_checking
     */
    public final static int firmware_update_checking = 0x7f0800f0;
    /**
     * @string firmware_update_failed_msg
     */
    public final static int firmware_update_failed_msg = 0x7f0800f1;
    /**
     * @string firmware_update_installing
     */
    public final static int firmware_update_installing = 0x7f0800f2;
    /**
     * @string firmware_update_manually
     */
    public final static int firmware_update_manually = 0x7f0800f3;
    /**
     * @string firmware_update_system_failed
     */
    public final static int firmware_update_system_failed = 0x7f0800f4;
    /**
     * @string firmware_update_system_failed_details
     */
    public final static int firmware_update_system_failed_details = 0x7f0800f5;
    /**
     * @string firmware_use_fail
     */
    public final static int firmware_use_fail = 0x7f0800f6;
    /**
     * @string firmware_use_fail_details
     */
    public final static int firmware_use_fail_details = 0x7f0800f7;
    /**
     * @string firmware_use_fail_root
     */
    public final static int firmware_use_fail_root = 0x7f0800f8;
    /**
     * @string firmware_use_fail_todo
     */
    public final static int firmware_use_fail_todo = 0x7f0800f9;
    /**
     * @string full_package_delete_warn_msg
     */
    public final static int full_package_delete_warn_msg = 0x7f0800fa;
    /**
     * @string full_package_delete_warn_title
     */
    public final static int full_package_delete_warn_title = 0x7f0800fb;
    /**
     * @string full_package_install_warn_msg
     */
    public final static int full_package_install_warn_msg = 0x7f0800fc;
    /**
     * @string full_package_install_warn_msg1
     */
    public final static int full_package_install_warn_msg1 = 0x7f0800fd;
    /**
     * @string full_package_install_warn_msg2
     */
    public final static int full_package_install_warn_msg2 = 0x7f0800fe;
    /**
     * @string full_package_install_warn_msg3
     */
    public final static int full_package_install_warn_msg3 = 0x7f0800ff;
    /**
     * @string full_package_install_warn_title
     */
    public final static int full_package_install_warn_title = 0x7f080100;
    /**
     * @string full_package_notification_content
     */
    public final static int full_package_notification_content = 0x7f080101;
    /**
     * @string full_package_notification_title
     */
    public final static int full_package_notification_title = 0x7f080102;
    /**
     * @string header_title_fapp
     */
    public final static int header_title_fapp = 0x7f080103;
    /**
     * @string header_title_iapp
     */
    public final static int header_title_iapp = 0x7f080104;
    /**
     * @string header_title_napp
     */
    public final static int header_title_napp = 0x7f080105;
    /**
     * @string help
     */
    public final static int help = 0x7f080106;
    /**
     * @string help_auto_check_frequency_title_info
     */
    public final static int help_auto_check_frequency_title_info = 0x7f080107;
    /**
     * @string help_fota_after_update_info_fota4
     */
    public final static int help_fota_after_update_info_fota4 = 0x7f080108;
    /**
     * @string help_fota_after_update_title
     */
    public final static int help_fota_after_update_title = 0x7f080109;
    /**
     * @string help_fota_introduction_info_fota4
     */
    public final static int help_fota_introduction_info_fota4 = 0x7f08010a;
    /**
     * @string help_fota_introduction_title
     */
    public final static int help_fota_introduction_title = 0x7f08010b;
    /**
     * @string help_fota_reset_application_info
     */
    public final static int help_fota_reset_application_info = 0x7f08010c;
    /**
     * @string help_fota_reset_application_title
     */
    public final static int help_fota_reset_application_title = 0x7f08010d;
    /**
     * @string help_root_device_info
     */
    public final static int help_root_device_info = 0x7f08010e;
    /**
     * @string help_root_device_title
     */
    public final static int help_root_device_title = 0x7f08010f;
    /**
     * @string help_title
     */
    public final static int help_title = 0x7f080110;
    /**
     * @string help_title_new
     */
    public final static int help_title_new = 0x7f080111;
    /**
     * @string help_wifi_auto_download_info
     */
    public final static int help_wifi_auto_download_info = 0x7f080112;
    /**
     * @string help_wifi_auto_download_title
     */
    public final static int help_wifi_auto_download_title = 0x7f080113;
    /**
     * @string hint_password
     */
    public final static int hint_password = 0x7f0801f6;
    /**
     * @string icon_description
     */
    public final static int icon_description = 0x7f080114;
    /**
     * @string ignore
     */
    public final static int ignore = 0x7f080115;
    /**
     * @string info_action_check
     */
    public final static int info_action_check = 0x7f080116;
    /**
     * @string info_action_download
     */
    public final static int info_action_download = 0x7f080117;
    /**
     * @string info_action_install
     */
    public final static int info_action_install = 0x7f080118;
    /**
     * @string info_action_resume
     */
    public final static int info_action_resume = 0x7f080119;
    /**
     * @string info_checking
     */
    public final static int info_checking = 0x7f08011a;
    /**
     * @string info_current_software_fota4
     */
    public final static int info_current_software_fota4 = 0x7f08011b;
    /**
     * @string info_data_storage_not_enough
     */
    public final static int info_data_storage_not_enough = 0x7f08011c;
    /**
     * @string info_deleting
     */
    public final static int info_deleting = 0x7f08011d;
    /**
     * @string info_download_complete
     */
    public final static int info_download_complete = 0x7f08011e;
    /**
     * @string info_download_error
     */
    public final static int info_download_error = 0x7f08011f;
    /**
     * @string info_download_paused
     */
    public final static int info_download_paused = 0x7f080120;
    /**
     * @string info_download_verified
     */
    public final static int info_download_verified = 0x7f080121;
    /**
     * @string info_download_verify
     */
    public final static int info_download_verify = 0x7f080122;
    /**
     * @string info_download_verify_failed
     */
    public final static int info_download_verify_failed = 0x7f080123;
    /**
     * @string info_downloading
     */
    public final static int info_downloading = 0x7f080124;
    /**
     * @string info_installing
     */
    public final static int info_installing = 0x7f080125;
    /**
     * @string info_new_software
     */
    public final static int info_new_software = 0x7f080126;
    /**
     * @string info_no_new_update
     */
    public final static int info_no_new_update = 0x7f080127;
    /**
     * @string info_total_filesize
     */
    public final static int info_total_filesize = 0x7f080128;
    /**
     * @string informed_content
     */
    public final static int informed_content = 0x7f080129;
    /**
     * @string informed_content_new
     */
    public final static int informed_content_new = 0x7f08012a;
    /**
     * @string install
     */
    public final static int install = 0x7f08012b;
    /**
     * @string install_activity_actionbar_tittle
     */
    public final static int install_activity_actionbar_tittle = 0x7f08012c;
    /**
     * @string install_new_version_title
     */
    public final static int install_new_version_title = 0x7f08012d;
    /**
     * @string internet_connection_required
     */
    public final static int internet_connection_required = 0x7f08012e;
    /**
     * @string last_check_time
     */
    public final static int last_check_time = 0x7f080130;
    /**
     * @string load_app_detail
     */
    public final static int load_app_detail = 0x7f080131;
    /**
     * @string load_app_error
     */
    public final static int load_app_error = 0x7f080132;
    /**
     * @string load_app_error2
     */
    public final static int load_app_error2 = 0x7f080133;
    /**
     * @string load_app_pic
     */
    public final static int load_app_pic = 0x7f080134;
    /**
     * @string load_full_package
     */
    public final static int load_full_package = 0x7f080135;
    /**
     * @string loading_app_details_failed
     */
    public final static int loading_app_details_failed = 0x7f080136;
    /**
     * @string mobile_data_attention_title
     */
    public final static int mobile_data_attention_title = 0x7f080138;
    /**
     * @string more_info
     */
    public final static int more_info = 0x7f080139;
    /**
     * @string msg_battery_too_low_info
     */
    public final static int msg_battery_too_low_info = 0x7f08013a;
    /**
     * @string msg_perso_info
     */
    public final static int msg_perso_info = 0x7f08013b;
    /**
     * @string msg_upgrade_failed_file_invalid
     */
    public final static int msg_upgrade_failed_file_invalid = 0x7f08013c;
    /**
     * @string msg_upgrade_failed_file_rm
     */
    public final static int msg_upgrade_failed_file_rm = 0x7f08013d;
    /**
     * @string msg_upgrade_failed_unknow
     */
    public final static int msg_upgrade_failed_unknow = 0x7f08013e;
    /**
     * @string network_notify_disconnect
     */
    public final static int network_notify_disconnect = 0x7f08013f;
    /**
     * @string network_notify_not_data_disconnect_wifi
     */
    public final static int network_notify_not_data_disconnect_wifi = 0x7f080140;
    /**
     * @string network_only_wifi
     */
    public final static int network_only_wifi = 0x7f080141;
    /**
     * @string network_pop_msg_mobile_data_attention
     */
    public final static int network_pop_msg_mobile_data_attention = 0x7f080142;
    /**
     * @string network_pop_title_mobile_data_attention
     */
    public final static int network_pop_title_mobile_data_attention = 0x7f080143;
    /**
     * @string network_using_mobile_data
     */
    public final static int network_using_mobile_data = 0x7f080144;
    /**
     * @string network_waiting_for_internet
     */
    public final static int network_waiting_for_internet = 0x7f080145;
    /**
     * @string network_wifi_and_mobile
     */
    public final static int network_wifi_and_mobile = 0x7f080146;
    /**
     * @string new_app_notification
     */
    public final static int new_app_notification = 0x7f080147;
    /**
     * @string new_app_notification_summary
     */
    public final static int new_app_notification_summary = 0x7f080148;
    /**
     * @string new_software
     */
    public final static int new_software = 0x7f080149;
    /**
     * @string new_software_download
     */
    public final static int new_software_download = 0x7f08014a;
    /**
     * @string new_version_size
     */
    public final static int new_version_size = 0x7f08014b;
    /**
     * @string no_full_package
     */
    public final static int no_full_package = 0x7f08014c;
    /**
     * @string no_full_package_warning
     */
    public final static int no_full_package_warning = 0x7f08014d;
    /**
     * @string no_network_title
     */
    public final static int no_network_title = 0x7f08014e;
    /**
     * @string no_update_package_message
     */
    public final static int no_update_package_message = 0x7f08014f;
    /**
     * @string no_update_package_title
     */
    public final static int no_update_package_title = 0x7f080150;
    /**
     * @string no_updates_found
     */
    public final static int no_updates_found = 0x7f080151;
    /**
     * @string not_alert_anymore
     */
    public final static int not_alert_anymore = 0x7f080152;
    /**
     * @string not_enough_space_title
     */
    public final static int not_enough_space_title = 0x7f080153;
    /**
     * @string not_enough_space_title_message
     */
    public final static int not_enough_space_title_message = 0x7f080154;
    /**
     * @string not_enough_space_title_message2
     */
    public final static int not_enough_space_title_message2 = 0x7f080155;
    /**
     * @string notification_btn_install_all
     */
    public final static int notification_btn_install_all = 0x7f080156;
    /**
     * @string notification_msg_download_complete_fota4
     */
    public final static int notification_msg_download_complete_fota4 = 0x7f080157;
    /**
     * @string notification_msg_download_failed
     */
    public final static int notification_msg_download_failed = 0x7f080158;
    /**
     * @string notification_msg_download_title
     */
    public final static int notification_msg_download_title = 0x7f080159;
    /**
     * @string notification_msg_new_version
     */
    public final static int notification_msg_new_version = 0x7f08015a;
    /**
     * @string notification_msg_new_version_title
     */
    public final static int notification_msg_new_version_title = 0x7f08015b;
    /**
     * @string notification_push_newapp_title
     */
    public final static int notification_push_newapp_title = 0x7f08015c;
    /**
     * @string notification_title_update_result
     */
    public final static int notification_title_update_result = 0x7f08015d;
    /**
     * @string notification_title_update_result_fail
     */
    public final static int notification_title_update_result_fail = 0x7f08015e;
    /**
     * @string notification_title_update_result_success_idol4
     */
    public final static int notification_title_update_result_success_idol4 = 0x7f08015f;
    /**
     * @string notification_update_success_title
     */
    public final static int notification_update_success_title = 0x7f080160;
    /**
     * @string notifition_download_fail
     */
    public final static int notifition_download_fail = 0x7f080161;
    /**
     * @string notifition_installation_information
     */
    public final static int notifition_installation_information = 0x7f080162;
    /**
     * @string notifition_update_content
     */
    public final static int notifition_update_content = 0x7f080163;
    /**
     * @string notifition_update_information
     */
    public final static int notifition_update_information = 0x7f080164;
    /**
     * @string notifition_update_success_content
     */
    public final static int notifition_update_success_content = 0x7f080165;
    /**
     * @string notifition_update_success_information
     */
    public final static int notifition_update_success_information = 0x7f080166;
    /**
     * @string ok
     */
    public final static int ok = 0x7f080167;
    /**
     * @string on_the_call
     */
    public final static int on_the_call = 0x7f080168;
    /**
     * @string option
     */
    public final static int option = 0x7f080169;
    /**
     * @string pause
     */
    public final static int pause = 0x7f08016a;
    /**
     * @string permission_access_ota
     */
    public final static int permission_access_ota = 0x7f08016b;
    /**
     * @string phone_storage
     */
    public final static int phone_storage = 0x7f08016c;
    /**
     * @string pop_delete_downloaded_package
     */
    public final static int pop_delete_downloaded_package = 0x7f08016d;
    /**
     * @string pop_msg_battery_too_low
     */
    public final static int pop_msg_battery_too_low = 0x7f08016e;
    /**
     * @string pop_msg_confirm_download
     */
    public final static int pop_msg_confirm_download = 0x7f08016f;
    /**
     * @string pop_msg_confirm_install_fota4
     */
    public final static int pop_msg_confirm_install_fota4 = 0x7f080170;
    /**
     * @string pop_msg_download_fail
     */
    public final static int pop_msg_download_fail = 0x7f080171;
    /**
     * @string pop_msg_download_fail_network_ko
     */
    public final static int pop_msg_download_fail_network_ko = 0x7f080172;
    /**
     * @string pop_msg_handset_rooted_idol4
     */
    public final static int pop_msg_handset_rooted_idol4 = 0x7f080173;
    /**
     * @string pop_msg_network_warn_fota4
     */
    public final static int pop_msg_network_warn_fota4 = 0x7f080174;
    /**
     * @string pop_msg_size_info
     */
    public final static int pop_msg_size_info = 0x7f080175;
    /**
     * @string pop_msg_storage_not_enough
     */
    public final static int pop_msg_storage_not_enough = 0x7f080176;
    /**
     * @string pop_msg_storage_not_found
     */
    public final static int pop_msg_storage_not_found = 0x7f080177;
    /**
     * @string pop_msg_version_info
     */
    public final static int pop_msg_version_info = 0x7f080178;
    /**
     * @string pop_msg_version_not_found
     */
    public final static int pop_msg_version_not_found = 0x7f080179;
    /**
     * @string pop_network_warn_remind_tip_fota4
     */
    public final static int pop_network_warn_remind_tip_fota4 = 0x7f08017a;
    /**
     * @string pop_title_attention
     */
    public final static int pop_title_attention = 0x7f08017b;
    /**
     * @string pop_title_mobile_attention
     */
    public final static int pop_title_mobile_attention = 0x7f08017c;
    /**
     * @string popup_dialog_info
     */
    public final static int popup_dialog_info = 0x7f08017d;
    /**
     * @string popup_dialog_title_attention
     */
    public final static int popup_dialog_title_attention = 0x7f08017e;
    /**
     * @string popup_text_battery_low
     */
    public final static int popup_text_battery_low = 0x7f08017f;
    /**
     * @string popup_text_confirm_upgrade
     */
    public final static int popup_text_confirm_upgrade = 0x7f080180;
    /**
     * @string popup_text_warn_size_download
     */
    public final static int popup_text_warn_size_download = 0x7f080181;
    /**
     * @string popup_text_warn_wifi_only
     */
    public final static int popup_text_warn_wifi_only = 0x7f080182;
    /**
     * @string postpone
     */
    public final static int postpone = 0x7f080183;
    /**
     * @string privacy_policy
     */
    public final static int privacy_policy = 0x7f080184;
    /**
     * @string privacy_policy_content_five
     */
    public final static int privacy_policy_content_five = 0x7f080185;
    /**
     * @string privacy_policy_content_four
     */
    public final static int privacy_policy_content_four = 0x7f080186;
    /**
     * @string privacy_policy_content_one
     */
    public final static int privacy_policy_content_one = 0x7f080187;
    /**
     * @string privacy_policy_content_three
     */
    public final static int privacy_policy_content_three = 0x7f080188;
    /**
     * @string privacy_policy_content_two
     */
    public final static int privacy_policy_content_two = 0x7f080189;
    /**
     * @string progress_text_warning_reboot
     */
    public final static int progress_text_warning_reboot = 0x7f08018a;
    /**
     * @string pull_to_refresh
     */
    public final static int pull_to_refresh = 0x7f08018b;
    /**
     * @string refreshing
     */
    public final static int refreshing = 0x7f08018c;
    /**
     * @string release_to_refresh
     */
    public final static int release_to_refresh = 0x7f08018d;
    /**
     * @string reminde_summery2_1
     */
    public final static int reminde_summery2_1 = 0x7f08018e;
    /**
     * @string reminde_summery2_2
     */
    public final static int reminde_summery2_2 = 0x7f08018f;
    /**
     * @string reminde_summery2_3
     */
    public final static int reminde_summery2_3 = 0x7f080190;
    /**
     * @string reminde_summery2_4
     */
    public final static int reminde_summery2_4 = 0x7f080191;
    /**
     * @string reminde_summery_1
     */
    public final static int reminde_summery_1 = 0x7f080192;
    /**
     * @string reminde_summery_2
     */
    public final static int reminde_summery_2 = 0x7f080193;
    /**
     * @string reminde_summery_3
     */
    public final static int reminde_summery_3 = 0x7f080194;
    /**
     * @string reminde_summery_4
     */
    public final static int reminde_summery_4 = 0x7f080195;
    /**
     * @string reminde_summery_5
     */
    public final static int reminde_summery_5 = 0x7f080196;
    /**
     * @string reset
     */
    public final static int reset = 0x7f080197;
    /**
     * @string sd_card
     */
    public final static int sd_card = 0x7f080198;
    /**
     * @string sdcard_removed_message
     */
    public final static int sdcard_removed_message = 0x7f080199;
    /**
     * @string sdcard_updates_no_found
     */
    public final static int sdcard_updates_no_found = 0x7f08019a;
    /**
     * @string sdcard_updates_no_found_message
     */
    public final static int sdcard_updates_no_found_message = 0x7f08019b;
    /**
     * @string sdcard_updates_scan_again
     */
    public final static int sdcard_updates_scan_again = 0x7f08019c;
    /**
     * @string sdcard_upgrade_title_new
     */
    public final static int sdcard_upgrade_title_new = 0x7f08019d;
    /**
     * @string setting_wifi_auto_update
     */
    public final static int setting_wifi_auto_update = 0x7f08019e;
    /**
     * @string settings
     */
    public final static int settings = 0x7f08019f;
    /**
     * @string settings_help
     */
    public final static int settings_help = 0x7f0801a0;
    /**
     * @string share_location
     */
    public final static int share_location = 0x7f0801a1;
    /**
     * @string show_crash_info
     */
    public final static int show_crash_info = 0x7f0801a2;
    /**
     * @string show_download_task_missing_info
     */
    public final static int show_download_task_missing_info = 0x7f0801a3;
    /**
     * @string show_firmware_outdated
     */
    public final static int show_firmware_outdated = 0x7f0801a4;
    /**
     * @string show_firmware_unpunished
     */
    public final static int show_firmware_unpunished = 0x7f0801a5;
    /**
     * @string show_network_ko_for_download
     */
    public final static int show_network_ko_for_download = 0x7f0801a6;
    /**
     * @string show_server_ko_for_download
     */
    public final static int show_server_ko_for_download = 0x7f0801a7;
    /**
     * @string status_cancel
     */
    public final static int status_cancel = 0x7f0801a8;
    /**
     * @string status_download_failed
     */
    public final static int status_download_failed = 0x7f0801a9;
    /**
     * @string status_download_paused
     */
    public final static int status_download_paused = 0x7f0801aa;
    /**
     * @string status_fail
     */
    public final static int status_fail = 0x7f0801ab;
    /**
     * @string status_install_fail
     */
    public final static int status_install_fail = 0x7f0801ac;
    /**
     * @string status_installed
     */
    public final static int status_installed = 0x7f0801ad;
    /**
     * @string status_installing
     */
    public final static int status_installing = 0x7f0801ae;
    /**
     * @string status_paused
     */
    public final static int status_paused = 0x7f0801af;
    /**
     * @string status_running
     */
    public final static int status_running = 0x7f0801b0;
    /**
     * @string str_agree
     */
    public final static int str_agree = 0x7f0801b1;
    /**
     * @string str_not_now
     */
    public final static int str_not_now = 0x7f0801b2;
    /**
     * @string sum_check_update_current_v
     */
    public final static int sum_check_update_current_v = 0x7f0801b3;
    /**
     * @string summary_app_update_automatically
     */
    public final static int summary_app_update_automatically = 0x7f0801b4;
    /**
     * @string summary_auto_check_update
     */
    public final static int summary_auto_check_update = 0x7f0801b5;
    /**
     * @string summary_auto_download_on_wifi
     */
    public final static int summary_auto_download_on_wifi = 0x7f0801b6;
    /**
     * @string system_application
     */
    public final static int system_application = 0x7f0801b7;
    /**
     * @string tab_app_title
     */
    public final static int tab_app_title = 0x7f0801b8;
    /**
     * @string tab_firmware
     */
    public final static int tab_firmware = 0x7f0801b9;
    /**
     * @string tap_app
     */
    public final static int tap_app = 0x7f0801ba;
    /**
     * @string tclpush_data_consumption_warning
     */
    public final static int tclpush_data_consumption_warning = 0x7f0801bb;
    /**
     * @string terms_and_condition
     */
    public final static int terms_and_condition = 0x7f0801bd;
    /**
     * @string terms_and_conditions_of_use
     */
    public final static int terms_and_conditions_of_use = 0x7f0801be;
    /**
     * @string terms_and_conditions_of_use_content_one
     */
    public final static int terms_and_conditions_of_use_content_one = 0x7f0801bf;
    /**
     * @string terms_and_conditions_of_use_content_three
     */
    public final static int terms_and_conditions_of_use_content_three = 0x7f0801c0;
    /**
     * @string terms_and_conditions_of_use_content_two
     */
    public final static int terms_and_conditions_of_use_content_two = 0x7f0801c1;
    /**
     * @string titile_auto_download
     */
    public final static int titile_auto_download = 0x7f0801c2;
    /**
     * @string titile_check_wifi_only
     */
    public final static int titile_check_wifi_only = 0x7f0801c3;
    /**
     * @string title_app_update_automatically
     */
    public final static int title_app_update_automatically = 0x7f0801c4;
    /**
     * @string title_auto_check_update
     */
    public final static int title_auto_check_update = 0x7f0801c5;
    /**
     * @string title_auto_download_on_wifi
     */
    public final static int title_auto_download_on_wifi = 0x7f0801c6;
    /**
     * @string title_auto_update_apps
     */
    public final static int title_auto_update_apps = 0x7f0801c7;
    /**
     * @string title_auto_update_system_apps
     */
    public final static int title_auto_update_system_apps = 0x7f0801c8;
    /**
     * @string title_delete_current_task
     */
    public final static int title_delete_current_task = 0x7f0801c9;
    /**
     * @string title_download_wifi_only
     */
    public final static int title_download_wifi_only = 0x7f0801ca;
    /**
     * @string unvailable_indicator_summary
     */
    public final static int unvailable_indicator_summary = 0x7f0801cb;
    /**
     * @string unvailable_indicator_title
     */
    public final static int unvailable_indicator_title = 0x7f0801cc;
    /**
     * @string update_activity_actionbar_tittle
     */
    public final static int update_activity_actionbar_tittle = 0x7f0801cd;
    /**
     * @string update_activity_err_not_select
     */
    public final static int update_activity_err_not_select = 0x7f0801ce;
    /**
     * @string update_activity_err_toast_no_network
     */
    public final static int update_activity_err_toast_no_network = 0x7f0801cf;
    /**
     * @string update_activity_no_enough_to_stroage
     */
    public final static int update_activity_no_enough_to_stroage = 0x7f0801d0;
    /**
     * @string update_activity_no_network
     */
    public final static int update_activity_no_network = 0x7f0801d1;
    /**
     * @string update_activity_no_update_content
     */
    public final static int update_activity_no_update_content = 0x7f0801d2;
    /**
     * @string update_all
     */
    public final static int update_all = 0x7f0801d3;
    /**
     * @string update_button_tx
     */
    public final static int update_button_tx = 0x7f0801d4;
    /**
     * @string update_fail
     */
    public final static int update_fail = 0x7f0801d5;
    /**
     * @string update_info
     */
    public final static int update_info = 0x7f0801d6;
    /**
     * @string update_load_checking
     */
    public final static int update_load_checking = 0x7f0801d7;
    /**
     * @string update_success
     */
    public final static int update_success = 0x7f0801d8;
    /**
     * @string upgrade_introduction_info
     */
    public final static int upgrade_introduction_info = 0x7f0801d9;
    /**
     * @string upgrade_introduction_title
     */
    public final static int upgrade_introduction_title = 0x7f0801da;
    /**
     * @string version_tittle
     */
    public final static int version_tittle = 0x7f0801db;
    /**
     * @string warining_refreshing
     */
    public final static int warining_refreshing = 0x7f0801dc;
    /**
     * @string warn_dialog_continue_update
     */
    public final static int warn_dialog_continue_update = 0x7f0801dd;
    /**
     * @string warn_dialog_message
     */
    public final static int warn_dialog_message = 0x7f0801de;
    /**
     * @string warn_dialog_tittle
     */
    public final static int warn_dialog_tittle = 0x7f0801df;
    /**
     * @string warning_in_airplane
     */
    public final static int warning_in_airplane = 0x7f0801e0;
    /**
     * @string warning_in_guest_mode
     */
    public final static int warning_in_guest_mode = 0x7f0801e1;
    /**
     * @string warnning_info
     */
    public final static int warnning_info = 0x7f0801e2;
    /**
     * @string activity_title
     */
    public final static int activity_title = 0x7f080033;
    /**
     * @string advancedmode
     */
    public final static int advancedmode = 0x7f0801ea;
    /**
     * @string appbar_scrolling_view_behavior
     */
    public final static int appbar_scrolling_view_behavior = 0x7f08021c;
    /**
     * @string auto_update_apps_default_value
     */
    public final static int auto_update_apps_default_value = 0x7f08021d;
    /**
     * @string bottom_sheet_behavior
     */
    public final static int bottom_sheet_behavior = 0x7f08021e;
    /**
     * @string character_counter_pattern
     */
    public final static int character_counter_pattern = 0x7f08021f;
    /**
     * @string dec_point_rel4
     */
    public final static int dec_point_rel4 = 0x7f080220;
    /**
     * @string default_web_client_id
     */
    public final static int default_web_client_id = 0x7f080226;
    /**
     * @string def_jrdfota_auto_check_interval
     */
    public final static int def_jrdfota_auto_check_interval = 0x7f080221;
    /**
     * @string def_jrdfota_auto_update_type
     */
    public final static int def_jrdfota_auto_update_type = 0x7f080222;
    /**
     * @string def_jrdfota_auto_upgrade_server
     */
    public final static int def_jrdfota_auto_upgrade_server = 0x7f080223;
    /**
     * @string def_jrdfota_custom_version
     */
    public final static int def_jrdfota_custom_version = 0x7f080224;
    /**
     * @string def_jrdfota_hawkeye_server_path
     */
    public final static int def_jrdfota_hawkeye_server_path = 0x7f080225;
    /**
     * @string firebase_database_url
     */
    public final static int firebase_database_url = 0x7f080227;
    /**
     * @string gcm_defaultSenderId
     */
    public final static int gcm_defaultSenderId = 0x7f080228;
    /**
     * @string google_api_key
     */
    public final static int google_api_key = 0x7f080229;
    /**
     * @string google_app_id
     */
    public final static int google_app_id = 0x7f08022a;
    /**
     * @string google_crash_reporting_api_key
     */
    public final static int google_crash_reporting_api_key = 0x7f08022b;
    /**
     * @string google_storage_bucket
     */
    public final static int google_storage_bucket = 0x7f08022c;
    /**
     * @string mode_name
     */
    public final static int mode_name = 0x7f0801f7;
    /**
     * @string password_toggle_content_description
     */
    public final static int password_toggle_content_description = 0x7f08022d;
    /**
     * @string path_password_eye
     */
    public final static int path_password_eye = 0x7f08022e;
    /**
     * @string path_password_eye_mask_strike_through
     */
    public final static int path_password_eye_mask_strike_through = 0x7f08022f;
    /**
     * @string path_password_eye_mask_visible
     */
    public final static int path_password_eye_mask_visible = 0x7f080230;
    /**
     * @string path_password_strike_through
     */
    public final static int path_password_strike_through = 0x7f080231;
    /**
     * @string protest_cu_title
     */
    public final static int protest_cu_title = 0x7f0801f8;
    /**
     * @string protest_imei_title
     */
    public final static int protest_imei_title = 0x7f0801f9;
    /**
     * @string tip_advanced_mode
     */
    public final static int tip_advanced_mode = 0x7f080205;
    /**
     * @string protest_locationinfo_summary
     */
    public final static int protest_locationinfo_summary = 0x7f0801fa;
    /**
     * @string protest_locationinfo_title
     */
    public final static int protest_locationinfo_title = 0x7f0801fb;
    /**
     * @string protest_playservices_title
     */
    public final static int protest_playservices_title = 0x7f0801fc;
    /**
     * @string protest_reddot_summary
     */
    public final static int protest_reddot_summary = 0x7f0801fd;
    /**
     * @string protest_reddot_title
     */
    public final static int protest_reddot_title = 0x7f0801fe;
    /**
     * @string protest_se_title
     */
    public final static int protest_se_title = 0x7f0801ff;
    /**
     * @string protest_tests_title
     */
    public final static int protest_tests_title = 0x7f080200;
    /**
     * @string protest_title
     */
    public final static int protest_title = 0x7f080201;
    /**
     * @string protest_version_title
     */
    public final static int protest_version_title = 0x7f080202;
    /**
     * @string show_advanced_mode_already
     */
    public final static int show_advanced_mode_already = 0x7f080203;
    /**
     * @string show_advanced_mode_on
     */
    public final static int show_advanced_mode_on = 0x7f080204;
    /**
     * @string title_devicerooted
     */
    public final static int title_devicerooted = 0x7f080206;
    /**
     * @string title_information
     */
    public final static int title_information = 0x7f080207;
    /**
     * @string title_otherinfo
     */
    public final static int title_otherinfo = 0x7f080208;
    /**
     * @string title_test_crash
     */
    public final static int title_test_crash = 0x7f080209;
    /**
     * @string title_test_mode
     */
    public final static int title_test_mode = 0x7f08020a;
    /**
     * @string title_test_uploadlog
     */
    public final static int title_test_uploadlog = 0x7f08020b;
    /**
     * @string title_update_package_path
     */
    public final static int title_update_package_path = 0x7f08020c;
    /**
     * @string validation_test_msg
     */
    public final static int validation_test_msg = 0x7f08020d;
    /**
     * @string validation_test_title
     */
    public final static int validation_test_title = 0x7f08020e;
}
