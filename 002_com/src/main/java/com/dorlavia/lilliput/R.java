package com.dorlavia.lilliput;

public final class R {
    public R() {
    }

    public static final class attr {
        public attr() {
        }

        public static final int metaButtonBarStyle = 2130771968;
        public static final int metaButtonBarButtonStyle = 2130771969;
    }

    public static final class array {
        public array() {
        }

        public static final int str_alsn_type = 2131361792;
        public static final int str_cabin_nuber_digits = 2131361793;
    }

    public static final class color {
        public color() {
        }

        public static final int app_border = 2131427329;
        public static final int app_back = 2131427328;
        public static final int back1 = 2131427330;
        public static final int black_overlay = 2131427332;
        public static final int msg_box_color1 = 2131427335;
        public static final int back_red = 2131427331;
        public static final int msg_blue_text = 2131427334;
        public static final int msg_yellow_text = 2131427340;
        public static final int msg_box_color2 = 2131427336;
        public static final int msg_red_back = 2131427337;
        public static final int msg_blue_back = 2131427333;
        public static final int msg_yellow_back = 2131427339;
        public static final int msg_red_text = 2131427338;
    }

    public static final class dimen {
        public dimen() {
        }

        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int train_params_vertical_margin = 2131296265;
        public static final int train_params_horizontal_margin = 2131296264;
        public static final int archive_horizontal_margin_portrait = 2131296259;
        public static final int set_wheels_horizontal_margin = 2131296262;
        public static final int set_wheels_vertical_margin = 2131296263;
        public static final int archive_vertical_margin_portrait = 2131296261;
        public static final int archive_horizontal_margin = 2131296258;
        public static final int archive_vertical_margin = 2131296260;
    }

    public static final class drawable {
        public drawable() {
        }

        public static final int btup = 2130837511;
        public static final int icon = 2130837513;
        public static final int color_cursor = 2130837512;
        public static final int sym_keyboard_done = 2130837519;
        public static final int wifi_on = 2130837524;
        public static final int adapteron = 2130837504;
        public static final int sym_keyboard_delete = 2130837518;
        public static final int sym_keyboard_allright = 2130837517;
        public static final int adapterred = 2130837505;
        public static final int btdechex = 2130837507;
        public static final int sym_keyboard_return = 2130837521;
        public static final int wifi_off = 2130837523;
        public static final int sym_keyboard_left = 2130837520;
        public static final int prof_unit2 = 2130837515;
        public static final int prof_unit1 = 2130837514;
        public static final int adapteryel = 2130837506;
        public static final int btpgup = 2130837510;
        public static final int btpgdown = 2130837509;
        public static final int sym_keyboard_right = 2130837522;
        public static final int btdown = 2130837508;
        public static final int sym_keyboard_allleft = 2130837516;
    }

    public static final class mipmap {
        public mipmap() {
        }

        public static final int ic_launcher = 2130903040;
    }

    public static final class layout {
        public layout() {
        }

        public static final int activity_mode_selection = 2130968580;
        public static final int activity_main = 2130968579;
        public static final int activity_set_wheels = 2130968581;
        public static final int setbrightness_layout = 2130968595;
        public static final int setediteddat_layout = 2130968596;
        public static final int archive_date_child_item = 2130968584;
        public static final int fragment_data = 2130968587;
        public static final int sysinfo_item = 2130968597;
        public static final int fragment_test = 2130968591;
        public static final int set_wheels_item = 2130968594;
        public static final int fragment_standard = 2130968589;
        public static final int activity_input_train_params = 2130968578;
        public static final int fragment_history = 2130968588;
        public static final int activity_input_technologic_params = 2130968577;
        public static final int set_param_spinner_item = 2130968593;
        public static final int fragment_sysinfo = 2130968590;
        public static final int archive_date_parent_item = 2130968585;
        public static final int history_item = 2130968592;
        public static final int activity_trip_close = 2130968582;
        public static final int fragment_archive = 2130968586;
        public static final int activity_archive_export = 2130968576;
        public static final int activity_usbcontrol_technologic_params = 2130968583;
    }

