/*
 * Gives each of the app's drawable resources a named int handle, one public static final field per
 * drawable, so other code can name an image by identifier instead of by file. No method runs here;
 * each field is a compile-time constant that reading classes copy into their own bytecode. Every
 * value shares the high half 0x7f07, and the low half climbs by exactly one per line, from 0x0006
 * on the first field to 0x02a2 on the last. Because of this, numbered series such as area
 * backgrounds, area icons, scene logos and switch frames sit in unbroken runs, and an index can be
 * turned into an ID by adding it to a base while the values stay as shown.
 */
package com.alnonix.lmiotappv4;

/**
 * Declared final and holding only static constants, so nothing subclasses it and callers read
 * R$drawable.NAME directly without creating an instance. The fields are final primitives
 * initialised from literals, so any thread can read them without locking, and no value changes at
 * runtime.
 */
public final class R$drawable {
  /**
   * The values follow the platform's 0xPPTTEEEE resource-ID layout. Here that gives the 0x7f07
   * prefix shared by the whole class and entry 0x0006 in the low 16 bits. In decimal this first
   * value is 2131165190, which is how it shows up when logged through Integer.toString. The top
   * byte is 0x7f, so the sign bit is clear. That makes every value in this class positive and
   * never 0, the value the platform treats as no resource, so 0 can safely mean "none" next to
   * these fields.
   */
  public static final int abc_ab_share_pack_mtrl_alpha=0x7f070006;
  /**
   * javac inlines static final int literals into every class that reads them. A class compiled
   * against an older value keeps that older number until it is rebuilt, so an edit here reaches
   * callers only through a full recompile. Being constant expressions, these fields are also legal
   * as case labels in a switch over a drawable ID.
   */
  public static final int abc_action_bar_item_background_material=0x7f070007;
  public static final int abc_btn_borderless_material=0x7f070008;
  public static final int abc_btn_check_material=0x7f070009;
  /**
   * The _000 and _015 suffixes mark separate resources at 0x7f07000a and 0x7f07000b. Nothing in
   * this class links such pairs, so code that wants both must name each field.
   */
  public static final int abc_btn_check_to_on_mtrl_000=0x7f07000a;
  public static final int abc_btn_check_to_on_mtrl_015=0x7f07000b;
  public static final int abc_btn_colored_material=0x7f07000c;
  public static final int abc_btn_default_mtrl_shape=0x7f07000d;
  public static final int abc_btn_radio_material=0x7f07000e;
  public static final int abc_btn_radio_to_on_mtrl_000=0x7f07000f;
  public static final int abc_btn_radio_to_on_mtrl_015=0x7f070010;
  /**
   * The two switch frames hold 0x7f070011 and 0x7f070012, adjacent values. The name suffixes 00001
   * and 00012 do not match the difference of one between the IDs, so never derive one of them from
   * the other's suffix.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001=0x7f070011;
  public static final int abc_btn_switch_to_on_mtrl_00012=0x7f070012;
  public static final int abc_cab_background_internal_bg=0x7f070013;
  public static final int abc_cab_background_top_material=0x7f070014;
  public static final int abc_cab_background_top_mtrl_alpha=0x7f070015;
  public static final int abc_control_background_material=0x7f070016;
  public static final int abc_dialog_material_background=0x7f070017;
  public static final int abc_edit_text_material=0x7f070018;
  public static final int abc_ic_ab_back_material=0x7f070019;
  /**
   * Size words such as 24dp are only part of the name. The int carries no size; what gets drawn
   * depends on the resource the ID resolves to.
   */
  public static final int abc_ic_arrow_drop_right_black_24dp=0x7f07001a;
  public static final int abc_ic_clear_material=0x7f07001b;
  public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f07001c;
  public static final int abc_ic_go_search_api_material=0x7f07001d;
  public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f07001e;
  public static final int abc_ic_menu_cut_mtrl_alpha=0x7f07001f;
  public static final int abc_ic_menu_overflow_material=0x7f070020;
  public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f070021;
  public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f070022;
  public static final int abc_ic_menu_share_mtrl_alpha=0x7f070023;
  public static final int abc_ic_search_api_material=0x7f070024;
  /**
   * The three full stars hold 0x25, 0x26 and 0x27 in the low bits, and the half stars 0x28, 0x29
   * and 0x2a. For each size the half star is the full star plus 3; for example, the 36dp full star
   * 0x7f070026 plus 3 gives 0x7f070029, the 36dp half star.
   */
  public static final int abc_ic_star_black_16dp=0x7f070025;
  public static final int abc_ic_star_black_36dp=0x7f070026;
  public static final int abc_ic_star_black_48dp=0x7f070027;
  public static final int abc_ic_star_half_black_16dp=0x7f070028;
  public static final int abc_ic_star_half_black_36dp=0x7f070029;
  public static final int abc_ic_star_half_black_48dp=0x7f07002a;
  public static final int abc_ic_voice_search_api_material=0x7f07002b;
  /**
   * The holo dark/light pairs here always sit dark first, with light equal to dark plus one:
   * 0x2c/0x2d, 0x32/0x33, 0x34/0x35, 0x36/0x37 and 0x38/0x39. Theme code that computes the light
   * ID by adding one depends on these exact values; naming each field stays correct however the
   * values are laid out.
   */
  public static final int abc_item_background_holo_dark=0x7f07002c;
  public static final int abc_item_background_holo_light=0x7f07002d;
  public static final int abc_list_divider_material=0x7f07002e;
  public static final int abc_list_divider_mtrl_alpha=0x7f07002f;
  public static final int abc_list_focused_holo=0x7f070030;
  public static final int abc_list_longpressed_holo=0x7f070031;
  public static final int abc_list_pressed_holo_dark=0x7f070032;
  public static final int abc_list_pressed_holo_light=0x7f070033;
  public static final int abc_list_selector_background_transition_holo_dark=0x7f070034;
  public static final int abc_list_selector_background_transition_holo_light=0x7f070035;
  public static final int abc_list_selector_disabled_holo_dark=0x7f070036;
  public static final int abc_list_selector_disabled_holo_light=0x7f070037;
  public static final int abc_list_selector_holo_dark=0x7f070038;
  public static final int abc_list_selector_holo_light=0x7f070039;
  public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f07003a;
  public static final int abc_popup_background_mtrl_mult=0x7f07003b;
  public static final int abc_ratingbar_indicator_material=0x7f07003c;
  public static final int abc_ratingbar_material=0x7f07003d;
  public static final int abc_ratingbar_small_material=0x7f07003e;
  public static final int abc_scrubber_control_off_mtrl_alpha=0x7f07003f;
  public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f070040;
  public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f070041;
  public static final int abc_scrubber_primary_mtrl_alpha=0x7f070042;
  public static final int abc_scrubber_track_mtrl_alpha=0x7f070043;
  public static final int abc_seekbar_thumb_material=0x7f070044;
  public static final int abc_seekbar_tick_mark_material=0x7f070045;
  public static final int abc_seekbar_track_material=0x7f070046;
  public static final int abc_spinner_mtrl_am_alpha=0x7f070047;
  public static final int abc_spinner_textfield_background_material=0x7f070048;
  public static final int abc_switch_thumb_material=0x7f070049;
  public static final int abc_switch_track_mtrl_alpha=0x7f07004a;
  public static final int abc_tab_indicator_material=0x7f07004b;
  public static final int abc_tab_indicator_mtrl_alpha=0x7f07004c;
  public static final int abc_text_cursor_material=0x7f07004d;
  /**
   * The six text-selection handles run 0x4e to 0x53 in left, middle, right order, each side giving
   * dark then light. A side index s from 0 to 2 with a light flag f of 0 or 1 maps to 0x7f07004e +
   * 2*s + f; for example, middle light is 0x4e + 2 + 1 = 0x51.
   */
  public static final int abc_text_select_handle_left_mtrl_dark=0x7f07004e;
  public static final int abc_text_select_handle_left_mtrl_light=0x7f07004f;
  public static final int abc_text_select_handle_middle_mtrl_dark=0x7f070050;
  public static final int abc_text_select_handle_middle_mtrl_light=0x7f070051;
  public static final int abc_text_select_handle_right_mtrl_dark=0x7f070052;
  public static final int abc_text_select_handle_right_mtrl_light=0x7f070053;
  public static final int abc_textfield_activated_mtrl_alpha=0x7f070054;
  public static final int abc_textfield_default_mtrl_alpha=0x7f070055;
  public static final int abc_textfield_search_activated_mtrl_alpha=0x7f070056;
  public static final int abc_textfield_search_default_mtrl_alpha=0x7f070057;
  public static final int abc_textfield_search_material=0x7f070058;
  public static final int abc_vector_test=0x7f070059;
  /**
   * The hide and show pair occupies 0x7f07005a and 0x7f07005b. Toggling between them means passing
   * the other field's int; neither value encodes a state.
   */
  public static final int avd_hide_password=0x7f07005a;
  public static final int avd_show_password=0x7f07005b;
  public static final int brvah_sample_footer_loading=0x7f07005c;
  public static final int brvah_sample_footer_loading_progress=0x7f07005d;
  /**
   * The camera block spans 23 consecutive entries, 0x7f07005e through 0x7f070074. Its first entry,
   * camera_ic_add, is a different value from the general ic_add at 0x7f07007b, even though both
   * names end in add.
   */
  public static final int camera_ic_add=0x7f07005e;
  public static final int camera_ic_device_logo_camera=0x7f07005f;
  public static final int camera_ic_video_control_center=0x7f070060;
  public static final int camera_ic_video_control_down=0x7f070061;
  public static final int camera_ic_video_control_left=0x7f070062;
  public static final int camera_ic_video_control_right=0x7f070063;
  public static final int camera_ic_video_control_up=0x7f070064;
  public static final int camera_ic_video_full_screen=0x7f070065;
  /**
   * Names such as camera_ic_video_mirror_lef_right_normal must be written exactly as spelled here.
   * Any other spelling of the identifier is a compile error, not a lookup miss.
   */
  public static final int camera_ic_video_mirror_lef_right_normal=0x7f070066;
  public static final int camera_ic_video_mirror_up_down_normal=0x7f070067;
  public static final int camera_ic_video_monitor_normal=0x7f070068;
  /**
   * The normal and press images are two unrelated ints, 0x7f070069 and 0x7f07006a. Showing the
   * pressed look from code means passing the press field; the normal ID does not resolve to it.
   */
  public static final int camera_ic_video_night_vision_normal=0x7f070069;
  public static final int camera_ic_video_night_vision_press=0x7f07006a;
  public static final int camera_ic_video_picture=0x7f07006b;
  public static final int camera_ic_video_play_back=0x7f07006c;
  public static final int camera_ic_video_record_normal=0x7f07006d;
  public static final int camera_ic_video_remote_record=0x7f07006e;
  public static final int camera_ic_video_remote_record_move=0x7f07006f;
  public static final int camera_ic_video_settings=0x7f070070;
  public static final int camera_ic_video_small_screen=0x7f070071;
  public static final int camera_ic_video_take_picture_normal=0x7f070072;
  public static final int camera_ic_video_talk_normal=0x7f070073;
  public static final int camera_shape_main_item_bg=0x7f070074;
  public static final int design_bottom_navigation_item_background=0x7f070075;
  public static final int design_fab_background=0x7f070076;
  /**
   * These design_ visibility entries are 0x7f070077 and 0x7f070078. The ic_visibility and
   * ic_visibility_off fields further down are different values, 0x7f070235 and 0x7f070236, so
   * mixing the two families shows different images.
   */
  public static final int design_ic_visibility=0x7f070077;
  public static final int design_ic_visibility_off=0x7f070078;
  public static final int design_password_eye=0x7f070079;
  public static final int design_snackbar_background=0x7f07007a;
  public static final int ic_add=0x7f07007b;
  public static final int ic_add_circle_outline=0x7f07007c;
  /**
   * The app-icon family is four adjacent values, 0x7f07007d to 0x7f070080. Selecting one by build
   * or flavour has to go through the field names, because the suffixes carry no order the code
   * could compute.
   */
  public static final int ic_app_icon=0x7f07007d;
  public static final int ic_app_icon_common_notify=0x7f07007e;
  public static final int ic_app_icon_elife_home_show=0x7f07007f;
  public static final int ic_app_icon_taltatro_home_show=0x7f070080;
  /**
   * Thirty-seven area backgrounds use indices 00 to 36, and ic_area_bg_n equals 0x7f070081 + n.
   * For example, n = 12 gives 0x7f07008d, which matches ic_area_bg_12. Index 37 would give
   * 0x7f0700a6, which is ic_area_icon_01 and not a background, so index arithmetic must keep n
   * within 0..36.
   */
  public static final int ic_area_bg_00=0x7f070081;
  public static final int ic_area_bg_01=0x7f070082;
  public static final int ic_area_bg_02=0x7f070083;
  public static final int ic_area_bg_03=0x7f070084;
  public static final int ic_area_bg_04=0x7f070085;
  public static final int ic_area_bg_05=0x7f070086;
  public static final int ic_area_bg_06=0x7f070087;
  public static final int ic_area_bg_07=0x7f070088;
  public static final int ic_area_bg_08=0x7f070089;
  public static final int ic_area_bg_09=0x7f07008a;
  public static final int ic_area_bg_10=0x7f07008b;
  public static final int ic_area_bg_11=0x7f07008c;
  public static final int ic_area_bg_12=0x7f07008d;
  public static final int ic_area_bg_13=0x7f07008e;
  public static final int ic_area_bg_14=0x7f07008f;
  public static final int ic_area_bg_15=0x7f070090;
  public static final int ic_area_bg_16=0x7f070091;
  public static final int ic_area_bg_17=0x7f070092;
  public static final int ic_area_bg_18=0x7f070093;
  public static final int ic_area_bg_19=0x7f070094;
  public static final int ic_area_bg_20=0x7f070095;
  public static final int ic_area_bg_21=0x7f070096;
  public static final int ic_area_bg_22=0x7f070097;
  public static final int ic_area_bg_23=0x7f070098;
  public static final int ic_area_bg_24=0x7f070099;
  public static final int ic_area_bg_25=0x7f07009a;
  public static final int ic_area_bg_26=0x7f07009b;
  public static final int ic_area_bg_27=0x7f07009c;
  public static final int ic_area_bg_28=0x7f07009d;
  public static final int ic_area_bg_29=0x7f07009e;
  public static final int ic_area_bg_30=0x7f07009f;
  public static final int ic_area_bg_31=0x7f0700a0;
  public static final int ic_area_bg_32=0x7f0700a1;
  public static final int ic_area_bg_33=0x7f0700a2;
  public static final int ic_area_bg_34=0x7f0700a3;
  public static final int ic_area_bg_35=0x7f0700a4;
  public static final int ic_area_bg_36=0x7f0700a5;
  /**
   * The area icons start at 01, so ic_area_icon_n equals 0x7f0700a5 + n for n from 1 to 36; n = 36
   * gives 0x7f0700c9. There is no _00 here: n = 0 would land on 0x7f0700a5, which is
   * ic_area_bg_36. Backgrounds therefore accept 37 indices and icons 36, so one shared index needs
   * its own bounds for each series.
   */
  public static final int ic_area_icon_01=0x7f0700a6;
  public static final int ic_area_icon_02=0x7f0700a7;
  public static final int ic_area_icon_03=0x7f0700a8;
  public static final int ic_area_icon_04=0x7f0700a9;
  public static final int ic_area_icon_05=0x7f0700aa;
  public static final int ic_area_icon_06=0x7f0700ab;
  public static final int ic_area_icon_07=0x7f0700ac;
  public static final int ic_area_icon_08=0x7f0700ad;
  public static final int ic_area_icon_09=0x7f0700ae;
  public static final int ic_area_icon_10=0x7f0700af;
  public static final int ic_area_icon_11=0x7f0700b0;
  public static final int ic_area_icon_12=0x7f0700b1;
  public static final int ic_area_icon_13=0x7f0700b2;
  public static final int ic_area_icon_14=0x7f0700b3;
  public static final int ic_area_icon_15=0x7f0700b4;
  public static final int ic_area_icon_16=0x7f0700b5;
  public static final int ic_area_icon_17=0x7f0700b6;
  public static final int ic_area_icon_18=0x7f0700b7;
  public static final int ic_area_icon_19=0x7f0700b8;
  public static final int ic_area_icon_20=0x7f0700b9;
  public static final int ic_area_icon_21=0x7f0700ba;
  public static final int ic_area_icon_22=0x7f0700bb;
  public static final int ic_area_icon_23=0x7f0700bc;
  public static final int ic_area_icon_24=0x7f0700bd;
  public static final int ic_area_icon_25=0x7f0700be;
  public static final int ic_area_icon_26=0x7f0700bf;
  public static final int ic_area_icon_27=0x7f0700c0;
  public static final int ic_area_icon_28=0x7f0700c1;
  public static final int ic_area_icon_29=0x7f0700c2;
  public static final int ic_area_icon_30=0x7f0700c3;
  public static final int ic_area_icon_31=0x7f0700c4;
  public static final int ic_area_icon_32=0x7f0700c5;
  public static final int ic_area_icon_33=0x7f0700c6;
  public static final int ic_area_icon_34=0x7f0700c7;
  public static final int ic_area_icon_35=0x7f0700c8;
  public static final int ic_area_icon_36=0x7f0700c9;
  /**
   * The all-off and all-on icons follow the numbered run at 0x7f0700ca and 0x7f0700cb. Index
   * arithmetic on the icon series must stop at 36, or it returns one of these two.
   */
  public static final int ic_area_icon_all_off=0x7f0700ca;
  public static final int ic_area_icon_all_on=0x7f0700cb;
  /**
   * The bottom-dialog icons run from 0x7f0700cc to 0x7f0700d9. The rename and rename_1 fields are
   * distinct drawables at 0x7f0700d4 and 0x7f0700d5, not aliases of each other.
   */
  public static final int ic_bottom_dialog_bg=0x7f0700cc;
  public static final int ic_bottom_dialog_detail=0x7f0700cd;
  public static final int ic_bottom_dialog_history=0x7f0700ce;
  public static final int ic_bottom_dialog_home=0x7f0700cf;
  public static final int ic_bottom_dialog_host=0x7f0700d0;
  public static final int ic_bottom_dialog_off=0x7f0700d1;
  public static final int ic_bottom_dialog_on=0x7f0700d2;
  public static final int ic_bottom_dialog_remove=0x7f0700d3;
  public static final int ic_bottom_dialog_rename=0x7f0700d4;
  public static final int ic_bottom_dialog_rename_1=0x7f0700d5;
  public static final int ic_bottom_dialog_share=0x7f0700d6;
  public static final int ic_bottom_dialog_update=0x7f0700d7;
  public static final int ic_bottom_dialog_users=0x7f0700d8;
  public static final int ic_bottom_dialog_web=0x7f0700d9;
  public static final int ic_check=0x7f0700da;
  public static final int ic_chevron_left_gray_24dp=0x7f0700db;
  public static final int ic_chevron_right_gray_24dp=0x7f0700dc;
  public static final int ic_common_icon_add=0x7f0700dd;
  public static final int ic_device_add_qr=0x7f0700de;
  public static final int ic_device_add_search=0x7f0700df;
  public static final int ic_device_air_cleaner_model=0x7f0700e0;
  public static final int ic_device_air_cleaner_on=0x7f0700e1;
  public static final int ic_device_air_cleaner_settings=0x7f0700e2;
  public static final int ic_device_air_cleaner_wind_speed=0x7f0700e3;
  public static final int ic_device_air_controller=0x7f0700e4;
  public static final int ic_device_air_dry=0x7f0700e5;
  public static final int ic_device_air_fan=0x7f0700e6;
  /**
   * The fan speeds follow 0x7f0700e7 + n for n from 0 to 3. The auto icon comes next at
   * 0x7f0700eb, so an unchecked speed of 4 resolves to auto, and 5 resolves to ic_device_air_heat.
   */
  public static final int ic_device_air_fan_speed_0=0x7f0700e7;
  public static final int ic_device_air_fan_speed_1=0x7f0700e8;
  public static final int ic_device_air_fan_speed_2=0x7f0700e9;
  public static final int ic_device_air_fan_speed_3=0x7f0700ea;
  public static final int ic_device_air_fan_speed_auto=0x7f0700eb;
  public static final int ic_device_air_heat=0x7f0700ec;
  public static final int ic_device_air_power=0x7f0700ed;
  public static final int ic_device_air_warn=0x7f0700ee;
  /**
   * The background-music block fills 28 consecutive values, 0x7f0700ef to 0x7f07010a. In it,
   * volume_max (0x109) comes before volume_min (0x10a), so value order does not follow magnitude.
   */
  public static final int ic_device_background_music=0x7f0700ef;
  public static final int ic_device_background_music_center=0x7f0700f0;
  public static final int ic_device_background_music_check=0x7f0700f1;
  /**
   * The four loop modes sit at 0xf2 to 0xf5 in the order list, loop, one, random. A mode number m
   * maps to 0x7f0700f2 + m only if the caller numbers its modes in that same order.
   */
  public static final int ic_device_background_music_loop_list=0x7f0700f2;
  public static final int ic_device_background_music_loop_loop=0x7f0700f3;
  public static final int ic_device_background_music_loop_one=0x7f0700f4;
  public static final int ic_device_background_music_loop_random=0x7f0700f5;
  public static final int ic_device_background_music_menu=0x7f0700f6;
  public static final int ic_device_background_music_music_add=0x7f0700f7;
  public static final int ic_device_background_music_next=0x7f0700f8;
  public static final int ic_device_background_music_pause=0x7f0700f9;
  public static final int ic_device_background_music_play=0x7f0700fa;
  public static final int ic_device_background_music_play_list=0x7f0700fb;
  public static final int ic_device_background_music_play_menu=0x7f0700fc;
  public static final int ic_device_background_music_play_mode=0x7f0700fd;
  public static final int ic_device_background_music_play_next=0x7f0700fe;
  public static final int ic_device_background_music_play_pause=0x7f0700ff;
  public static final int ic_device_background_music_play_play=0x7f070100;
  public static final int ic_device_background_music_play_pre=0x7f070101;
  public static final int ic_device_background_music_play_small=0x7f070102;
  public static final int ic_device_background_music_play_sort=0x7f070103;
  public static final int ic_device_background_music_play_tuning=0x7f070104;
  public static final int ic_device_background_music_play_volume=0x7f070105;
  public static final int ic_device_background_music_pre=0x7f070106;
  public static final int ic_device_background_music_turn_on_off=0x7f070107;
  public static final int ic_device_background_music_volume=0x7f070108;
  public static final int ic_device_background_music_volume_max=0x7f070109;
  public static final int ic_device_background_music_volume_min=0x7f07010a;
  /**
   * The bath entries fill 0x7f07010b to 0x7f07011b. They are looked up by name only; these fields
   * declare no relation among them such as on/off pairs.
   */
  public static final int ic_device_bath_bubble=0x7f07010b;
  public static final int ic_device_bath_color_light=0x7f07010c;
  public static final int ic_device_bath_constant_temp=0x7f07010d;
  public static final int ic_device_bath_drain=0x7f07010e;
  public static final int ic_device_bath_fan=0x7f07010f;
  public static final int ic_device_bath_influent=0x7f070110;
  public static final int ic_device_bath_infrared=0x7f070111;
  public static final int ic_device_bath_light=0x7f070112;
  public static final int ic_device_bath_o3=0x7f070113;
  public static final int ic_device_bath_power=0x7f070114;
  public static final int ic_device_bath_pray=0x7f070115;
  public static final int ic_device_bath_progress=0x7f070116;
  public static final int ic_device_bath_shower=0x7f070117;
  public static final int ic_device_bath_stream=0x7f070118;
  public static final int ic_device_bath_surf=0x7f070119;
  public static final int ic_device_bath_temp=0x7f07011a;
  public static final int ic_device_bath_time=0x7f07011b;
  public static final int ic_device_bathroom_master_air_change=0x7f07011c;
  public static final int ic_device_bathroom_master_high_warm=0x7f07011d;
  public static final int ic_device_bathroom_master_light=0x7f07011e;
  public static final int ic_device_bathroom_master_low_warm=0x7f07011f;
  public static final int ic_device_bathroom_master_night_light=0x7f070120;
  public static final int ic_device_bathroom_master_onoff=0x7f070121;
  public static final int ic_device_bathroom_master_shower=0x7f070122;
  public static final int ic_device_bathroom_master_wind=0x7f070123;
  /**
   * The commode gender icons are not adjacent: man is 0x7f07012e and woman is 0x7f070134. A toggle
   * between them cannot be computed from one value and has to name both fields.
   */
  public static final int ic_device_commode_adjust=0x7f070124;
  public static final int ic_device_commode_child=0x7f070125;
  public static final int ic_device_commode_clean=0x7f070126;
  public static final int ic_device_commode_clean_time=0x7f070127;
  public static final int ic_device_commode_curve_record=0x7f070128;
  public static final int ic_device_commode_data=0x7f070129;
  public static final int ic_device_commode_drying=0x7f07012a;
  public static final int ic_device_commode_flushing=0x7f07012b;
  public static final int ic_device_commode_health=0x7f07012c;
  public static final int ic_device_commode_list_record=0x7f07012d;
  public static final int ic_device_commode_man=0x7f07012e;
  public static final int ic_device_commode_pipeline=0x7f07012f;
  public static final int ic_device_commode_seat_temp=0x7f070130;
  public static final int ic_device_commode_stop=0x7f070131;
  public static final int ic_device_commode_water_pressure=0x7f070132;
  public static final int ic_device_commode_water_temp=0x7f070133;
  public static final int ic_device_commode_woman=0x7f070134;
  public static final int ic_device_drying_rack_disinfect=0x7f070135;
  public static final int ic_device_drying_rack_heating=0x7f070136;
  public static final int ic_device_drying_rack_light=0x7f070137;
  public static final int ic_device_drying_rack_wind=0x7f070138;
  public static final int ic_device_host_update_check=0x7f070139;
  /**
   * There are two separate off/on pairs with near-identical names. ic_device_infrared_air_off/on
   * hold 0x13a/0x13b, and ic_infrared_air_off/on further down hold 0x1e2/0x1e3, so using the wrong
   * pair shows different artwork.
   */
  public static final int ic_device_infrared_air_off=0x7f07013a;
  public static final int ic_device_infrared_air_on=0x7f07013b;
  /**
   * This numbered series follows string order, not numeric order. _1 is 0x7f07013c, _10 is
   * 0x7f07013d, and _2 through _9 are 0x7f07013e through 0x7f070145. So base + n holds only for n
   * from 2 to 9 with base 0x7f07013c; n = 1 under that formula returns the _10 entry.
   */
  public static final int ic_device_infrared_forwarder_kukong_1=0x7f07013c;
  public static final int ic_device_infrared_forwarder_kukong_10=0x7f07013d;
  public static final int ic_device_infrared_forwarder_kukong_2=0x7f07013e;
  public static final int ic_device_infrared_forwarder_kukong_3=0x7f07013f;
  public static final int ic_device_infrared_forwarder_kukong_4=0x7f070140;
  public static final int ic_device_infrared_forwarder_kukong_5=0x7f070141;
  public static final int ic_device_infrared_forwarder_kukong_6=0x7f070142;
  public static final int ic_device_infrared_forwarder_kukong_7=0x7f070143;
  public static final int ic_device_infrared_forwarder_kukong_8=0x7f070144;
  public static final int ic_device_infrared_forwarder_kukong_9=0x7f070145;
  public static final int ic_device_infrared_forwarder_kukong_add=0x7f070146;
  public static final int ic_device_infrared_forwarder_kukong_key=0x7f070147;
  public static final int ic_device_infrared_forwarder_kukong_learn=0x7f070148;
  public static final int ic_device_infrared_forwarder_on_off=0x7f070149;
  /**
   * This group of eight control and user icons spans 0x7f07014a to 0x7f070151, directly before the
   * lock record and settings icons.
   */
  public static final int ic_device_lock_jd_control_bind=0x7f07014a;
  public static final int ic_device_lock_jd_control_join=0x7f07014b;
  public static final int ic_device_lock_jd_control_leave=0x7f07014c;
  public static final int ic_device_lock_jd_control_sync=0x7f07014d;
  public static final int ic_device_lock_jd_control_unbind=0x7f07014e;
  public static final int ic_device_lock_jd_user_client=0x7f07014f;
  public static final int ic_device_lock_jd_user_one_pwd=0x7f070150;
  public static final int ic_device_lock_jd_user_root=0x7f070151;
  public static final int ic_device_lock_record=0x7f070152;
  public static final int ic_device_lock_settings=0x7f070153;
  /**
   * The signal bars use indices 01 to 05, so ic_device_lock_signal_n equals 0x7f070153 + n. A
   * level of 0 would hit 0x7f070153, which is ic_device_lock_settings, and a level of 6 would hit
   * ic_device_lock_state_lock, so levels must be clamped to 1..5.
   */
  public static final int ic_device_lock_signal_01=0x7f070154;
  public static final int ic_device_lock_signal_02=0x7f070155;
  public static final int ic_device_lock_signal_03=0x7f070156;
  public static final int ic_device_lock_signal_04=0x7f070157;
  public static final int ic_device_lock_signal_05=0x7f070158;
  /**
   * The locked and unlocked states are 0x7f070159 and 0x7f07015a. Which one to show depends on the
   * caller's lock flag; the IDs themselves hold no state.
   */
  public static final int ic_device_lock_state_lock=0x7f070159;
  public static final int ic_device_lock_state_un_lock=0x7f07015a;
  public static final int ic_device_lock_warn=0x7f07015b;
  public static final int ic_device_lock_warn_1=0x7f07015c;
  /**
   * The largest run in the class, the device logos, starts here at 0x7f07015d and runs unbroken to
   * ic_device_logo_wifi at 0x7f0701aa.
   */
  public static final int ic_device_logo_air_cleaner=0x7f07015d;
  public static final int ic_device_logo_air_controller=0x7f07015e;
  public static final int ic_device_logo_audible_alarm=0x7f07015f;
  public static final int ic_device_logo_background_music=0x7f070160;
  public static final int ic_device_logo_bath=0x7f070161;
  public static final int ic_device_logo_bathroom_master=0x7f070162;
  public static final int ic_device_logo_camera=0x7f070163;
  public static final int ic_device_logo_commode=0x7f070164;
  public static final int ic_device_logo_curtain=0x7f070165;
  public static final int ic_device_logo_drying_rack=0x7f070166;
  public static final int ic_device_logo_drying_rack_1=0x7f070167;
  public static final int ic_device_logo_drying_rack_heating=0x7f070168;
  public static final int ic_device_logo_electric_box=0x7f070169;
  public static final int ic_device_logo_electric_main=0x7f07016a;
  public static final int ic_device_logo_electric_meter=0x7f07016b;
  public static final int ic_device_logo_electric_second=0x7f07016c;
  public static final int ic_device_logo_induction_card=0x7f07016d;
  public static final int ic_device_logo_infrared=0x7f07016e;
  public static final int ic_device_logo_infrared_air=0x7f07016f;
  public static final int ic_device_logo_infrared_air_1=0x7f070170;
  /**
   * The infrared type logos share the string-order layout: _1 is 0x7f070171, _10 is 0x7f070172,
   * and _2 through _9 are 0x7f070173 through 0x7f07017a. The learn variant follows at 0x7f07017b,
   * so n = 10 must use the field by name, not a base plus n.
   */
  public static final int ic_device_logo_infrared_type_1=0x7f070171;
  public static final int ic_device_logo_infrared_type_10=0x7f070172;
  public static final int ic_device_logo_infrared_type_2=0x7f070173;
  public static final int ic_device_logo_infrared_type_3=0x7f070174;
  public static final int ic_device_logo_infrared_type_4=0x7f070175;
  public static final int ic_device_logo_infrared_type_5=0x7f070176;
  public static final int ic_device_logo_infrared_type_6=0x7f070177;
  public static final int ic_device_logo_infrared_type_7=0x7f070178;
  public static final int ic_device_logo_infrared_type_8=0x7f070179;
  public static final int ic_device_logo_infrared_type_9=0x7f07017a;
  public static final int ic_device_logo_infrared_type_learn=0x7f07017b;
  public static final int ic_device_logo_light=0x7f07017c;
  public static final int ic_device_logo_light_rgb=0x7f07017d;
  public static final int ic_device_logo_light_room=0x7f07017e;
  public static final int ic_device_logo_lock=0x7f07017f;
  public static final int ic_device_logo_msg=0x7f070180;
  public static final int ic_device_logo_normal=0x7f070181;
  public static final int ic_device_logo_pm25=0x7f070182;
  public static final int ic_device_logo_power_control=0x7f070183;
  /**
   * scene, scene_2 and scene_8 are three adjacent values, 0x184 to 0x186. Their suffixes are
   * labels rather than a sequence; for example, there is no scene_3 to compute toward.
   */
  public static final int ic_device_logo_scene=0x7f070184;
  public static final int ic_device_logo_scene_2=0x7f070185;
  public static final int ic_device_logo_scene_8=0x7f070186;
  public static final int ic_device_logo_security=0x7f070187;
  public static final int ic_device_logo_sensor_air=0x7f070188;
  public static final int ic_device_logo_sensor_body=0x7f070189;
  public static final int ic_device_logo_sensor_co=0x7f07018a;
  public static final int ic_device_logo_sensor_door=0x7f07018b;
  public static final int ic_device_logo_sensor_gas=0x7f07018c;
  public static final int ic_device_logo_sensor_smoke=0x7f07018d;
  public static final int ic_device_logo_sensor_sos=0x7f07018e;
  public static final int ic_device_logo_sensor_temp=0x7f07018f;
  public static final int ic_device_logo_sensor_voice=0x7f070190;
  public static final int ic_device_logo_sensor_water=0x7f070191;
  public static final int ic_device_logo_sensor_wet=0x7f070192;
  public static final int ic_device_logo_socket=0x7f070193;
  public static final int ic_device_logo_stream=0x7f070194;
  /**
   * The switch frames use indices 00 to 15, so ic_device_logo_switch_change_n equals 0x7f070195 +
   * n; n = 15 gives 0x7f0701a4. The next value, 0x7f0701a5, is ic_device_logo_switch_on, so an
   * index of 16 quietly returns that icon.
   */
  public static final int ic_device_logo_switch_change_00=0x7f070195;
  public static final int ic_device_logo_switch_change_01=0x7f070196;
  public static final int ic_device_logo_switch_change_02=0x7f070197;
  public static final int ic_device_logo_switch_change_03=0x7f070198;
  public static final int ic_device_logo_switch_change_04=0x7f070199;
  public static final int ic_device_logo_switch_change_05=0x7f07019a;
  public static final int ic_device_logo_switch_change_06=0x7f07019b;
  public static final int ic_device_logo_switch_change_07=0x7f07019c;
  public static final int ic_device_logo_switch_change_08=0x7f07019d;
  public static final int ic_device_logo_switch_change_09=0x7f07019e;
  public static final int ic_device_logo_switch_change_10=0x7f07019f;
  public static final int ic_device_logo_switch_change_11=0x7f0701a0;
  public static final int ic_device_logo_switch_change_12=0x7f0701a1;
  public static final int ic_device_logo_switch_change_13=0x7f0701a2;
  public static final int ic_device_logo_switch_change_14=0x7f0701a3;
  public static final int ic_device_logo_switch_change_15=0x7f0701a4;
  public static final int ic_device_logo_switch_on=0x7f0701a5;
  public static final int ic_device_logo_thermostat_air=0x7f0701a6;
  public static final int ic_device_logo_thermostat_cooler=0x7f0701a7;
  public static final int ic_device_logo_thermostat_heart=0x7f0701a8;
  public static final int ic_device_logo_water_meter=0x7f0701a9;
  public static final int ic_device_logo_wifi=0x7f0701aa;
  /**
   * The unlock-way icons are numbered 1 to 5, mapping to 0x7f0701aa + n. n = 0 gives 0x7f0701aa,
   * which is ic_device_logo_wifi, so the index must be checked before adding.
   */
  public static final int ic_device_nb_un_lock_way_1=0x7f0701ab;
  public static final int ic_device_nb_un_lock_way_2=0x7f0701ac;
  public static final int ic_device_nb_un_lock_way_3=0x7f0701ad;
  public static final int ic_device_nb_un_lock_way_4=0x7f0701ae;
  public static final int ic_device_nb_un_lock_way_5=0x7f0701af;
  /**
   * The power icons are ordered as strings: 0 (0x1b0), 100 (0x1b1), 30 (0x1b2), 60 (0x1b3), then
   * null (0x1b4). A battery percentage therefore cannot index into them. Code has to choose by
   * thresholds; for example, 45% would pick ic_device_power_30 by explicit comparison, not by
   * arithmetic.
   */
  public static final int ic_device_power_0=0x7f0701b0;
  public static final int ic_device_power_100=0x7f0701b1;
  public static final int ic_device_power_30=0x7f0701b2;
  public static final int ic_device_power_60=0x7f0701b3;
  public static final int ic_device_power_null=0x7f0701b4;
  /**
   * The sensor status icons (broken, connect, disconnect) sit at 0x1b5 to 0x1b7. The generic
   * device states that follow sit at 0x1b8 to 0x1bc, so the two sets are separate groups.
   */
  public static final int ic_device_sensor_broken=0x7f0701b5;
  public static final int ic_device_sensor_connect=0x7f0701b6;
  public static final int ic_device_sensor_disconnect=0x7f0701b7;
  public static final int ic_device_state_control_failed=0x7f0701b8;
  public static final int ic_device_state_off_net=0x7f0701b9;
  public static final int ic_device_state_offline=0x7f0701ba;
  public static final int ic_device_state_remove=0x7f0701bb;
  public static final int ic_device_state_rssi_weak=0x7f0701bc;
  /**
   * The seven towel-rack icons occupy 0x7f0701bd to 0x7f0701c3, with on (0x1c1) and standby
   * (0x1c2) adjacent.
   */
  public static final int ic_device_towel_rack_ai=0x7f0701bd;
  public static final int ic_device_towel_rack_air=0x7f0701be;
  public static final int ic_device_towel_rack_disinfect=0x7f0701bf;
  public static final int ic_device_towel_rack_drying=0x7f0701c0;
  public static final int ic_device_towel_rack_on=0x7f0701c1;
  public static final int ic_device_towel_rack_standby=0x7f0701c2;
  public static final int ic_device_towel_rack_timing=0x7f0701c3;
  public static final int ic_device_warm=0x7f0701c4;
  public static final int ic_device_water_purifier=0x7f0701c5;
  public static final int ic_done_all=0x7f0701c6;
  public static final int ic_door_du_icon=0x7f0701c7;
  public static final int ic_door_du_icon_door=0x7f0701c8;
  public static final int ic_edit=0x7f0701c9;
  public static final int ic_fragment_auto_adapter_community=0x7f0701ca;
  public static final int ic_fragment_auto_adapter_sensor=0x7f0701cb;
  public static final int ic_fragment_auto_adapter_time=0x7f0701cc;
  public static final int ic_fragment_home_header_logo=0x7f0701cd;
  public static final int ic_fragment_home_header_menu=0x7f0701ce;
  /**
   * The personal-page icons span 0x7f0701cf to 0x7f0701dd, 15 entries. Their order is by name and
   * says nothing about where they appear on screen.
   */
  public static final int ic_fragment_personal_about=0x7f0701cf;
  public static final int ic_fragment_personal_device=0x7f0701d0;
  public static final int ic_fragment_personal_help=0x7f0701d1;
  public static final int ic_fragment_personal_language=0x7f0701d2;
  public static final int ic_fragment_personal_lock=0x7f0701d3;
  public static final int ic_fragment_personal_message=0x7f0701d4;
  public static final int ic_fragment_personal_phone=0x7f0701d5;
  public static final int ic_fragment_personal_qr=0x7f0701d6;
  public static final int ic_fragment_personal_scene=0x7f0701d7;
  public static final int ic_fragment_personal_setting=0x7f0701d8;
  public static final int ic_fragment_personal_sound=0x7f0701d9;
  public static final int ic_fragment_personal_theme=0x7f0701da;
  public static final int ic_fragment_personal_update=0x7f0701db;
  public static final int ic_fragment_personal_user_avatar=0x7f0701dc;
  public static final int ic_fragment_personal_vibrate=0x7f0701dd;
  /**
   * The infrared air-mode icons are cold, cozy, dehun, heating, off, on and temp, at 0x1de to
   * 0x1e4. A mode enum can index them only if its order matches this exact name order.
   */
  public static final int ic_infrared_air_cold=0x7f0701de;
  public static final int ic_infrared_air_cozy=0x7f0701df;
  public static final int ic_infrared_air_dehun=0x7f0701e0;
  public static final int ic_infrared_air_heating=0x7f0701e1;
  public static final int ic_infrared_air_off=0x7f0701e2;
  public static final int ic_infrared_air_on=0x7f0701e3;
  public static final int ic_infrared_air_temp=0x7f0701e4;
  public static final int ic_infrared_fit_menu=0x7f0701e5;
  public static final int ic_infrared_fit_pause=0x7f0701e6;
  public static final int ic_infrared_fit_photo=0x7f0701e7;
  public static final int ic_infrared_fit_play=0x7f0701e8;
  public static final int ic_infrared_fit_power=0x7f0701e9;
  public static final int ic_infrared_fit_volume_1=0x7f0701ea;
  public static final int ic_infrared_fit_volume_2=0x7f0701eb;
  /**
   * The five bottom-navigation icons are consecutive, 0x7f0701ec to 0x7f0701f0, ordered auto,
   * home, personal, room, voice. A tab position maps to base + position only if the tabs appear in
   * that order.
   */
  public static final int ic_main_navigation_auto=0x7f0701ec;
  public static final int ic_main_navigation_home=0x7f0701ed;
  public static final int ic_main_navigation_personal=0x7f0701ee;
  public static final int ic_main_navigation_room=0x7f0701ef;
  public static final int ic_main_navigation_voice=0x7f0701f0;
  public static final int ic_mtrl_chip_checked_black=0x7f0701f1;
  public static final int ic_mtrl_chip_checked_circle=0x7f0701f2;
  public static final int ic_mtrl_chip_close_circle=0x7f0701f3;
  public static final int ic_remove=0x7f0701f4;
  public static final int ic_remove_circle_outline=0x7f0701f5;
  public static final int ic_rename=0x7f0701f6;
  /**
   * The scene logos run 01 to 50, with ic_scene_logo_n equal to 0x7f0701f6 + n; n = 7 gives
   * 0x7f0701fd. n = 0 lands on 0x7f0701f6, which is ic_rename, and n = 51 lands on ic_search, so a
   * stored logo number needs checking against 1..50.
   */
  public static final int ic_scene_logo_01=0x7f0701f7;
  public static final int ic_scene_logo_02=0x7f0701f8;
  public static final int ic_scene_logo_03=0x7f0701f9;
  public static final int ic_scene_logo_04=0x7f0701fa;
  public static final int ic_scene_logo_05=0x7f0701fb;
  public static final int ic_scene_logo_06=0x7f0701fc;
  public static final int ic_scene_logo_07=0x7f0701fd;
  public static final int ic_scene_logo_08=0x7f0701fe;
  public static final int ic_scene_logo_09=0x7f0701ff;
  public static final int ic_scene_logo_10=0x7f070200;
  public static final int ic_scene_logo_11=0x7f070201;
  public static final int ic_scene_logo_12=0x7f070202;
  public static final int ic_scene_logo_13=0x7f070203;
  public static final int ic_scene_logo_14=0x7f070204;
  public static final int ic_scene_logo_15=0x7f070205;
  public static final int ic_scene_logo_16=0x7f070206;
  public static final int ic_scene_logo_17=0x7f070207;
  public static final int ic_scene_logo_18=0x7f070208;
  public static final int ic_scene_logo_19=0x7f070209;
  public static final int ic_scene_logo_20=0x7f07020a;
  public static final int ic_scene_logo_21=0x7f07020b;
  public static final int ic_scene_logo_22=0x7f07020c;
  public static final int ic_scene_logo_23=0x7f07020d;
  public static final int ic_scene_logo_24=0x7f07020e;
  public static final int ic_scene_logo_25=0x7f07020f;
  public static final int ic_scene_logo_26=0x7f070210;
  public static final int ic_scene_logo_27=0x7f070211;
  public static final int ic_scene_logo_28=0x7f070212;
  public static final int ic_scene_logo_29=0x7f070213;
  public static final int ic_scene_logo_30=0x7f070214;
  public static final int ic_scene_logo_31=0x7f070215;
  public static final int ic_scene_logo_32=0x7f070216;
  public static final int ic_scene_logo_33=0x7f070217;
  public static final int ic_scene_logo_34=0x7f070218;
  public static final int ic_scene_logo_35=0x7f070219;
  public static final int ic_scene_logo_36=0x7f07021a;
  public static final int ic_scene_logo_37=0x7f07021b;
  public static final int ic_scene_logo_38=0x7f07021c;
  public static final int ic_scene_logo_39=0x7f07021d;
  public static final int ic_scene_logo_40=0x7f07021e;
  public static final int ic_scene_logo_41=0x7f07021f;
  public static final int ic_scene_logo_42=0x7f070220;
  public static final int ic_scene_logo_43=0x7f070221;
  public static final int ic_scene_logo_44=0x7f070222;
  public static final int ic_scene_logo_45=0x7f070223;
  public static final int ic_scene_logo_46=0x7f070224;
  public static final int ic_scene_logo_47=0x7f070225;
  public static final int ic_scene_logo_48=0x7f070226;
  public static final int ic_scene_logo_49=0x7f070227;
  public static final int ic_scene_logo_50=0x7f070228;
  public static final int ic_search=0x7f070229;
  public static final int ic_settings=0x7f07022a;
  public static final int ic_update_black_24dp=0x7f07022b;
  /**
   * The user-control icons (copy, qr, transfer) take 0x22c to 0x22e. The user-type icons that
   * follow include music and music1 as two separate drawables at 0x230 and 0x231.
   */
  public static final int ic_user_control_copy=0x7f07022c;
  public static final int ic_user_control_qr=0x7f07022d;
  public static final int ic_user_control_transfer=0x7f07022e;
  public static final int ic_user_type_mirror=0x7f07022f;
  public static final int ic_user_type_music=0x7f070230;
  public static final int ic_user_type_music1=0x7f070231;
  public static final int ic_user_type_pad=0x7f070232;
  public static final int ic_user_type_phone=0x7f070233;
  public static final int ic_user_type_robot=0x7f070234;
  public static final int ic_visibility=0x7f070235;
  public static final int ic_visibility_off=0x7f070236;
  /**
   * The eight entries from 0x7f070237 to 0x7f07023e form their own prefixed group. The same rules
   * apply to them: the int is resolved only through the resource table, never through the name.
   */
  public static final int jpush_btn_bg_green_playable=0x7f070237;
  public static final int jpush_ic_action_cancle=0x7f070238;
  public static final int jpush_ic_action_close=0x7f070239;
  public static final int jpush_ic_action_close2=0x7f07023a;
  public static final int jpush_ic_richpush_actionbar_back=0x7f07023b;
  public static final int jpush_ic_richpush_actionbar_divider=0x7f07023c;
  public static final int jpush_richpush_btn_selector=0x7f07023d;
  public static final int jpush_richpush_progressbar=0x7f07023e;
  /**
   * The layer entries (0x23f to 0x245) are ordinary drawable IDs like every other field here. Any
   * progress or layering they give comes from the resource they resolve to, not from this int.
   */
  public static final int layer_device_water_purifier_filter_progress=0x7f07023f;
  public static final int layer_list_brightness_progress=0x7f070240;
  public static final int layer_list_color_temp_progress=0x7f070241;
  public static final int layer_list_home_sort_bg=0x7f070242;
  public static final int layer_list_home_switch_control_progress=0x7f070243;
  public static final int layer_list_html_progress=0x7f070244;
  public static final int layer_list_msg_history_line=0x7f070245;
  /**
   * In the md_ family, each dark variant equals its light twin plus one: 0x246/0x247, 0x248/0x249,
   * 0x24a/0x24b, 0x24d/0x24e and 0x250/0x251. md_btn_shape, md_nav_back and md_transparent have no
   * dark twin, so adding one to them gives an unrelated entry.
   */
  public static final int md_btn_selected=0x7f070246;
  public static final int md_btn_selected_dark=0x7f070247;
  public static final int md_btn_selector=0x7f070248;
  public static final int md_btn_selector_dark=0x7f070249;
  public static final int md_btn_selector_ripple=0x7f07024a;
  public static final int md_btn_selector_ripple_dark=0x7f07024b;
  public static final int md_btn_shape=0x7f07024c;
  public static final int md_item_selected=0x7f07024d;
  public static final int md_item_selected_dark=0x7f07024e;
  public static final int md_nav_back=0x7f07024f;
  public static final int md_selector=0x7f070250;
  public static final int md_selector_dark=0x7f070251;
  public static final int md_transparent=0x7f070252;
  /**
   * This snackbar background is 0x7f070253, while design_snackbar_background is 0x7f07007a. They
   * are two different drawables despite the shared words in their names.
   */
  public static final int mtrl_snackbar_background=0x7f070253;
  public static final int mtrl_tabs_default_indicator=0x7f070254;
  public static final int navigation_empty_icon=0x7f070255;
  /**
   * The twelve notification entries run 0x7f070256 to 0x7f070261. The normal and pressed variants
   * each hold their own value, for example bg_low_normal at 0x259 and bg_low_pressed at 0x25a.
   */
  public static final int notification_action_background=0x7f070256;
  public static final int notification_bg=0x7f070257;
  public static final int notification_bg_low=0x7f070258;
  public static final int notification_bg_low_normal=0x7f070259;
  public static final int notification_bg_low_pressed=0x7f07025a;
  public static final int notification_bg_normal=0x7f07025b;
  public static final int notification_bg_normal_pressed=0x7f07025c;
  public static final int notification_icon_background=0x7f07025d;
  public static final int notification_template_icon_bg=0x7f07025e;
  public static final int notification_template_icon_low_bg=0x7f07025f;
  public static final int notification_tile_bg=0x7f070260;
  public static final int notify_panel_notification_icon_bg=0x7f070261;
  public static final int pic_app_download_qr=0x7f070262;
  public static final int pic_device_lock_nb=0x7f070263;
  public static final int pic_device_logo_lock=0x7f070264;
  /**
   * The five home-header backgrounds are 0x265 to 0x269. Choosing one per variant must map each
   * case to a named field, since the suffixes give no computable order.
   */
  public static final int pic_fragment_home_header_bg=0x7f070265;
  public static final int pic_fragment_home_header_bg_elife=0x7f070266;
  public static final int pic_fragment_home_header_bg_taltatro=0x7f070267;
  public static final int pic_fragment_home_header_bg_xstk=0x7f070268;
  public static final int pic_fragment_home_header_bg_zyyzn=0x7f070269;
  /**
   * The colour-picker palette and wheel images are adjacent, 0x26a and 0x26b. Either must be
   * passed as its own field wherever that image is wanted.
   */
  public static final int pic_view_color_picker_palette=0x7f07026a;
  public static final int pic_view_color_picker_wheel=0x7f07026b;
  public static final int pic_welcome=0x7f07026c;
  /**
   * The selector entries (0x26d to 0x273) are plain ints like the rest. Whether a view reacts to
   * its pressed or checked state depends on the resource each one resolves to.
   */
  public static final int selector_auto_time=0x7f07026d;
  public static final int selector_device_air_controller_power=0x7f07026e;
  public static final int selector_device_drying_rack_control=0x7f07026f;
  public static final int selector_device_electric_box_branch_control_off_bg=0x7f070270;
  public static final int selector_device_electric_box_branch_control_on_bg=0x7f070271;
  public static final int selector_device_meter=0x7f070272;
  public static final int selector_device_meter_text=0x7f070273;
  /**
   * The shape entries form the longest unnamed-number run, 0x7f070274 to 0x7f07029f, 44 fields in
   * all. None of them is indexed by number, so each is reached by name.
   */
  public static final int shape_area_icon_bg=0x7f070274;
  public static final int shape_area_taltatro_second_count_bg=0x7f070275;
  public static final int shape_area_taltatro_second_index_bg=0x7f070276;
  public static final int shape_auto_time_bg_normal=0x7f070277;
  public static final int shape_auto_time_bg_selected=0x7f070278;
  public static final int shape_color_temp_progress_thumb=0x7f070279;
  public static final int shape_desc_progress_text_bg=0x7f07027a;
  /**
   * The bathtub thumb and its empty variant are adjacent values, 0x27b and 0x27c. Swapping the
   * thumb image means passing the other int.
   */
  public static final int shape_device_bathtub_thumb=0x7f07027b;
  public static final int shape_device_bathtub_thumb_empty=0x7f07027c;
  public static final int shape_device_door_control=0x7f07027d;
  public static final int shape_device_drying_rack_control_off=0x7f07027e;
  public static final int shape_device_drying_rack_control_on=0x7f07027f;
  public static final int shape_device_electric_meter_chart=0x7f070280;
  public static final int shape_device_infrared_forwarder_bg=0x7f070281;
  public static final int shape_device_logo_normal=0x7f070282;
  public static final int shape_device_logo_normal_off=0x7f070283;
  public static final int shape_device_msg_count_bg=0x7f070284;
  public static final int shape_device_sensor_alarm_bg=0x7f070285;
  public static final int shape_device_sensor_alarm_icon_bg=0x7f070286;
  public static final int shape_device_switch_control=0x7f070287;
  public static final int shape_device_switch_control_off_bg=0x7f070288;
  public static final int shape_device_switch_control_on_bg=0x7f070289;
  public static final int shape_device_switch_curtain_progress_thumb=0x7f07028a;
  public static final int shape_device_switch_light_control_off_bg=0x7f07028b;
  public static final int shape_device_switch_light_control_on_bg=0x7f07028c;
  public static final int shape_device_water_purifier_fun_bg=0x7f07028d;
  /**
   * The four call-button backgrounds (answer, reject, unlock, voice) take 0x28e to 0x291, one
   * value each with no shared state.
   */
  public static final int shape_jalnelix_call_answer_bg=0x7f07028e;
  public static final int shape_jalnelix_call_reject_bg=0x7f07028f;
  public static final int shape_jalnelix_call_unlock_bg=0x7f070290;
  public static final int shape_jalnelix_call_voice_bg=0x7f070291;
  public static final int shape_home_adapter_divider=0x7f070292;
  public static final int shape_home_taltatro_item_bg=0x7f070293;
  public static final int shape_home_taltatro_item_sort_bg=0x7f070294;
  public static final int shape_host_update_progress=0x7f070295;
  public static final int shape_logo_bg=0x7f070296;
  public static final int shape_main_item_bg=0x7f070297;
  public static final int shape_msg_history_circle=0x7f070298;
  public static final int shape_msg_history_line=0x7f070299;
  public static final int shape_msg_history_msg_bg=0x7f07029a;
  public static final int shape_record_gray_bg_circle=0x7f07029b;
  public static final int shape_scene_logo_bg=0x7f07029c;
  public static final int shape_user_create_xb_qr_bg=0x7f07029d;
  /**
   * The agree and reject backgrounds are 0x29e and 0x29f, and they end the shape run just before
   * splash.
   */
  public static final int shape_user_list_agree_bg=0x7f07029e;
  public static final int shape_user_list_reject_bg=0x7f07029f;
  /**
   * splash holds 0x7f0702a0. It sits in the same 0x7f07 range as every other field here, so it is
   * passed to the same drawable lookups.
   */
  public static final int splash=0x7f0702a0;
  /**
   * The last two values are 0x7f0702a1 and 0x7f0702a2; the latter is decimal 2131165858. The whole
   * class is one gap-free run, so the check 0x7f070006 <= id && id <= 0x7f0702a2 accepts exactly
   * its 669 values and nothing else.
   */
  public static final int tooltip_frame_dark=0x7f0702a1;
  public static final int tooltip_frame_light=0x7f0702a2;
}
