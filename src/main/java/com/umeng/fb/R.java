package com.umeng.fb;

public final class R {
  public static final class anim {
    public static final int umeng_fb_audio_play_anim = 2131034130;
    public static final int umeng_fb_dialog_enter_anim = 2131034131;
    public static final int umeng_fb_dialog_exit_anim = 2131034132;
  }
  public static final class array {
    public static final int umeng_fb_contact_key_array = 2131492864;
    public static final int umeng_fb_contact_type_array = 2131492865;
    public static final int umeng_fb_tabs_title = 2131492866;
  }
  public static final class color {
    public static final int umeng_fb_audo_dialog_bg = 2131558477;
    public static final int umeng_fb_background = 2131558478;
    public static final int umeng_fb_gray = 2131558479;
    public static final int umeng_fb_lightblue = 2131558480;
    public static final int umeng_fb_line = 2131558481;
    public static final int umeng_fb_secondary_text_light = 2131558482;
    public static final int umeng_fb_tab_bg_pressed = 2131558483;
    public static final int umeng_fb_white = 2131558484;
  }
  public static final class dimen {
    public static final int umeng_fb_item_content_size = 2131296340;
    public static final int umeng_fb_item_height = 2131296341;
    public static final int umeng_fb_item_line_height = 2131296342;
    public static final int umeng_fb_item_time_size = 2131296343;
    public static final int umeng_fb_normal_size = 2131296344;
    public static final int umeng_fb_record_btn_text_size = 2131296345;
    public static final int umeng_fb_spinner_padding_left = 2131296346;
  }
  public static final class drawable {
    public static final int umeng_fb_action_replay = 2130838075;
    public static final int umeng_fb_arrow_right = 2130838076;
    public static final int umeng_fb_audio_dialog_cancel = 2130838077;
    public static final int umeng_fb_audio_dialog_content = 2130838078;
    public static final int umeng_fb_audio_play_01 = 2130838079;
    public static final int umeng_fb_audio_play_02 = 2130838080;
    public static final int umeng_fb_audio_play_03 = 2130838081;
    public static final int umeng_fb_audio_play_bg = 2130838082;
    public static final int umeng_fb_help_tab_bg = 2130838083;
    public static final int umeng_fb_keyboard = 2130838084;
    public static final int umeng_fb_plus = 2130838085;
    public static final int umeng_fb_record = 2130838086;
    public static final int umeng_fb_round_white_bg = 2130838087;
  }
  public static final class id {
    public static final int fb_reply_item_view_line = 2131624512;
    public static final int fb_reply_item_view_tag = 2131624511;
    public static final int umeng_fb_action_collapse = 2131624496;
    public static final int umeng_fb_audio_dialog_count_down_tag_tv = 2131624494;
    public static final int umeng_fb_audio_dialog_count_down_tv = 2131624492;
    public static final int umeng_fb_audio_dialog_count_tv = 2131624493;
    public static final int umeng_fb_audio_dialog_layout = 2131624491;
    public static final int umeng_fb_contact_spinner = 2131624506;
    public static final int umeng_fb_contact_title = 2131624495;
    public static final int umeng_fb_container = 2131624488;
    public static final int umeng_fb_help_pager = 2131624490;
    public static final int umeng_fb_help_tabs = 2131624489;
    public static final int umeng_fb_image_detail_imageview = 2131624502;
    public static final int umeng_fb_input_layout = 2131624503;
    public static final int umeng_fb_keyboard_tag_btn = 2131624513;
    public static final int umeng_fb_plus_btn = 2131624510;
    public static final int umeng_fb_question = 2131624501;
    public static final int umeng_fb_record_btn = 2131624514;
    public static final int umeng_fb_record_tag_btn = 2131624509;
    public static final int umeng_fb_reply_audio_duration = 2131624518;
    public static final int umeng_fb_reply_audio_layout = 2131624516;
    public static final int umeng_fb_reply_audio_play_anim = 2131624517;
    public static final int umeng_fb_reply_content = 2131624521;
    public static final int umeng_fb_reply_content_layout = 2131624515;
    public static final int umeng_fb_reply_date = 2131624519;
    public static final int umeng_fb_reply_image = 2131624522;
    public static final int umeng_fb_reply_item_view_line = 2131624505;
    public static final int umeng_fb_reply_item_view_tag = 2131624504;
    public static final int umeng_fb_reply_list = 2131624500;
    public static final int umeng_fb_resend = 2131624520;
    public static final int umeng_fb_send_btn = 2131624507;
    public static final int umeng_fb_send_content = 2131624508;
    public static final int umeng_fb_send_layout = 2131624498;
    public static final int umeng_fb_spinnerTarget = 2131624497;
    public static final int umeng_fb_swipe_container = 2131624499;
    public static final int umeng_fb_welcome_info = 2131624523;
  }
  public static final class layout {
    public static final int umeng_fb_activity_conversation = 2130968708;
    public static final int umeng_fb_activity_help = 2130968709;
    public static final int umeng_fb_audio_dialog = 2130968710;
    public static final int umeng_fb_contact = 2130968711;
    public static final int umeng_fb_contact_spinner = 2130968712;
    public static final int umeng_fb_fragment = 2130968713;
    public static final int umeng_fb_fragment_question = 2130968714;
    public static final int umeng_fb_image_dialog = 2130968715;
    public static final int umeng_fb_input_contact = 2130968716;
    public static final int umeng_fb_input_conversation = 2130968717;
    public static final int umeng_fb_input_conversation_audio = 2130968718;
    public static final int umeng_fb_reply_item_audio = 2130968719;
    public static final int umeng_fb_reply_item_image = 2130968720;
    public static final int umeng_fb_reply_item_text = 2130968721;
    public static final int umeng_fb_welcome_item = 2130968722;
  }
  public static final class string {
    public static final int umeng_fb_back = 2131165204;
    public static final int umeng_fb_change_contact_title = 2131165205;
    public static final int umeng_fb_contact_email = 2131165206;
    public static final int umeng_fb_contact_info = 2131165207;
    public static final int umeng_fb_contact_info_hint = 2131165208;
    public static final int umeng_fb_contact_key_email = 2131165209;
    public static final int umeng_fb_contact_key_other = 2131165210;
    public static final int umeng_fb_contact_key_phone = 2131165211;
    public static final int umeng_fb_contact_key_qq = 2131165212;
    public static final int umeng_fb_contact_other = 2131165213;
    public static final int umeng_fb_contact_phone = 2131165214;
    public static final int umeng_fb_contact_qq = 2131165215;
    public static final int umeng_fb_contact_save = 2131165216;
    public static final int umeng_fb_count_down = 2131165217;
    public static final int umeng_fb_feedback = 2131165218;
    public static final int umeng_fb_no_record_permission = 2131165219;
    public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131165220;
    public static final int umeng_fb_notification_content_formatter_single_msg = 2131165221;
    public static final int umeng_fb_notification_ticker_text = 2131165222;
    public static final int umeng_fb_please_select_picture = 2131165223;
    public static final int umeng_fb_press_speech = 2131165224;
    public static final int umeng_fb_questions_anwser = 2131165280;
    public static final int umeng_fb_questions_question = 2131165281;
    public static final int umeng_fb_record_fail = 2131165225;
    public static final int umeng_fb_record_time_short = 2131165226;
    public static final int umeng_fb_release_cancel = 2131165227;
    public static final int umeng_fb_release_send = 2131165228;
    public static final int umeng_fb_reply_content_default = 2131165229;
    public static final int umeng_fb_send = 2131165230;
    public static final int umeng_fb_send_fail = 2131165231;
    public static final int umeng_fb_sending = 2131165232;
    public static final int umeng_fb_slide_up_cancel = 2131165233;
    public static final int umeng_fb_time_minutes_ago = 2131165234;
    public static final int umeng_fb_time_pre_year_format = 2131165235;
    public static final int umeng_fb_time_right_now = 2131165236;
    public static final int umeng_fb_time_this_year_format = 2131165237;
    public static final int umeng_fb_title = 2131165238;
    public static final int umeng_fb_write_contact_title = 2131165239;
  }
  public static final class style {
    public static final int umeng_fb_image_dialog_anim = 2131362125;
    public static final int umeng_fb_speech_dialog_style = 2131362126;
  }
}