    public static final class id {
        public id() {
        }

        public static final int tvCurrentValue = 2131558521;
        public static final int tvState = 2131558416;
        public static final int textView12 = 2131558443;
        public static final int textView5 = 2131558429;
        public static final int btWrite = 2131558487;
        public static final int vItemRoot = 2131558506;
        public static final int tvNewValue = 2131558522;
        public static final int frame_container = 2131558466;
        public static final int spALSNType = 2131558436;
        public static final int data_view = 2131558504;
        public static final int swArchiveWriting = 2131558519;
        public static final int edTrainWight = 2131558456;
        public static final int rbBluetooth = 2131558410;
        public static final int btExit = 2131558401;
        public static final int gbServiceButtons = 2131558477;
        public static final int tvUsbDisk = 2131558419;
        public static final int kadrHeader = 2131558458;
        public static final int textView4 = 2131558427;
        public static final int textView8 = 2131558435;
        public static final int tvMessage = 2131558509;
        public static final int btnRuh = 2131558476;
        public static final int edRouteNumber = 2131558454;
        public static final int tvSetWheelsHeader = 2131558481;
        public static final int listView = 2131558497;
        public static final int textView13 = 2131558445;
        public static final int bt_kadr0 = 2131558468;
        public static final int tvStatus = 2131558417;
        public static final int llKeybox = 2131558498;
        public static final int ivUsbDisk = 2131558420;
        public static final int edAxleNumber = 2131558457;
        public static final int tvExportMethod = 2131558406;
        public static final int sbValue = 2131558520;
        public static final int textView7 = 2131558433;
        public static final int edCoefDatSpeedDDS = 2131558442;
        public static final int tvAvMessage = 2131558463;
        public static final int tvBrightness = 2131558514;
        public static final int tvHeader = 2131558425;
        public static final int tvAvMesCountYellow = 2131558461;
        public static final int btSkip = 2131558488;
        public static final int rlAvMesBox = 2131558459;
        public static final int btArchiveAll = 2131558403;
        public static final int scrollView = 2131558426;
        public static final int keyboardview = 2131558424;
        public static final int linearLayout = 2131558474;
        public static final int action_settings = 2131558523;
        public static final int edTrainNumber = 2131558455;
        public static final int rgMethod = 2131558408;
        public static final int edConfig = 2131558446;
        public static final int tvBrightnessIndicator = 2131558517;
        public static final int bt_kadr3 = 2131558471;
        public static final int tvStatusString = 2131558465;
        public static final int tvProcessHeader = 2131558413;
        public static final int bt_kadr5 = 2131558473;
        public static final int tvAvMesCountRed = 2131558462;
        public static final int edCoefDatSpeedDPS = 2131558444;
        public static final int keyboardPanel = 2131558423;
        public static final int rbWiFi = 2131558411;
        public static final int gbBrightnessIndicator = 2131558516;
        public static final int lvDate = 2131558496;
        public static final int gbBrightnessDisplay = 2131558513;
        public static final int usbControlTPstate = 2131558491;
        public static final int tvArchExportHeader = 2131558400;
        public static final int gbExportMethod = 2131558405;
        public static final int edLokoType = 2131558434;
        public static final int gbKeybox = 2131558402;
        public static final int tvArchiveSize = 2131558418;
        public static final int tvValue = 2131558512;
        public static final int btnPerepus = 2131558478;
        public static final int gbStage = 2131558412;
        public static final int linearLayout2 = 2131558489;
        public static final int textView3 = 2131558451;
        public static final int bt_kadr1 = 2131558469;
        public static final int gbButtons = 2131558475;
        public static final int edMaxSpeed = 2131558448;
        public static final int keyBox = 2131558467;
        public static final int bt_kadr2 = 2131558470;
        public static final int tvArchDateDate = 2131558493;
        public static final int btnVvedenyaTP = 2131558479;
        public static final int tvArchDate = 2131558495;
        public static final int usbControlTPHeader = 2131558490;
        public static final int ivMP = 2131558485;
        public static final int textView9 = 2131558437;
        public static final int btTPBack = 2131558492;
        public static final int btnControlRele = 2131558480;
        public static final int edNewValue = 2131558511;
        public static final int edLokoNumber = 2131558430;
        public static final int btArchiveSecleted = 2131558404;
        public static final int pbGeneral = 2131558414;
        public static final int textView = 2131558407;
        public static final int edSpeedLimitVcg = 2131558440;
        public static final int sbBrightness = 2131558515;
        public static final int bt_kadr4 = 2131558472;
        public static final int tvMPInfo = 2131558486;
        public static final int btPgUp = 2131558500;
        public static final int btProgram = 2131558482;
        public static final int tvTime = 2131558508;
        public static final int edSkorostemerNumber = 2131558428;
        public static final int btReset = 2131558483;
        public static final int tvAvMesCountBlue = 2131558460;
        public static final int edSpeedLimitVg = 2131558438;
        public static final int tvNumber = 2131558507;
        public static final int buttonPanel = 2131558421;
        public static final int rbUsb = 2131558409;
        public static final int spCabinNumber = 2131558432;
        public static final int btDecHex = 2131558499;
        public static final int tvArchMonth = 2131558494;
        public static final int textView2 = 2131558449;
        public static final int textView10 = 2131558439;
        public static final int btSave = 2131558422;
        public static final int tvCaption = 2131558510;
        public static final int tvLog = 2131558484;
        public static final int btUp = 2131558501;
        public static final int btDn = 2131558502;
        public static final int standard_view = 2131558505;
        public static final int sbBrightnessIndicator = 2131558518;
        public static final int btPgDn = 2131558503;
        public static final int textView6 = 2131558431;
        public static final int rlStatusBox = 2131558464;
        public static final int edDriverNumber = 2131558453;
        public static final int textView14 = 2131558447;
        public static final int btTime = 2131558452;
        public static final int btDate = 2131558450;
        public static final int textView11 = 2131558441;
        public static final int pbStage = 2131558415;
    }

