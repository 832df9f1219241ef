package com.dorlavia.lilliput;

public final class R {
    public static final class array {
        public static final int str_alsn_type = 0x7f090000;
        public static final int str_cabin_nuber_digits = 0x7f090001;
    }
    public static final class attr {
        /** The style resource for the button bar buttons.
<p>May be a reference to another resource, in the form
     "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
     attribute in the form
     "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
*/
        public static final int metaButtonBarButtonStyle = 0x7f010001;
        /** The style resource for the button bar container.
<p>May be a reference to another resource, in the form
     "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
     attribute in the form
     "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
*/
        public static final int metaButtonBarStyle = 0x7f010000;
    }
    public static final class color {
        public static final int app_back = 0x7f0a0000;
        public static final int app_border = 0x7f0a0001;
        public static final int back1 = 0x7f0a0002;
        public static final int back_red = 0x7f0a0003;
        public static final int black_overlay = 0x7f0a0004;
        public static final int msg_blue_back = 0x7f0a0005;
        public static final int msg_blue_text = 0x7f0a0006;
        public static final int msg_box_color1 = 0x7f0a0007;
        public static final int msg_box_color2 = 0x7f0a0008;
        public static final int msg_red_back = 0x7f0a0009;
        public static final int msg_red_text = 0x7f0a000a;
        public static final int msg_yellow_back = 0x7f0a000b;
        public static final int msg_yellow_text = 0x7f0a000c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
        public static final int archive_horizontal_margin = 0x7f080002;
        public static final int archive_horizontal_margin_portrait = 0x7f080003;
        public static final int archive_vertical_margin = 0x7f080004;
        public static final int archive_vertical_margin_portrait = 0x7f080005;
        public static final int bottom_menu_font_size = 0x7f080006;
        public static final int set_wheels_horizontal_margin = 0x7f080007;
        public static final int set_wheels_vertical_margin = 0x7f080008;
        public static final int train_params_horizontal_margin = 0x7f080009;
        public static final int train_params_vertical_margin = 0x7f08000a;
    }
    public static final class drawable {
        public static final int adapteron = 0x7f020000;
        public static final int adapterred = 0x7f020001;
        public static final int adapteryel = 0x7f020002;
        public static final int btdechex = 0x7f020003;
        public static final int btdown = 0x7f020004;
        public static final int btpgdown = 0x7f020005;
        public static final int btpgup = 0x7f020006;
        public static final int btup = 0x7f020007;
        public static final int color_cursor = 0x7f020008;
        public static final int icon = 0x7f020009;
        public static final int prof_unit1 = 0x7f02000a;
        public static final int prof_unit2 = 0x7f02000b;
        public static final int sym_keyboard_allleft = 0x7f02000c;
        public static final int sym_keyboard_allright = 0x7f02000d;
        public static final int sym_keyboard_delete = 0x7f02000e;
        public static final int sym_keyboard_done = 0x7f02000f;
        public static final int sym_keyboard_left = 0x7f020010;
        public static final int sym_keyboard_return = 0x7f020011;
        public static final int sym_keyboard_right = 0x7f020012;
        public static final int wifi_off = 0x7f020013;
        public static final int wifi_on = 0x7f020014;
    }
    public static final class id {
        public static final int action_settings = 0x7f0d007b;
        public static final int btArchiveAll = 0x7f0d0003;
        public static final int btArchiveSecleted = 0x7f0d0004;
        public static final int btDate = 0x7f0d0036;
        public static final int btDecHex = 0x7f0d0063;
        public static final int btDn = 0x7f0d0066;
        public static final int btExit = 0x7f0d0001;
        public static final int btPgDn = 0x7f0d0067;
        public static final int btPgUp = 0x7f0d0064;
        public static final int btProgram = 0x7f0d0056;
        public static final int btReset = 0x7f0d0057;
        public static final int btSave = 0x7f0d001b;
        public static final int btSkip = 0x7f0d005c;
        public static final int btTPBack = 0x7f0d0019;
        public static final int btTime = 0x7f0d0038;
        public static final int btUp = 0x7f0d0065;
        public static final int btWrite = 0x7f0d005b;
        public static final int bt_kadr0 = 0x7f0d0048;
        public static final int bt_kadr1 = 0x7f0d0049;
        public static final int bt_kadr2 = 0x7f0d004a;
        public static final int bt_kadr3 = 0x7f0d004b;
        public static final int bt_kadr4 = 0x7f0d004c;
        public static final int bt_kadr5 = 0x7f0d004d;
        public static final int btnControlRele = 0x7f0d0054;
        public static final int btnPerepus = 0x7f0d0052;
        public static final int btnRuh = 0x7f0d0050;
        public static final int btnVvedenyaTP = 0x7f0d0053;
        public static final int buttonPanel = 0x7f0d001a;
        public static final int data_view = 0x7f0d0068;
        public static final int edAxleNumber = 0x7f0d003d;
        public static final int edCoefDatSpeedDDS = 0x7f0d002e;
        public static final int edCoefDatSpeedDPS = 0x7f0d0030;
        public static final int edDriverNumber = 0x7f0d0039;
        public static final int edLokoNumber = 0x7f0d0022;
        public static final int edLokoType = 0x7f0d0026;
        public static final int edMaxSpeed = 0x7f0d0034;
        public static final int edNewValue = 0x7f0d006f;
        public static final int edRouteNumber = 0x7f0d003a;
        public static final int edSkorostemerNumber = 0x7f0d0020;
        public static final int edSpeedLimitVcg = 0x7f0d002c;
        public static final int edSpeedLimitVg = 0x7f0d002a;
        public static final int edTrainNumber = 0x7f0d003b;
        public static final int edTrainWight = 0x7f0d003c;
        public static final int frame_container = 0x7f0d0046;
        public static final int gbBrightnessDisplay = 0x7f0d0071;
        public static final int gbBrightnessIndicator = 0x7f0d0074;
        public static final int gbButtons = 0x7f0d004f;
        public static final int gbExportMethod = 0x7f0d0005;
        public static final int gbKeybox = 0x7f0d0002;
        public static final int gbServiceButtons = 0x7f0d0051;
        public static final int gbStage = 0x7f0d000c;
        public static final int ivMP = 0x7f0d0059;
        public static final int ivUsbDisk = 0x7f0d0014;
        public static final int kadrHeader = 0x7f0d003e;
        public static final int keyBox = 0x7f0d0047;
        public static final int keyboardPanel = 0x7f0d001c;
        public static final int keyboardview = 0x7f0d001d;
        public static final int linearLayout = 0x7f0d004e;
        public static final int linearLayout2 = 0x7f0d0015;
        public static final int listView = 0x7f0d0061;
        public static final int llKeybox = 0x7f0d0062;
        public static final int lvDate = 0x7f0d0060;
        public static final int pbGeneral = 0x7f0d000e;
        public static final int pbStage = 0x7f0d000f;
        public static final int rbBluetooth = 0x7f0d000a;
        public static final int rbUsb = 0x7f0d0009;
        public static final int rbWiFi = 0x7f0d000b;
        public static final int rgMethod = 0x7f0d0008;
        public static final int rlAvMesBox = 0x7f0d003f;
        public static final int rlStatusBox = 0x7f0d0044;
        public static final int sbBrightness = 0x7f0d0073;
        public static final int sbBrightnessIndicator = 0x7f0d0076;
        public static final int sbValue = 0x7f0d0078;
        public static final int scrollView = 0x7f0d001e;
        public static final int spALSNType = 0x7f0d0028;
        public static final int spCabinNumber = 0x7f0d0024;
        public static final int spConfig = 0x7f0d0032;
        public static final int standard_view = 0x7f0d0069;
        public static final int swArchiveWriting = 0x7f0d0077;
        public static final int textView = 0x7f0d0007;
        public static final int textView10 = 0x7f0d002b;
        public static final int textView11 = 0x7f0d002d;
        public static final int textView12 = 0x7f0d002f;
        public static final int textView13 = 0x7f0d0031;
        public static final int textView14 = 0x7f0d0033;
        public static final int textView2 = 0x7f0d0035;
        public static final int textView3 = 0x7f0d0037;
        public static final int textView4 = 0x7f0d001f;
        public static final int textView5 = 0x7f0d0021;
        public static final int textView6 = 0x7f0d0023;
        public static final int textView7 = 0x7f0d0025;
        public static final int textView8 = 0x7f0d0027;
        public static final int textView9 = 0x7f0d0029;
        public static final int tvArchDate = 0x7f0d005f;
        public static final int tvArchDateDate = 0x7f0d005d;
        public static final int tvArchExportHeader = 0x7f0d0000;
        public static final int tvArchMonth = 0x7f0d005e;
        public static final int tvArchiveSize = 0x7f0d0012;
        public static final int tvAvMesCountBlue = 0x7f0d0040;
        public static final int tvAvMesCountRed = 0x7f0d0042;
        public static final int tvAvMesCountYellow = 0x7f0d0041;
        public static final int tvAvMessage = 0x7f0d0043;
        public static final int tvBrightness = 0x7f0d0072;
        public static final int tvBrightnessIndicator = 0x7f0d0075;
        public static final int tvCaption = 0x7f0d006e;
        public static final int tvCurrentValue = 0x7f0d0079;
        public static final int tvExportMethod = 0x7f0d0006;
        public static final int tvHeader = 0x7f0d0016;
        public static final int tvLog = 0x7f0d0058;
        public static final int tvMPInfo = 0x7f0d005a;
        public static final int tvMessage = 0x7f0d006d;
        public static final int tvNewValue = 0x7f0d007a;
        public static final int tvNumber = 0x7f0d006b;
        public static final int tvProcessHeader = 0x7f0d000d;
        public static final int tvSetWheelsHeader = 0x7f0d0055;
        public static final int tvState = 0x7f0d0010;
        public static final int tvStatus = 0x7f0d0011;
        public static final int tvStatusString = 0x7f0d0045;
        public static final int tvSubHeader = 0x7f0d0017;
        public static final int tvTime = 0x7f0d006c;
        public static final int tvUsbDisk = 0x7f0d0013;
        public static final int tvValue = 0x7f0d0070;
        public static final int usbControlTPstate = 0x7f0d0018;
        public static final int vItemRoot = 0x7f0d006a;
    }
    public static final class layout {
        public static final int activity_archive_export = 0x7f040000;
        public static final int activity_check_usb = 0x7f040001;
        public static final int activity_input_technologic_params = 0x7f040002;
        public static final int activity_input_train_params = 0x7f040003;
        public static final int activity_main = 0x7f040004;
        public static final int activity_mode_selection = 0x7f040005;
        public static final int activity_set_wheels = 0x7f040006;
        public static final int activity_trip_close = 0x7f040007;
        public static final int archive_date_child_item = 0x7f040008;
        public static final int archive_date_parent_item = 0x7f040009;
        public static final int fragment_archive = 0x7f04000a;
        public static final int fragment_data = 0x7f04000b;
        public static final int fragment_history = 0x7f04000c;
        public static final int fragment_standard = 0x7f04000d;
        public static final int fragment_sysinfo = 0x7f04000e;
        public static final int fragment_test = 0x7f04000f;
        public static final int history_item = 0x7f040010;
        public static final int set_param_spinner_item = 0x7f040011;
        public static final int set_wheels_item = 0x7f040012;
        public static final int setbrightness_layout = 0x7f040013;
        public static final int setediteddat_layout = 0x7f040014;
        public static final int sysinfo_item = 0x7f040015;
    }
    public static final class menu {
        public static final int menu_archive_export = 0x7f0c0000;
        public static final int menu_input_train_params = 0x7f0c0001;
        public static final int menu_set_wheels = 0x7f0c0002;
        public static final int menu_trip_close = 0x7f0c0003;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class raw {
        public static final int buranm_android = 0x7f060000;
        public static final int vector = 0x7f060001;
    }
    public static final class string {
        public static final int action_settings = 0x7f070003;
        public static final int app_name = 0x7f070000;
        public static final int cap_bt_skip = 0x7f070004;
        public static final int cap_bt_write = 0x7f070005;
        public static final int cap_memory_module = 0x7f070006;
        public static final int cap_trip_is_finish = 0x7f070007;
        public static final int cap_usb_check_mp = 0x7f070008;
        public static final int cap_usb_check_mp_sub = 0x7f070009;
        public static final int cap_usb_check_mt = 0x7f07000a;
        public static final int cap_usb_check_mt_sub = 0x7f07000b;
        public static final int cap_usb_disk = 0x7f07000c;
        public static final int hello_blank_fragment = 0x7f07000d;
        public static final int hello_world = 0x7f07000e;
        public static final int msg_export_via_bluetooth_not_supported = 0x7f07000f;
        public static final int msg_export_via_bluetooth_not_turn_on = 0x7f070010;
        public static final int msg_export_via_bluetooth_only_single_day = 0x7f070011;
        public static final int msg_export_via_wifi_not_supported = 0x7f070012;
        public static final int str_archive_export_process = 0x7f070013;
        public static final int str_archive_writing = 0x7f070014;
        public static final int str_block_off = 0x7f070015;
        public static final int str_block_on = 0x7f070016;
        public static final int str_cap_alsn_type = 0x7f070017;
        public static final int str_cap_archive_all = 0x7f070018;
        public static final int str_cap_archive_date = 0x7f070019;
        public static final int str_cap_archive_export = 0x7f07001a;
        public static final int str_cap_archive_export_method = 0x7f07001b;
        public static final int str_cap_archive_selected = 0x7f07001c;
        public static final int str_cap_archive_stat = 0x7f07001d;
        public static final int str_cap_archive_time = 0x7f07001e;
        public static final int str_cap_archive_writing = 0x7f07001f;
        public static final int str_cap_auto_fan = 0x7f070020;
        public static final int str_cap_axle_number = 0x7f070021;
        public static final int str_cap_cabin_number = 0x7f070022;
        public static final int str_cap_cancel = 0x7f070023;
        public static final int str_cap_cancel_short = 0x7f070024;
        public static final int str_cap_change = 0x7f070025;
        public static final int str_cap_coef_dat_speed_dds = 0x7f070026;
        public static final int str_cap_coef_dat_speed_dps = 0x7f070027;
        public static final int str_cap_config = 0x7f070028;
        public static final int str_cap_current_value = 0x7f070029;
        public static final int str_cap_driver_number = 0x7f07002a;
        public static final int str_cap_exit = 0x7f07002b;
        public static final int str_cap_input_tech_params = 0x7f07002c;
        public static final int str_cap_input_train_params = 0x7f07002d;
        public static final int str_cap_max_speed = 0x7f07002e;
        public static final int str_cap_new_value = 0x7f07002f;
        public static final int str_cap_program = 0x7f070030;
        public static final int str_cap_route_number = 0x7f070031;
        public static final int str_cap_save = 0x7f070032;
        public static final int str_cap_set = 0x7f070033;
        public static final int str_cap_set_brightness = 0x7f070034;
        public static final int str_cap_set_brightness_display = 0x7f070035;
        public static final int str_cap_set_brightness_indicator = 0x7f070036;
        public static final int str_cap_set_wheels = 0x7f070037;
        public static final int str_cap_settings = 0x7f070038;
        public static final int str_cap_skorostemer_number = 0x7f070039;
        public static final int str_cap_speed_limit_vcg = 0x7f07003a;
        public static final int str_cap_speed_limit_vg = 0x7f07003b;
        public static final int str_cap_status = 0x7f07003c;
        public static final int str_cap_train_number = 0x7f07003d;
        public static final int str_cap_train_number2 = 0x7f07003e;
        public static final int str_cap_train_type = 0x7f07003f;
        public static final int str_cap_train_weight = 0x7f070040;
        public static final int str_cap_trip_finish = 0x7f070041;
        public static final int str_caption_password_dlg = 0x7f070042;
        public static final int str_caption_selcet_unit = 0x7f070043;
        public static final int str_date = 0x7f070044;
        public static final int str_day = 0x7f070045;
        public static final int str_err_isd_fail = 0x7f070001;
        public static final int str_err_mp_not_found = 0x7f070046;
        public static final int str_err_mp_unknown = 0x7f070047;
        public static final int str_err_mt_insert = 0x7f070048;
        public static final int str_err_usb_create_dir_failed = 0x7f070049;
        public static final int str_error_incorrect_pwd = 0x7f07004a;
        public static final int str_error_trip_change = 0x7f07004b;
        public static final int str_header_cap_archive = 0x7f07004c;
        public static final int str_header_cap_gen = 0x7f07004d;
        public static final int str_header_cap_mes_history = 0x7f07004e;
        public static final int str_header_cap_sys_info = 0x7f07004f;
        public static final int str_input_device_number = 0x7f070050;
        public static final int str_input_loko_number = 0x7f070051;
        public static final int str_input_number = 0x7f070052;
        public static final int str_kontr_pos_1 = 0x7f070053;
        public static final int str_kontr_pos_2 = 0x7f070054;
        public static final int str_mode_bt_controlrele = 0x7f070055;
        public static final int str_mode_bt_perepus = 0x7f070056;
        public static final int str_mode_bt_ruh = 0x7f070057;
        public static final int str_mode_bt_vvedenyatp = 0x7f070058;
        public static final int str_month = 0x7f070059;
        public static final int str_msgbox_err_title = 0x7f070002;
        public static final int str_no = 0x7f07005a;
        public static final int str_question_finish_trip = 0x7f07005b;
        public static final int str_section_A = 0x7f07005c;
        public static final int str_section_B = 0x7f07005d;
        public static final int str_select_bluetooth = 0x7f07005e;
        public static final int str_select_usb = 0x7f07005f;
        public static final int str_select_wifi = 0x7f070060;
        public static final int str_statusbar_pattern_buran = 0x7f070061;
        public static final int str_statusbar_pattern_nitka17 = 0x7f070062;
        public static final int str_sysname_buranM = 0x7f070063;
        public static final int str_sysname_nitka = 0x7f070064;
        public static final int str_sysname_unknown = 0x7f070065;
        public static final int str_sysname_vectorA = 0x7f070066;
        public static final int str_time = 0x7f070067;
        public static final int str_trip_write_question = 0x7f070068;
        public static final int str_turn_off = 0x7f070069;
        public static final int str_turn_on = 0x7f07006a;
        public static final int str_unit_number_pattern = 0x7f07006b;
        public static final int str_usbcontroltp_bt_cansel = 0x7f07006c;
        public static final int str_usbcontroltp_header = 0x7f07006d;
        public static final int str_wheels_pattern = 0x7f07006e;
        public static final int str_yes = 0x7f07006f;
        public static final int title_activity_archive_export = 0x7f070070;
        public static final int title_activity_input_technologic_params = 0x7f070071;
        public static final int title_activity_input_train_params = 0x7f070072;
        public static final int title_activity_mode_selection = 0x7f070073;
        public static final int title_activity_set_wheels = 0x7f070074;
        public static final int title_activity_trip_close = 0x7f070075;
        public static final int title_activity_usbcontrol_technologic_params = 0x7f070076;
    }
    public static final class style {
        /** Base application theme
         */
        public static final int AppTheme = 0x7f0b0000;
        public static final int AppTheme_Transparent = 0x7f0b0001;
        public static final int ArchiveList = 0x7f0b0002;
        public static final int AvMsgBox = 0x7f0b0003;
        public static final int BottomMenuButton = 0x7f0b0004;
        public static final int FullscreenActionBarStyle = 0x7f0b0005;
        public static final int FullscreenTheme = 0x7f0b0006;
        public static final int HistoryList = 0x7f0b0007;
        public static final int Keyboard = 0x7f0b0008;
        public static final int ParamsHeader = 0x7f0b0009;
        public static final int SelectMode = 0x7f0b000a;
        public static final int SelectMode_Button = 0x7f0b000b;
        public static final int SelectMode_ButtonBox = 0x7f0b000c;
        public static final int SelectMode_ButtonBoxMain = 0x7f0b000d;
        public static final int SelectMode_ButtonMain = 0x7f0b000e;
        /** Set wheels styles
         */
        public static final int SetWheelsList = 0x7f0b000f;
        public static final int SetWheelsList_Edit = 0x7f0b0010;
        public static final int StatusBar = 0x7f0b0011;
        public static final int SysinfoList = 0x7f0b0012;
        public static final int TechnologicParams = 0x7f0b0013;
        public static final int TechnologicParamsButton = 0x7f0b0019;
        public static final int TechnologicParamsRow = 0x7f0b001a;
        public static final int TechnologicParams_Col1 = 0x7f0b0014;
        public static final int TechnologicParams_Col2 = 0x7f0b0015;
        public static final int TechnologicParams_Col2_Button = 0x7f0b0016;
        public static final int TechnologicParams_Col2_EditInt = 0x7f0b0017;
        public static final int TechnologicParams_Col2_Spinner = 0x7f0b0018;
        public static final int Theme_Transparent = 0x7f0b001b;
        public static final int TrainParams = 0x7f0b001c;
        public static final int TrainParamsButton = 0x7f0b0021;
        public static final int TrainParamsRow = 0x7f0b0022;
        public static final int TrainParams_Col1 = 0x7f0b001d;
        public static final int TrainParams_Col2 = 0x7f0b001e;
        public static final int TrainParams_Col2_Button = 0x7f0b001f;
        public static final int TrainParams_Col2_EditInt = 0x7f0b0020;
        /** Activity Trip Close styles
         */
        public static final int TripClose = 0x7f0b0023;
        public static final int TripClose_Button = 0x7f0b0024;
        public static final int TripClose_ButtonInBottom = 0x7f0b0025;
    }
    public static final class styleable {
        /**
           Attributes that can be used with a ButtonBarContainerTheme.
           <p>Includes the following attributes:</p>
           <table border="2" width="85%" align="center" cellpadding="5">
               <colgroup align="left" />
               <colgroup align="left" />
               <tr><th>Attribute</th><th>Description</th></tr>
               <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarButtonStyle com.dorlavia.lilliput:metaButtonBarButtonStyle}</code></td><td>
 The style resource for the button bar buttons.</td></tr>
               <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarStyle com.dorlavia.lilliput:metaButtonBarStyle}</code></td><td>
 The style resource for the button bar container.</td></tr>
           </table>
           @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
           @see #ButtonBarContainerTheme_metaButtonBarStyle
         */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
<p>May be a reference to another resource, in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 @attr name com.dorlavia.lilliput:metaButtonBarButtonStyle
         */
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        /**
<p>May be a reference to another resource, in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 @attr name com.dorlavia.lilliput:metaButtonBarStyle
         */
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    };
    public static final class xml {
        public static final int hexkbd = 0x7f050000;
        public static final int hexkbddec = 0x7f050001;
    }
}
