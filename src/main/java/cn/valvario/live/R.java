package cn.valvario.live;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int image_button_play=0x7f020002;
        public static final int image_button_refresh=0x7f020003;
        public static final int image_button_stop=0x7f020004;
        public static final int image_gallery_bg=0x7f020005;
        public static final int image_gallery_item_normal_bg=0x7f020006;
        public static final int image_gallery_item_selected=0x7f020007;
        public static final int image_gallery_item_selected_bg=0x7f020008;
        public static final int image_icon_rbc=0x7f020009;
        public static final int image_listview_item_selected_bg=0x7f02000a;
        public static final int image_move_left=0x7f02000b;
        public static final int image_move_right=0x7f02000c;
        public static final int image_playbar_left=0x7f02000d;
        public static final int image_playbar_middle=0x7f02000e;
        public static final int image_playbar_right=0x7f02000f;
        public static final int image_startup_bg=0x7f020010;
        public static final int image_titlebar=0x7f020011;
        public static final int image_titlebar_bg=0x7f020012;
        public static final int listview_program_item_normal_bg=0x7f020013;
        public static final int listview_program_item_selected_bg=0x7f020014;
        public static final int mediacontroller_bg=0x7f020015;
        public static final int mediacontroller_pause01=0x7f020016;
        public static final int mediacontroller_pause02=0x7f020017;
        public static final int mediacontroller_pause_button=0x7f020018;
        public static final int mediacontroller_play01=0x7f020019;
        public static final int mediacontroller_play02=0x7f02001a;
        public static final int mediacontroller_play_button=0x7f02001b;
        public static final int mediacontroller_seekbar=0x7f02001c;
        public static final int mediacontroller_seekbar01=0x7f02001d;
        public static final int mediacontroller_seekbar02=0x7f02001e;
        public static final int mediacontroller_seekbar_thumb=0x7f02001f;
    }
    public static final class id {
        public static final int button_gallery_bill_item_select=0x7f080002;
        public static final int button_move_left=0x7f08000c;
        public static final int button_move_right=0x7f08000d;
        public static final int button_play=0x7f080016;
        public static final int button_refresh=0x7f080017;
        public static final int gallery_bill_list=0x7f08000e;
        public static final int image_icon_rbc=0x7f080012;
        public static final int image_playbar_left=0x7f080014;
        public static final int image_playbar_right=0x7f080015;
        public static final int image_titlebar=0x7f08000b;
        public static final int layout_view_01=0x7f080005;
        public static final int layout_view_02=0x7f080006;
        public static final int layout_view_sub_01=0x7f080007;
        public static final int layout_view_sub_02=0x7f08000a;
        public static final int layout_view_sub_03=0x7f080008;
        public static final int layout_view_sub_04=0x7f080011;
        public static final int list_program=0x7f080010;
        public static final int mediacontroller_file_name=0x7f08001e;
        public static final int mediacontroller_play_pause=0x7f08001a;
        public static final int mediacontroller_seekbar=0x7f08001d;
        public static final int mediacontroller_time_current=0x7f08001b;
        public static final int mediacontroller_time_total=0x7f08001c;
        public static final int menu_item_exit=0x7f08001f;
        public static final int text_bill_name=0x7f080013;
        public static final int text_bill_title=0x7f08000f;
        public static final int text_download=0x7f080009;
        public static final int text_gallery_bill_item_name=0x7f080001;
        public static final int text_gallery_bill_name=0x7f080000;
        public static final int text_listview_program_name=0x7f080004;
        public static final int text_listview_program_time=0x7f080003;
        public static final int text_program_name=0x7f080019;
        public static final int text_program_time=0x7f080018;
    }
    public static final class layout {
        public static final int layout_gallery_item_normal=0x7f030000;
        public static final int layout_gallery_item_selected=0x7f030001;
        public static final int layout_listview_item_normal=0x7f030002;
        public static final int layout_listview_item_selected=0x7f030003;
        public static final int main=0x7f030004;
        public static final int mediacontroller=0x7f030005;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class raw {
        public static final int libarm=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050007;
        public static final int mediacontroller_play_pause=0x7f050006;
        public static final int string_bill_name=0x7f05000c;
        public static final int string_download_error=0x7f05000a;
        public static final int string_download_error_bottom=0x7f05000b;
        public static final int string_download_info=0x7f050008;
        public static final int string_download_info_bottom=0x7f050009;
        public static final int string_play_catching=0x7f05000f;
        public static final int string_play_error=0x7f05000d;
        public static final int string_play_stopping=0x7f05000e;
        public static final int vitamio_init_decoders=0x7f050001;
        public static final int vitamio_name=0x7f050000;
        public static final int vitamio_videoview_error_button=0x7f050005;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback=0x7f050003;
        public static final int vitamio_videoview_error_text_unknown=0x7f050004;
        public static final int vitamio_videoview_error_title=0x7f050002;
    }
    public static final class style {
        public static final int MediaController_SeekBar=0x7f060000;
        public static final int MediaController_Text=0x7f060001;
    }
}
