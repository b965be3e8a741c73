package com.seltarix.myCoop;

public final class R {
    public static final class array {
        public static final int camera_switch_visibility_entries=0x7f060003;
        public static final int camera_switch_visibility_entry_values=0x7f060002;
        public static final int msi_plessey_checksum_entries=0x7f060001;
        public static final int msi_plessey_checksum_entry_values=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_next_item=0x7f020000;
        public static final int ic_action_previous_item=0x7f020001;
        public static final int ic_action_remove=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int push=0x7f020004;
        public static final int settings=0x7f020005;
        public static final int splash=0x7f020006;
    }
    public static final class id {
        public static final int progressBar1=0x7f090001;
        public static final int splashLayout=0x7f090000;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
        public static final int splash=0x7f030000;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int camera_swap_icon=0x7f050001;
        public static final int camera_swap_icon_pressed=0x7f050002;
        public static final int flashlight_turn_off_icon=0x7f050003;
        public static final int flashlight_turn_off_icon_pressed=0x7f050004;
        public static final int flashlight_turn_on_icon=0x7f050005;
        public static final int flashlight_turn_on_icon_pressed=0x7f050006;
        public static final int ic_btn_search=0x7f050007;
        public static final int poweredby2x=0x7f050008;
    }
    public static final class string {
        public static final int OKTitleWLServerUrl=0x7f070013;
        public static final int app_name=0x7f070009;
        public static final int cancel=0x7f07000e;
        public static final int changeServerAddress=0x7f070017;
        public static final int close=0x7f07000d;
        public static final int directUpdateDownloadingMessage=0x7f07001c;
        public static final int downloadingWebResourcesMessage=0x7f07001b;
        public static final int error=0x7f07000c;
        public static final int errorInvalidWLServerUrl=0x7f070015;
        public static final int kb=0x7f07001d;
        public static final int networkSettingsTitleWLServerUrl=0x7f070012;
        public static final int push_notification_title=0x7f07000a;
        public static final int scanditsdk_barcode_decoding_in_progress=0x7f070002;
        public static final int scanditsdk_barcode_presence_detected=0x7f070001;
        public static final int scanditsdk_initial_scan_screen_state=0x7f070000;
        public static final int scanditsdk_left_button_caption=0x7f070005;
        public static final int scanditsdk_left_button_caption_when_keypad_visible=0x7f070006;
        public static final int scanditsdk_right_button_caption=0x7f070007;
        public static final int scanditsdk_right_button_caption_when_keypad_visible=0x7f070008;
        public static final int scanditsdk_searchbar_placeholder=0x7f070003;
        public static final int scanditsdk_title_message=0x7f070004;
        public static final int serverAddress=0x7f070016;
        public static final int splashDescription=0x7f07000b;
        public static final int summaryWLServerUrl=0x7f070010;
        public static final int titleInvalidWLServerUrl=0x7f070014;
        public static final int titleWLServerUrl=0x7f070011;
        public static final int wlAppIdTitle=0x7f070019;
        public static final int wlAppVersionTitle=0x7f07001a;
        public static final int wlWebResourcesCategory=0x7f070018;
        public static final int worklightInitInternalError=0x7f07001e;
        public static final int worklightInitNotEnoughSpace=0x7f07001f;
        public static final int worklightSettingsTitle=0x7f07000f;
    }
    public static final class xml {
        public static final int config=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}
