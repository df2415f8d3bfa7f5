package com.ralbeno.ipcam;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int holo_blue_dark=0x7f050001;
        public static final int queue_callout_line=0x7f050005;
        public static final int transparent=0x7f050002;
        public static final int transparent_black=0x7f050000;
        public static final int white=0x7f050004;
    }
    public static final class dimen {
        public static final int audio_player_artwork_padding=0x7f06000c;
        public static final int audio_player_button_container_padding=0x7f06000f;
        public static final int audio_player_controls_height=0x7f06000d;
        public static final int audio_player_info_container_padding=0x7f06000b;
        public static final int audio_player_seek_bar_padding=0x7f06000e;
        public static final int bottom_action_bar_album_art_width_height=0x7f060008;
        public static final int bottom_action_bar_divider_height=0x7f060009;
        public static final int bottom_action_bar_height=0x7f060005;
        public static final int bottom_action_bar_info_padding_left=0x7f06000a;
        public static final int bottom_action_bar_item_padding_left_right=0x7f060007;
        public static final int bottom_action_bar_item_width=0x7f060006;
        public static final int text_size_extra_micro=0x7f060000;
        public static final int text_size_large=0x7f060004;
        public static final int text_size_medium=0x7f060003;
        public static final int text_size_micro=0x7f060001;
        public static final int text_size_small=0x7f060002;
    }
    public static final class drawable {
        public static final int doc=0x7f020000;
        public static final int film=0x7f020001;
        public static final int folder=0x7f020002;
        public static final int holo_selector=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_logo=0x7f020005;
        public static final int ic_menu=0x7f020006;
        public static final int ic_video_lx=0x7f020007;
        public static final int pause=0x7f020008;
        public static final int play=0x7f020009;
        public static final int record=0x7f02000a;
        public static final int settings=0x7f02000b;
        public static final int size=0x7f02000c;
        public static final int snapshot=0x7f02000d;
        public static final int video_list_length_bg=0x7f02000e;
    }
    public static final class id {
        public static final int addBtn=0x7f0a0003;
        public static final int cancel=0x7f0a0020;
        public static final int circleProgressBar=0x7f0a0008;
        public static final int controlBar=0x7f0a0009;
        public static final int copy=0x7f0a002c;
        public static final int delete=0x7f0a002d;
        public static final int dialog=0x7f0a0012;
        public static final int dialogname=0x7f0a0013;
        public static final int dialognum=0x7f0a0015;
        public static final int file_contents=0x7f0a001a;
        public static final int file_createdir=0x7f0a001e;
        public static final int file_icon=0x7f0a001b;
        public static final int file_lastmodified=0x7f0a0019;
        public static final int file_name=0x7f0a0017;
        public static final int file_path=0x7f0a001c;
        public static final int file_size=0x7f0a0018;
        public static final int film=0x7f0a000c;
        public static final int folder=0x7f0a000d;
        public static final int ipcamList=0x7f0a0004;
        public static final int ipcamName=0x7f0a0024;
        public static final int ipcamURL=0x7f0a0025;
        public static final int ll_bottom=0x7f0a001d;
        public static final int main_img_iv=0x7f0a0021;
        public static final int main_info=0x7f0a0023;
        public static final int main_menu_ib=0x7f0a0022;
        public static final int mainmenu_createdir=0x7f0a0029;
        public static final int mainmenu_exit=0x7f0a002a;
        public static final int mainmenu_home=0x7f0a0027;
        public static final int mainmenu_refresh=0x7f0a0028;
        public static final int menu_settings=0x7f0a0026;
        public static final int name=0x7f0a0014;
        public static final int paste=0x7f0a001f;
        public static final int pause=0x7f0a000a;
        public static final int recordHint=0x7f0a000f;
        public static final int recordImg=0x7f0a0010;
        public static final int recordTime=0x7f0a0011;
        public static final int settings=0x7f0a000e;
        public static final int snapshot=0x7f0a000b;
        public static final int surfaceFrame=0x7f0a0005;
        public static final int textContent=0x7f0a0001;
        public static final int textTitle=0x7f0a0000;
        public static final int titleText=0x7f0a0007;
        public static final int topBanner=0x7f0a0002;
        public static final int update=0x7f0a002b;
        public static final int url=0x7f0a0016;
        public static final int videoView=0x7f0a0006;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_player=0x7f030002;
        public static final int dialog=0x7f030003;
        public static final int file_create=0x7f030004;
        public static final int file_info=0x7f030005;
        public static final int file_item=0x7f030006;
        public static final int file_paste=0x7f030007;
        public static final int file_rename=0x7f030008;
        public static final int main=0x7f030009;
        public static final int main_list_item=0x7f03000a;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
        public static final int main_menu=0x7f090001;
        public static final int menu_list=0x7f090002;
    }
    public static final class raw {
        public static final int camera=0x7f040000;
        public static final int record=0x7f040001;
        public static final int record_end=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int camera_name=0x7f070003;
        public static final int cancel=0x7f070016;
        public static final int cd_bottom_action_bar_album_art=0x7f07000c;
        public static final int cd_favorite=0x7f070009;
        public static final int cd_next=0x7f070010;
        public static final int cd_overflow=0x7f07000b;
        public static final int cd_play=0x7f07000f;
        public static final int cd_previous=0x7f07000e;
        public static final int cd_repeat=0x7f07000d;
        public static final int cd_search=0x7f07000a;
        public static final int cd_shuffle=0x7f070011;
        public static final int confirm_exit=0x7f070017;
        public static final int file_cannotopen=0x7f07001f;
        public static final int file_contents=0x7f070026;
        public static final int file_copy=0x7f070029;
        public static final int file_copy_fail=0x7f07002c;
        public static final int file_create=0x7f07002b;
        public static final int file_create_fail=0x7f070022;
        public static final int file_delete=0x7f07001d;
        public static final int file_exists=0x7f070020;
        public static final int file_info=0x7f07001e;
        public static final int file_lastmodified=0x7f070027;
        public static final int file_move=0x7f07002a;
        public static final int file_move_fail=0x7f07002d;
        public static final int file_name=0x7f070024;
        public static final int file_namecannotempty=0x7f070021;
        public static final int file_notexists=0x7f07002e;
        public static final int file_paste=0x7f070028;
        public static final int file_rename=0x7f07001c;
        public static final int file_rename_fail=0x7f070023;
        public static final int file_size=0x7f070025;
        public static final int hello_world=0x7f070001;
        public static final int mainmenu_createdir=0x7f07001a;
        public static final int mainmenu_exit=0x7f07001b;
        public static final int mainmenu_home=0x7f070018;
        public static final int mainmenu_refresh=0x7f070019;
        public static final int menu_copy=0x7f070006;
        public static final int menu_delete=0x7f070007;
        public static final int menu_settings=0x7f070002;
        public static final int menu_update=0x7f070005;
        public static final int ok=0x7f070015;
        public static final int rtsp_url=0x7f070004;
        public static final int title=0x7f070008;
        public static final int unknown_album=0x7f070013;
        public static final int unknown_artist=0x7f070012;
        public static final int unknown_genre=0x7f070014;
        public static final int versionContent=0x7f070030;
        public static final int versionTitle=0x7f07002f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int AudioPlayerButton=0x7f080002;
    }
}