    public static final class string {
        public string() {
        }

        public static final int str_caption_selcet_unit = 2131165247;
        public static final int cap_bt_skip = 2131165188;
        public static final int str_error_incorrect_pwd = 2131165254;
        public static final int str_cap_speed_limit_vg = 2131165239;
        public static final int str_archive_export_process = 2131165199;
        public static final int str_day = 2131165249;
        public static final int str_header_cap_sys_info = 2131165259;
        public static final int str_no = 2131165270;
        public static final int str_date = 2131165248;
        public static final int action_settings = 2131165187;
        public static final int str_cap_change = 2131165217;
        public static final int str_cap_current_value = 2131165221;
        public static final int str_select_wifi = 2131165276;
        public static final int str_cap_train_number = 2131165241;
        public static final int str_cap_config = 2131165220;
        public static final int str_mode_bt_ruh = 2131165267;
        public static final int str_cap_exit = 2131165223;
        public static final int str_cap_coef_dat_speed_dds = 2131165218;
        public static final int str_usbcontroltp_header = 2131165289;
        public static final int cap_memory_module = 2131165190;
        public static final int str_section_B = 2131165273;
        public static final int str_cap_input_train_params = 2131165225;
        public static final int str_err_mp_not_found = 2131165250;
        public static final int str_err_mt_insert = 2131165252;
        public static final int str_cap_skorostemer_number = 2131165237;
        public static final int title_activity_set_wheels = 2131165296;
        public static final int str_err_isd_fail = 2131165185;
        public static final int str_section_A = 2131165272;
        public static final int str_sysname_buranM = 2131165279;
        public static final int str_cap_route_number = 2131165229;
        public static final int str_cap_new_value = 2131165227;
        public static final int str_mode_bt_vvedenyatp = 2131165268;
        public static final int str_cap_archive_stat = 2131165209;
        public static final int str_header_cap_mes_history = 2131165258;
        public static final int str_cap_archive_writing = 2131165211;
        public static final int str_archive_writing = 2131165200;
        public static final int str_header_cap_archive = 2131165256;
        public static final int str_cap_status = 2131165240;
        public static final int str_unit_number_pattern = 2131165287;
        public static final int str_cap_cancel = 2131165215;
        public static final int title_activity_trip_close = 2131165297;
        public static final int str_cap_archive_export = 2131165206;
        public static final int str_cap_max_speed = 2131165226;
        public static final int str_cap_trip_finish = 2131165245;
        public static final int str_sysname_nitka = 2131165280;
        public static final int str_time = 2131165283;
        public static final int title_activity_input_technologic_params = 2131165293;
        public static final int str_caption_password_dlg = 2131165246;
        public static final int str_statusbar_pattern_buran = 2131165277;
        public static final int str_cap_input_tech_params = 2131165224;
        public static final int str_cap_cabin_number = 2131165214;
        public static final int str_usbcontroltp_bt_cansel = 2131165288;
        public static final int title_activity_input_train_params = 2131165294;
        public static final int str_mode_bt_controlrele = 2131165265;
        public static final int cap_bt_write = 2131165189;
        public static final int str_yes = 2131165291;
        public static final int str_kontr_pos_1 = 2131165263;
        public static final int str_cap_archive_selected = 2131165208;
        public static final int str_cap_axle_number = 2131165213;
        public static final int str_trip_write_question = 2131165284;
        public static final int str_question_finish_trip = 2131165271;
        public static final int str_cap_set_wheels = 2131165235;
        public static final int str_error_trip_change = 2131165255;
        public static final int str_select_bluetooth = 2131165274;
        public static final int cap_trip_is_finish = 2131165191;
        public static final int str_wheels_pattern = 2131165290;
        public static final int str_cap_program = 2131165228;
        public static final int str_cap_train_weight = 2131165244;
        public static final int str_cap_settings = 2131165236;
        public static final int str_cap_set = 2131165231;
        public static final int str_mode_bt_perepus = 2131165266;
        public static final int str_input_loko_number = 2131165261;
        public static final int str_cap_save = 2131165230;
        public static final int str_input_device_number = 2131165260;
        public static final int app_name = 2131165184;
        public static final int str_cap_cancel_short = 2131165216;
        public static final int str_msgbox_err_title = 2131165186;
        public static final int str_sysname_unknown = 2131165281;
        public static final int str_cap_speed_limit_vcg = 2131165238;
        public static final int msg_export_via_bluetooth_not_turn_on = 2131165196;
        public static final int title_activity_archive_export = 2131165292;
        public static final int str_sysname_vectorA = 2131165282;
        public static final int str_turn_off = 2131165285;
        public static final int str_input_number = 2131165262;
        public static final int str_cap_archive_export_method = 2131165207;
        public static final int str_kontr_pos_2 = 2131165264;
        public static final int str_cap_driver_number = 2131165222;
        public static final int msg_export_via_bluetooth_only_single_day = 2131165197;
        public static final int str_cap_set_brightness_indicator = 2131165234;
        public static final int str_month = 2131165269;
        public static final int str_cap_train_number2 = 2131165242;
        public static final int str_err_mp_unknown = 2131165251;
        public static final int msg_export_via_bluetooth_not_supported = 2131165195;
        public static final int title_activity_mode_selection = 2131165295;
        public static final int str_cap_auto_fan = 2131165212;
        public static final int str_cap_archive_date = 2131165205;
        public static final int title_activity_usbcontrol_technologic_params = 2131165298;
        public static final int str_cap_archive_time = 2131165210;
        public static final int str_cap_train_type = 2131165243;
        public static final int str_block_off = 2131165201;
        public static final int str_statusbar_pattern_nitka17 = 2131165278;
        public static final int str_cap_set_brightness_display = 2131165233;
        public static final int str_header_cap_gen = 2131165257;
        public static final int str_block_on = 2131165202;
        public static final int str_cap_alsn_type = 2131165203;
        public static final int str_turn_on = 2131165286;
        public static final int hello_blank_fragment = 2131165193;
        public static final int str_cap_coef_dat_speed_dps = 2131165219;
        public static final int str_err_usb_create_dir_failed = 2131165253;
        public static final int hello_world = 2131165194;
        public static final int str_cap_archive_all = 2131165204;
        public static final int str_cap_set_brightness = 2131165232;
        public static final int msg_export_via_wifi_not_supported = 2131165198;
        public static final int str_select_usb = 2131165275;
        public static final int cap_usb_disk = 2131165192;
    }

