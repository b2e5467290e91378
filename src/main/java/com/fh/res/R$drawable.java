/*
 * Maps drawable names to the int identifiers of images and shapes in a packaged resource table,
 * one public static final constant per name, with no methods or shared state. All 238 values share
 * the high half 0x7f07 and take their low half from a counter that starts at 0x0000 and rises by
 * exactly one per constant, so the numbering is dense, with no gaps or repeats. The constants are
 * ordered by string comparison of their names, and the counter follows that order. Callers simply
 * read the fields; nothing has to be set up or called first.
 */
package com.fh.res;

/**
 * The dollar sign is a legal Java identifier character, so this is a top-level class whose name
 * really is R$drawable, and source must spell it that way; writing R.drawable would instead look
 * for a member type drawable inside some class R. Every field is a compile-time constant, so the
 * compiler copies each value into the classes that use it, and a class compiled against an older
 * value keeps that old number until it is recompiled. The class is final and declares no
 * constructor, so it gets an implicit public no-argument one, but an instance would hold nothing
 * because every field is static.
 */
public final class R$drawable {
    /**
     * Each value follows the Android resource ID layout 0xPPTTEEEE: PP is 0x7f, the package byte
     * for an application's own resources; TT is 0x07, the type byte shared by every constant here;
     * EEEE is the entry index within that type. This first constant has index 0x0000. A value that
     * disagrees with the packaged table makes a lookup by this number find a different drawable or
     * none at all.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
    public static final int abc_action_bar_item_background_material = 0x7f070001;
    public static final int abc_btn_borderless_material = 0x7f070002;
    public static final int abc_btn_check_material = 0x7f070003;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070004;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070005;
    public static final int abc_btn_colored_material = 0x7f070006;
    public static final int abc_btn_default_mtrl_shape = 0x7f070007;
    public static final int abc_btn_radio_material = 0x7f070008;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070009;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000c;
    public static final int abc_cab_background_internal_bg = 0x7f07000d;
    public static final int abc_cab_background_top_material = 0x7f07000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f07000f;
    public static final int abc_control_background_material = 0x7f070010;
    public static final int abc_dialog_material_background = 0x7f070011;
    public static final int abc_edit_text_material = 0x7f070012;
    public static final int abc_ic_ab_back_material = 0x7f070013;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070014;
    public static final int abc_ic_clear_material = 0x7f070015;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070016;
    public static final int abc_ic_go_search_api_material = 0x7f070017;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070018;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070019;
    public static final int abc_ic_menu_overflow_material = 0x7f07001a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001d;
    public static final int abc_ic_search_api_material = 0x7f07001e;
    public static final int abc_ic_star_black_16dp = 0x7f07001f;
    public static final int abc_ic_star_black_36dp = 0x7f070020;
    public static final int abc_ic_star_black_48dp = 0x7f070021;
    public static final int abc_ic_star_half_black_16dp = 0x7f070022;
    public static final int abc_ic_star_half_black_36dp = 0x7f070023;
    public static final int abc_ic_star_half_black_48dp = 0x7f070024;
    public static final int abc_ic_voice_search_api_material = 0x7f070025;
    public static final int abc_item_background_holo_dark = 0x7f070026;
    public static final int abc_item_background_holo_light = 0x7f070027;
    public static final int abc_list_divider_material = 0x7f070028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070029;
    public static final int abc_list_focused_holo = 0x7f07002a;
    public static final int abc_list_longpressed_holo = 0x7f07002b;
    public static final int abc_list_pressed_holo_dark = 0x7f07002c;
    public static final int abc_list_pressed_holo_light = 0x7f07002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f07002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070031;
    public static final int abc_list_selector_holo_dark = 0x7f070032;
    public static final int abc_list_selector_holo_light = 0x7f070033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070034;
    public static final int abc_popup_background_mtrl_mult = 0x7f070035;
    public static final int abc_ratingbar_indicator_material = 0x7f070036;
    public static final int abc_ratingbar_material = 0x7f070037;
    public static final int abc_ratingbar_small_material = 0x7f070038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003d;
    public static final int abc_seekbar_thumb_material = 0x7f07003e;
    public static final int abc_seekbar_tick_mark_material = 0x7f07003f;
    public static final int abc_seekbar_track_material = 0x7f070040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070041;
    public static final int abc_spinner_textfield_background_material = 0x7f070042;
    public static final int abc_switch_thumb_material = 0x7f070043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070044;
    public static final int abc_tab_indicator_material = 0x7f070045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070046;
    public static final int abc_text_cursor_material = 0x7f070047;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070048;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07004a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_material = 0x7f070052;
    public static final int abc_vector_test = 0x7f070053;
    /**
     * The abc_ constants above use indexes 0x0000 through 0x0053, which is 84 entries, so the next
     * free index, 0x0054 (decimal 84), goes to age12. The three age constants are ordered as
     * strings rather than as numbers: age12 < age16 < age8, because the character 1 sorts before
     * 8. As a result, age8 receives 0x0056 even though 8 is the smallest number among the three
     * names.
     */
    public static final int age12 = 0x7f070054;
    public static final int age16 = 0x7f070055;
    public static final int age8 = 0x7f070056;
    /**
     * Index 0x0057 (decimal 87) is the only constant between the age entries and the long ysdk
     * group; b sorts after a and before c, which fixes its place.
     */
    public static final int bg_round_corner = 0x7f070057;
    /**
     * The constants whose names contain ysdk run from 0x0058 to 0x00ab. Since 0xab − 0x58 = 0x53 =
     * 83, the group holds 84 constants, the same count as the abc_ group. String order still
     * decides placement inside the group. For example, icon_close_bg precedes
     * icon_close_check_box_normal because b sorts before c, and icon_close_checkbox comes after
     * icon_close_check_true because the underscore (0x5F) sorts before the letter b (0x62).
     */
    public static final int com_tencent_ysdk_auth_button_bg = 0x7f070058;
    public static final int com_tencent_ysdk_auth_icon_close = 0x7f070059;
    public static final int com_tencent_ysdk_float_window_background_gradient_black = 0x7f07005a;
    public static final int com_tencent_ysdk_float_window_background_gradient_white = 0x7f07005b;
    public static final int com_tencent_ysdk_float_window_shape_corner = 0x7f07005c;
    public static final int com_tencent_ysdk_floating_window_menu_bg = 0x7f07005d;
    public static final int com_tencent_ysdk_floatmenu_bg_shape = 0x7f07005e;
    public static final int com_tencent_ysdk_icon_admin_apply_bg = 0x7f07005f;
    public static final int com_tencent_ysdk_icon_admin_apply_flash = 0x7f070060;
    public static final int com_tencent_ysdk_icon_admin_apply_rocket = 0x7f070061;
    public static final int com_tencent_ysdk_icon_admin_launch_logo = 0x7f070062;
    public static final int com_tencent_ysdk_icon_app_bg = 0x7f070063;
    public static final int com_tencent_ysdk_icon_baoquanicon = 0x7f070064;
    public static final int com_tencent_ysdk_icon_bg_corner = 0x7f070065;
    public static final int com_tencent_ysdk_icon_bg_redcorner = 0x7f070066;
    public static final int com_tencent_ysdk_icon_close = 0x7f070067;
    public static final int com_tencent_ysdk_icon_close_bg = 0x7f070068;
    public static final int com_tencent_ysdk_icon_close_check_box_normal = 0x7f070069;
    public static final int com_tencent_ysdk_icon_close_check_box_selected = 0x7f07006a;
    public static final int com_tencent_ysdk_icon_close_check_false = 0x7f07006b;
    public static final int com_tencent_ysdk_icon_close_check_true = 0x7f07006c;
    public static final int com_tencent_ysdk_icon_close_checkbox = 0x7f07006d;
    public static final int com_tencent_ysdk_icon_close_pop_view_bg = 0x7f07006e;
    public static final int com_tencent_ysdk_icon_close_text_bg = 0x7f07006f;
    public static final int com_tencent_ysdk_icon_close_text_color = 0x7f070070;
    public static final int com_tencent_ysdk_icon_close_textview = 0x7f070071;
    public static final int com_tencent_ysdk_icon_common_errorpage_btn_selector = 0x7f070072;
    public static final int com_tencent_ysdk_icon_errorpageicon = 0x7f070073;
    public static final int com_tencent_ysdk_icon_fenge = 0x7f070074;
    public static final int com_tencent_ysdk_icon_floating_window_close_hori_black = 0x7f070075;
    public static final int com_tencent_ysdk_icon_floating_window_close_hori_white = 0x7f070076;
    public static final int com_tencent_ysdk_icon_floating_window_close_ver_black = 0x7f070077;
    public static final int com_tencent_ysdk_icon_floating_window_close_ver_white = 0x7f070078;
    public static final int com_tencent_ysdk_icon_forcepopbanner = 0x7f070079;
    public static final int com_tencent_ysdk_icon_forcepopbutton = 0x7f07007a;
    public static final int com_tencent_ysdk_icon_forcepopxx = 0x7f07007b;
    public static final int com_tencent_ysdk_icon_fuliicon = 0x7f07007c;
    public static final int com_tencent_ysdk_icon_gonglvicon = 0x7f07007d;
    public static final int com_tencent_ysdk_icon_h5 = 0x7f07007e;
    public static final int com_tencent_ysdk_icon_h5_close = 0x7f07007f;
    public static final int com_tencent_ysdk_icon_h5_xx = 0x7f070080;
    public static final int com_tencent_ysdk_icon_head = 0x7f070081;
    public static final int com_tencent_ysdk_icon_icon = 0x7f070082;
    public static final int com_tencent_ysdk_icon_icon_weak = 0x7f070083;
    public static final int com_tencent_ysdk_icon_icon_without_shadow = 0x7f070084;
    public static final int com_tencent_ysdk_icon_item_red_point = 0x7f070085;
    public static final int com_tencent_ysdk_icon_jiasuicon = 0x7f070086;
    public static final int com_tencent_ysdk_icon_loading = 0x7f070087;
    public static final int com_tencent_ysdk_icon_movetoremove_flap_icon = 0x7f070088;
    public static final int com_tencent_ysdk_icon_red = 0x7f070089;
    public static final int com_tencent_ysdk_icon_rednum = 0x7f07008a;
    public static final int com_tencent_ysdk_icon_remove = 0x7f07008b;
    public static final int com_tencent_ysdk_icon_remove_focus = 0x7f07008c;
    public static final int com_tencent_ysdk_icon_screen_capture = 0x7f07008d;
    public static final int com_tencent_ysdk_icon_state_bg_disable_bd = 0x7f07008e;
    public static final int com_tencent_ysdk_icon_state_bg_normal_bd = 0x7f07008f;
    public static final int com_tencent_ysdk_icon_state_bg_normal_bd_pressed = 0x7f070090;
    public static final int com_tencent_ysdk_icon_xiaoxi_icon = 0x7f070091;
    public static final int com_tencent_ysdk_logo = 0x7f070092;
    public static final int com_tencent_ysdk_msg_box_tips_bg = 0x7f070093;
    public static final int com_tencent_ysdk_msg_box_tips_close = 0x7f070094;
    public static final int com_tencent_ysdk_real_name_btn_bg = 0x7f070095;
    public static final int com_tencent_ysdk_real_name_btn_close = 0x7f070096;
    public static final int com_tencent_ysdk_real_name_btn_frame_bg = 0x7f070097;
    public static final int com_tencent_ysdk_real_name_btn_nor = 0x7f070098;
    public static final int com_tencent_ysdk_real_name_btn_sel = 0x7f070099;
    public static final int com_tencent_ysdk_real_name_btn_text_color = 0x7f07009a;
    public static final int com_tencent_ysdk_real_name_btn_text_frame_color = 0x7f07009b;
    public static final int com_tencent_ysdk_real_name_check_nor = 0x7f07009c;
    public static final int com_tencent_ysdk_real_name_check_sel = 0x7f07009d;
    public static final int com_tencent_ysdk_real_name_checkbox_style = 0x7f07009e;
    public static final int com_tencent_ysdk_real_name_close_nor = 0x7f07009f;
    public static final int com_tencent_ysdk_real_name_close_sel = 0x7f0700a0;
    public static final int com_tencent_ysdk_real_name_correct = 0x7f0700a1;
    public static final int com_tencent_ysdk_real_name_del = 0x7f0700a2;
    public static final int com_tencent_ysdk_real_name_item_bg = 0x7f0700a3;
    public static final int com_tencent_ysdk_real_name_must = 0x7f0700a4;
    public static final int com_tencent_ysdk_real_name_success = 0x7f0700a5;
    public static final int com_tencent_ysdk_real_name_warning = 0x7f0700a6;
    public static final int com_tencent_ysdk_share_logo_qq = 0x7f0700a7;
    public static final int com_tencent_ysdk_share_logo_qzone = 0x7f0700a8;
    public static final int com_tencent_ysdk_share_logo_timeline = 0x7f0700a9;
    public static final int com_tencent_ysdk_share_logo_wechat = 0x7f0700aa;
    public static final int com_tencent_ysdk_share_logo_yyb = 0x7f0700ab;
    /**
     * Four ungrouped constants fill indexes 0x00ac to 0x00af between the ysdk group and the gdt_
     * group. fake_splash gets 0x00ad and faker_android_v_splash gets 0x00ae. The names first
     * differ at their fifth character, where the underscore (0x5F) sorts before r (0x72), so the
     * shorter word comes first.
     */
    public static final int exit_dialog_background_shape = 0x7f0700ac;
    public static final int fake_splash = 0x7f0700ad;
    public static final int faker_android_v_splash = 0x7f0700ae;
    public static final int float_policy = 0x7f0700af;
    /**
     * The gdt_ group starts at 0x00b0 and ends at 0x00c8. Since 0xc8 − 0xb0 = 0x18 = 24, the group
     * has 25 constants. The express_ and native_ variants sit in the middle because e and n sort
     * between b (back, browse) and p (pause, play).
     */
    public static final int gdt_ic_back = 0x7f0700b0;
    public static final int gdt_ic_browse = 0x7f0700b1;
    public static final int gdt_ic_download = 0x7f0700b2;
    public static final int gdt_ic_enter_fullscreen = 0x7f0700b3;
    public static final int gdt_ic_exit_fullscreen = 0x7f0700b4;
    public static final int gdt_ic_express_back_to_port = 0x7f0700b5;
    public static final int gdt_ic_express_close = 0x7f0700b6;
    public static final int gdt_ic_express_enter_fullscreen = 0x7f0700b7;
    public static final int gdt_ic_express_pause = 0x7f0700b8;
    public static final int gdt_ic_express_play = 0x7f0700b9;
    public static final int gdt_ic_express_volume_off = 0x7f0700ba;
    public static final int gdt_ic_express_volume_on = 0x7f0700bb;
    public static final int gdt_ic_native_back = 0x7f0700bc;
    public static final int gdt_ic_native_download = 0x7f0700bd;
    public static final int gdt_ic_native_volume_off = 0x7f0700be;
    public static final int gdt_ic_native_volume_on = 0x7f0700bf;
    public static final int gdt_ic_pause = 0x7f0700c0;
    public static final int gdt_ic_play = 0x7f0700c1;
    public static final int gdt_ic_progress_thumb_normal = 0x7f0700c2;
    public static final int gdt_ic_replay = 0x7f0700c3;
    public static final int gdt_ic_seekbar_background = 0x7f0700c4;
    public static final int gdt_ic_seekbar_progress = 0x7f0700c5;
    public static final int gdt_ic_video_detail_close = 0x7f0700c6;
    public static final int gdt_ic_volume_off = 0x7f0700c7;
    public static final int gdt_ic_volume_on = 0x7f0700c8;
    /**
     * Twelve constants for notification backgrounds take indexes 0x00c9 through 0x00d4. All the
     * notification_ names precede notify_panel_notification_icon_bg: the two prefixes first differ
     * at their sixth character, where i (0x69) sorts before y (0x79).
     */
    public static final int notification_action_background = 0x7f0700c9;
    public static final int notification_bg = 0x7f0700ca;
    public static final int notification_bg_low = 0x7f0700cb;
    public static final int notification_bg_low_normal = 0x7f0700cc;
    public static final int notification_bg_low_pressed = 0x7f0700cd;
    public static final int notification_bg_normal = 0x7f0700ce;
    public static final int notification_bg_normal_pressed = 0x7f0700cf;
    public static final int notification_icon_background = 0x7f0700d0;
    public static final int notification_template_icon_bg = 0x7f0700d1;
    public static final int notification_template_icon_low_bg = 0x7f0700d2;
    public static final int notification_tile_bg = 0x7f0700d3;
    public static final int notify_panel_notification_icon_bg = 0x7f0700d4;
    /**
     * Two tooltip frames take 0x00d5 and 0x00d6; t sorts after n, so they follow the notification
     * entries and precede every tt name.
     */
    public static final int tooltip_frame_dark = 0x7f0700d5;
    public static final int tooltip_frame_light = 0x7f0700d6;
    /**
     * Seven tt_appdownloader_ constants use 0x00d7 to 0x00dd. They sort ahead of all ttdownloader_
     * names because the third character of tt_ is an underscore (0x5F), which compares below d
     * (0x64). This is why two prefixes that look alike end up as separate runs.
     */
    public static final int tt_appdownloader_action_bg = 0x7f0700d7;
    public static final int tt_appdownloader_action_new_bg = 0x7f0700d8;
    public static final int tt_appdownloader_ad_detail_download_progress = 0x7f0700d9;
    public static final int tt_appdownloader_detail_download_success_bg = 0x7f0700da;
    public static final int tt_appdownloader_download_progress_bar_horizontal = 0x7f0700db;
    public static final int tt_appdownloader_download_progress_bar_horizontal_new = 0x7f0700dc;
    public static final int tt_appdownloader_download_progress_bar_horizontal_night = 0x7f0700dd;
    /**
     * Eleven ttdownloader_ constants occupy 0x00de through 0x00e8, continuing the counter directly
     * from the last tt_appdownloader_ entry at 0x00dd.
     */
    public static final int ttdownloader_bg_appinfo_btn = 0x7f0700de;
    public static final int ttdownloader_bg_appinfo_dialog = 0x7f0700df;
    public static final int ttdownloader_bg_button_blue_corner = 0x7f0700e0;
    public static final int ttdownloader_bg_kllk_btn1 = 0x7f0700e1;
    public static final int ttdownloader_bg_kllk_btn2 = 0x7f0700e2;
    public static final int ttdownloader_bg_transparent = 0x7f0700e3;
    public static final int ttdownloader_bg_white_corner = 0x7f0700e4;
    public static final int ttdownloader_dash_line = 0x7f0700e5;
    public static final int ttdownloader_icon_back_arrow = 0x7f0700e6;
    public static final int ttdownloader_icon_download = 0x7f0700e7;
    public static final int ttdownloader_icon_yes = 0x7f0700e8;
    /**
     * The unipay_ group is the last run: five constants at 0x00e9 to 0x00ed. u sorts after every
     * other first letter used in this class.
     */
    public static final int unipay_icon_close = 0x7f0700e9;
    public static final int unipay_icon_refresh = 0x7f0700ea;
    public static final int unipay_icon_return = 0x7f0700eb;
    public static final int unipay_pic_load = 0x7f0700ec;
    /**
     * The final index is 0x00ed, which is 237. Counting from zero, that confirms 238 constants in
     * total. Because the numbering is dense and follows name order, inserting a name in the middle
     * while keeping that order would mean renumbering every later constant. Any value changed here
     * must still match the packaged resource table, and classes that use it must be recompiled to
     * pick up the change.
     */
    public static final int unipay_pic_tipsbg_thin = 0x7f0700ed;
}
