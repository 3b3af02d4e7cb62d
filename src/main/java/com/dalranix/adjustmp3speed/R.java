package com.dalranix.adjustmp3speed;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int download_progress_seek_bar_bg = 2130837504;
        public static final int file_selector_file_document = 2130837505;
        public static final int file_selector_file_sdcard = 2130837506;
        public static final int file_selector_file_txt = 2130837507;
        public static final int file_selector_ic_image_48 = 2130837508;
        public static final int file_selector_ic_open_file = 2130837509;
        public static final int file_selector_ic_video_48 = 2130837510;
        public static final int file_selector_swf_icon_48 = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int item_background = 2130837513;
        public static final int list_focused_holo = 2130837514;
        public static final int list_longpressed_holo = 2130837515;
        public static final int list_pressed_holo_light = 2130837516;
        public static final int list_selector_background_transition_holo_light = 2130837517;
        public static final int list_selector_disabled_holo_light = 2130837518;
    }

    public static final class id {
        public static final int action_bar = 2131165200;
        public static final int action_bar_cancel_btn = 2131165204;
        public static final int ad_container = 2131165196;
        public static final int btn1 = 2131165211;
        public static final int btn2 = 2131165212;
        public static final int btn3 = 2131165213;
        public static final int check_box = 2131165210;
        public static final int copy_btn = 2131165201;
        public static final int current_speed = 2131165190;
        public static final int cut_btn = 2131165202;
        public static final int delete_btn = 2131165203;
        public static final int icon = 2131165209;
        public static final int list = 2131165195;
        public static final int menu_settings = 2131165214;
        public static final int out_directory = 2131165188;
        public static final int out_directory_btn = 2131165187;
        public static final int paste_action_bar = 2131165205;
        public static final int paste_action_bar_cancel_btn = 2131165207;
        public static final int paste_btn = 2131165206;
        public static final int root = 2131165208;
        public static final int seek_bar = 2131165193;
        public static final int select_dir_cancel_btn = 2131165199;
        public static final int select_dir_confirm_btn = 2131165198;
        public static final int select_dir_container = 2131165197;
        public static final int select_mp3_btn = 2131165185;
        public static final int selected_mp3 = 2131165186;
        public static final int set_speed_btn = 2131165189;
        public static final int speed_change_btn = 2131165191;
        public static final int text = 2131165194;
        public static final int text1 = 2131165192;
        public static final int title = 2131165184;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int download_data_progress = 2130903041;
        public static final int file_selector = 2130903042;
        public static final int file_selector_entity = 2130903043;
        public static final int setting_speed = 2130903044;
    }

    public static final class menu {
        public static final int activity_main = 2131099648;
    }

    public static final class string {
        public static final int adjusting = 2130968595;
        public static final int app_name = 2130968576;
        public static final int are_you_sure_delete = 2130968596;
        public static final int cancel = 2130968582;
        public static final int confirm = 2130968580;
        public static final int congratulations_adjust_success = 2130968594;
        public static final int copy_file_failure = 2130968602;
        public static final int copying = 2130968601;
        public static final int cut_file_failure = 2130968600;
        public static final int cuting = 2130968599;
        public static final int delete_failure = 2130968598;
        public static final int deleting = 2130968597;
        public static final int file_selector_open_using = 2130968583;
        public static final int hello_world = 2130968577;
        public static final int menu_settings = 2130968578;
        public static final int most_quickly = 2130968589;
        public static final int most_slowly = 2130968585;
        public static final int mp3_speed_setting = 2130968591;
        public static final int normal = 2130968590;
        public static final int normal_speed = 2130968587;
        public static final int open = 2130968592;
        public static final int open_dir = 2130968593;
        public static final int please_select_mp3_speed = 2130968584;
        public static final int quikly_speed = 2130968588;
        public static final int slow_speed = 2130968586;
        public static final int sure = 2130968581;
        public static final int tip = 2130968579;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