    public static final class raw {
        public raw() {
        }

        public static final int buranm_android = 2131099648;
        public static final int nitka8_17_a = 2131099649;
        public static final int vector = 2131099650;
    }

    public static final class xml {
        public xml() {
        }

        public static final int hexkbd = 2131034112;
        public static final int hexkbddec = 2131034113;
    }

    public static final class styleable {
        public styleable() {
        }

        public static final int[] ButtonBarContainerTheme = {2130771968, 2130771969};
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
    }

    public static final class menu {
        public menu() {
        }

        public static final int menu_archive_export = 2131492864;
        public static final int menu_input_train_params = 2131492865;
        public static final int menu_trip_close = 2131492867;
        public static final int menu_set_wheels = 2131492866;
    }

    public static final class style {
        public style() {
        }

        public static final int TripClose = 2131230756;
        public static final int HistoryList = 2131230728;
        public static final int TrainParamsButton = 2131230754;
        public static final int ParamsHeader = 2131230730;
        public static final int TrainParams = 2131230749;
        public static final int TechnologicParamsButton = 2131230746;
        public static final int FullscreenActionBarStyle = 2131230720;
        public static final int ArchiveList = 2131230724;
        public static final int Theme_Transparent = 2131230748;
        public static final int TrainParams_Col2_EditInt = 2131230753;
        public static final int TrainParamsRow = 2131230755;
        public static final int TechnologicParamsRow = 2131230747;
        public static final int SetWheelsList_Edit = 2131230737;
        public static final int SelectMode_ButtonMain = 2131230735;
        public static final int TripClose_ButtonInBottom = 2131230758;
        public static final int TechnologicParams = 2131230740;
        public static final int TripClose_Button = 2131230757;
        public static final int TechnologicParams_Col2_Button = 2131230743;
        public static final int AppTheme_Transparent = 2131230723;
        public static final int TrainParams_Col2 = 2131230751;
        public static final int SelectMode_ButtonBox = 2131230733;
        public static final int Keyboard = 2131230729;
        public static final int TechnologicParams_Col1 = 2131230741;
        public static final int SelectMode = 2131230731;
        public static final int SelectMode_ButtonBoxMain = 2131230734;
        public static final int ButtonBarButton = 2131230727;
        public static final int StatusBar = 2131230738;
        public static final int TrainParams_Col1 = 2131230750;
        public static final int TechnologicParams_Col2_EditInt = 2131230744;
        public static final int AppTheme = 2131230722;
        public static final int SetWheelsList = 2131230736;
        public static final int FullscreenTheme = 2131230721;
        public static final int TrainParams_Col2_Button = 2131230752;
        public static final int SelectMode_Button = 2131230732;
        public static final int TechnologicParams_Col2 = 2131230742;
        public static final int ButtonBar = 2131230726;
        public static final int AvMsgBox = 2131230725;
        public static final int TechnologicParams_Col2_Spinner = 2131230745;
        public static final int SysinfoList = 2131230739;
    }
}
