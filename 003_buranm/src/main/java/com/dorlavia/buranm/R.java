package com.dorlavia.buranm;

public final class R {
    public static final class attr {
        /**  Custom button bar button style. 
         <p>May be a reference to another
           resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme
           attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name com.dorlavia.buranm:metaButtonBarButtonStyle
        */
        public static final int metaButtonBarButtonStyle=0x7f010001;
        /**  Custom button bar style. 
         <p>May be a reference to another
           resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme
           attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name com.dorlavia.buranm:metaButtonBarStyle
        */
        public static final int metaButtonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int app_back=0x7f090000;
        public static final int app_border=0x7f090001;
        public static final int back1=0x7f090002;
        public static final int back_red=0x7f090003;
        public static final int black_overlay=0x7f090004;
        public static final int msg_blue_back=0x7f090005;
        public static final int msg_blue_text=0x7f090006;
        public static final int msg_box_color1=0x7f090007;
        public static final int msg_box_color2=0x7f090008;
        public static final int msg_red_back=0x7f090009;
        public static final int msg_red_text=0x7f09000a;
        public static final int msg_yellow_back=0x7f09000b;
        public static final int msg_yellow_text=0x7f09000c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int archive_horizontal_margin=0x7f080002;
        public static final int archive_vertical_margin=0x7f080003;
        public static final int set_wheels_horizontal_margin=0x7f080004;
        public static final int set_wheels_vertical_margin=0x7f080005;
        public static final int train_params_horizontal_margin=0x7f080006;
        public static final int train_params_vertical_margin=0x7f080007;
    }
    public static final class drawable {
        public static final int btdechex=0x7f020000;
        public static final int btdown=0x7f020001;
        public static final int btpgdown=0x7f020002;
        public static final int btpgup=0x7f020003;
        public static final int btup=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int prof_unit1=0x7f020006;
        public static final int prof_unit2=0x7f020007;
        public static final int wifi_off=0x7f020008;
        public static final int wifi_on=0x7f020009;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0055;
        public static final int btArchiveAll=0x7f0b0003;
        public static final int btArchiveSecleted=0x7f0b0004;
        public static final int btDate=0x7f0b0016;
        public static final int btDecHex=0x7f0b0040;
        public static final int btDn=0x7f0b0043;
        public static final int btExit=0x7f0b0001;
        public static final int btPgDn=0x7f0b0044;
        public static final int btPgUp=0x7f0b0041;
        public static final int btProgram=0x7f0b0037;
        public static final int btReset=0x7f0b0038;
        public static final int btSave=0x7f0b0024;
        public static final int btTime=0x7f0b0018;
        public static final int btUp=0x7f0b0042;
        public static final int bt_kadr0=0x7f0b002f;
        public static final int bt_kadr1=0x7f0b0030;
        public static final int bt_kadr2=0x7f0b0031;
        public static final int bt_kadr3=0x7f0b0032;
        public static final int bt_kadr4=0x7f0b0033;
        public static final int bt_kadr5=0x7f0b0034;
        public static final int buttonPanel=0x7f0b0023;
        public static final int data_view=0x7f0b0045;
        public static final int edAxleNumber=0x7f0b0022;
        public static final int edDriverNumber=0x7f0b001a;
        public static final int edNewValue=0x7f0b004c;
        public static final int edRouteNumber=0x7f0b001c;
        public static final int edTrainNumber=0x7f0b001e;
        public static final int edTrainWight=0x7f0b0020;
        public static final int frame_container=0x7f0b002d;
        public static final int gbButtons=0x7f0b0036;
        public static final int gbExportMethod=0x7f0b0005;
        public static final int gbKeybox=0x7f0b0002;
        public static final int gbStage=0x7f0b000c;
        public static final int ivUsbDisk=0x7f0b0014;
        public static final int kadrHeader=0x7f0b0025;
        public static final int keyBox=0x7f0b002e;
        public static final int listView=0x7f0b003e;
        public static final int llKeybox=0x7f0b003f;
        public static final int lvDate=0x7f0b003d;
        public static final int pbGeneral=0x7f0b000e;
        public static final int pbStage=0x7f0b000f;
        public static final int rbBluetooth=0x7f0b000a;
        public static final int rbUsb=0x7f0b0009;
        public static final int rbWiFi=0x7f0b000b;
        public static final int rgMethod=0x7f0b0008;
        public static final int rlAvMesBox=0x7f0b0026;
        public static final int rlStatusBox=0x7f0b002b;
        public static final int sbBrightness=0x7f0b004f;
        public static final int sbValue=0x7f0b0052;
        public static final int standard_view=0x7f0b0046;
        public static final int swArchiveWriting=0x7f0b0051;
        public static final int swAutoFan=0x7f0b0050;
        public static final int textView=0x7f0b0007;
        public static final int textView2=0x7f0b0015;
        public static final int textView3=0x7f0b0017;
        public static final int textView4=0x7f0b0019;
        public static final int textView5=0x7f0b001b;
        public static final int textView6=0x7f0b001d;
        public static final int textView7=0x7f0b001f;
        public static final int textView8=0x7f0b0021;
        public static final int tvArchDate=0x7f0b003c;
        public static final int tvArchDateDate=0x7f0b003a;
        public static final int tvArchExportHeader=0x7f0b0000;
        public static final int tvArchMonth=0x7f0b003b;
        public static final int tvArchiveSize=0x7f0b0012;
        public static final int tvAvMesCountBlue=0x7f0b0027;
        public static final int tvAvMesCountRed=0x7f0b0029;
        public static final int tvAvMesCountYellow=0x7f0b0028;
        public static final int tvAvMessage=0x7f0b002a;
        public static final int tvBrightness=0x7f0b004e;
        public static final int tvCaption=0x7f0b004b;
        public static final int tvCurrentValue=0x7f0b0053;
        public static final int tvExportMethod=0x7f0b0006;
        public static final int tvLog=0x7f0b0039;
        public static final int tvMessage=0x7f0b004a;
        public static final int tvNewValue=0x7f0b0054;
        public static final int tvNumber=0x7f0b0048;
        public static final int tvProcessHeader=0x7f0b000d;
        public static final int tvSetWheelsHeader=0x7f0b0035;
        public static final int tvState=0x7f0b0010;
        public static final int tvStatus=0x7f0b0011;
        public static final int tvStatusString=0x7f0b002c;
        public static final int tvTime=0x7f0b0049;
        public static final int tvUsbDisk=0x7f0b0013;
        public static final int tvValue=0x7f0b004d;
        public static final int vItemRoot=0x7f0b0047;
    }
    public static final class layout {
        public static final int activity_archive_export=0x7f040000;
        public static final int activity_input_train_params=0x7f040001;
        public static final int activity_main=0x7f040002;
        public static final int activity_set_wheels=0x7f040003;
        public static final int archive_date_child_item=0x7f040004;
        public static final int archive_date_parent_item=0x7f040005;
        public static final int fragment_archive=0x7f040006;
        public static final int fragment_data=0x7f040007;
        public static final int fragment_history=0x7f040008;
        public static final int fragment_standard=0x7f040009;
        public static final int fragment_sysinfo=0x7f04000a;
        public static final int fragment_test=0x7f04000b;
        public static final int history_item=0x7f04000c;
        public static final int set_wheels_item=0x7f04000d;
        public static final int setbrightness_layout=0x7f04000e;
        public static final int setediteddat_layout=0x7f04000f;
        public static final int sysinfo_item=0x7f040010;
    }
    public static final class menu {
        public static final int menu_archive_export=0x7f0a0000;
        public static final int menu_input_train_params=0x7f0a0001;
        public static final int menu_set_wheels=0x7f0a0002;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class raw {
        public static final int buranm_android=0x7f050000;
        public static final int vector=0x7f050001;
    }
    public static final class string {
        public static final int action_settings=0x7f060003;
        public static final int app_name=0x7f060000;
        /**  Error messages 
         */
        public static final int str_err_isd_fail=0x7f060001;
        public static final int cap_usb_disk=0x7f060004;
        public static final int hello_blank_fragment=0x7f060005;
        public static final int hello_world=0x7f060006;
        public static final int msg_export_via_bluetooth_not_supported=0x7f060007;
        public static final int msg_export_via_bluetooth_not_turn_on=0x7f060008;
        public static final int msg_export_via_bluetooth_only_single_day=0x7f060009;
        public static final int msg_export_via_wifi_not_supported=0x7f06000a;
        public static final int str_archive_export_process=0x7f06000b;
        public static final int str_archive_writing=0x7f06000c;
        public static final int str_block_off=0x7f06000d;
        public static final int str_block_on=0x7f06000e;
        public static final int str_cap_archive_all=0x7f06000f;
        public static final int str_cap_archive_date=0x7f060010;
        public static final int str_cap_archive_export=0x7f060011;
        public static final int str_cap_archive_export_method=0x7f060012;
        public static final int str_cap_archive_selected=0x7f060013;
        public static final int str_cap_archive_stat=0x7f060014;
        public static final int str_cap_archive_time=0x7f060015;
        public static final int str_cap_archive_writing=0x7f060016;
        public static final int str_cap_auto_fan=0x7f060017;
        public static final int str_cap_axle_number=0x7f060018;
        public static final int str_cap_cancel=0x7f060019;
        public static final int str_cap_current_value=0x7f06001a;
        public static final int str_cap_driver_number=0x7f06001b;
        public static final int str_cap_exit=0x7f06001c;
        public static final int str_cap_input_train_params=0x7f06001d;
        public static final int str_cap_new_value=0x7f06001e;
        public static final int str_cap_program=0x7f06001f;
        public static final int str_cap_route_number=0x7f060020;
        public static final int str_cap_save=0x7f060021;
        public static final int str_cap_set_brightness=0x7f060022;
        public static final int str_cap_set_wheels=0x7f060023;
        public static final int str_cap_settings=0x7f060024;
        public static final int str_cap_status=0x7f060025;
        public static final int str_cap_train_number=0x7f060026;
        public static final int str_cap_train_weight=0x7f060027;
        public static final int str_caption_password_dlg=0x7f060028;
        public static final int str_caption_selcet_unit=0x7f060029;
        public static final int str_caption_wheel_password_dlg=0x7f06002a;
        public static final int str_date=0x7f06002b;
        public static final int str_day=0x7f06002c;
        public static final int str_error_incorrect_pwd=0x7f06002d;
        public static final int str_header_cap_archive=0x7f06002e;
        public static final int str_header_cap_gen=0x7f06002f;
        public static final int str_header_cap_mes_history=0x7f060030;
        public static final int str_header_cap_sys_info=0x7f060031;
        public static final int str_input_device_number=0x7f060032;
        public static final int str_input_loko_number=0x7f060033;
        public static final int str_input_number=0x7f060034;
        public static final int str_kontr_pos_1=0x7f060035;
        public static final int str_kontr_pos_2=0x7f060036;
        public static final int str_month=0x7f060037;
        public static final int str_msgbox_err_title=0x7f060002;
        public static final int str_no=0x7f060038;
        public static final int str_section_A=0x7f060039;
        public static final int str_section_B=0x7f06003a;
        public static final int str_select_bluetooth=0x7f06003b;
        public static final int str_select_usb=0x7f06003c;
        public static final int str_select_wifi=0x7f06003d;
        public static final int str_statusbar_pattern_buran=0x7f06003e;
        public static final int str_sysname_buranM=0x7f06003f;
        public static final int str_sysname_unknown=0x7f060040;
        public static final int str_time=0x7f060041;
        public static final int str_turn_off=0x7f060042;
        public static final int str_turn_on=0x7f060043;
        public static final int str_unit_number_pattern=0x7f060044;
        public static final int str_wheels_pattern=0x7f060045;
        public static final int str_yes=0x7f060046;
        public static final int title_activity_archive_export=0x7f060047;
        public static final int title_activity_input_train_params=0x7f060048;
        public static final int title_activity_set_wheels=0x7f060049;
    }
    public static final class style {
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f070002;
        public static final int ArchiveList=0x7f070003;
        public static final int AvMsgBox=0x7f070004;
        public static final int ButtonBar=0x7f070005;
        public static final int ButtonBarButton=0x7f070006;
        public static final int FullscreenActionBarStyle=0x7f070000;
        public static final int FullscreenTheme=0x7f070001;
        /**  List styles 
         */
        public static final int HistoryList=0x7f070007;
        public static final int SetWheelsList=0x7f070008;
        public static final int SetWheelsList_Edit=0x7f070009;
        /**  Status bar attributes 
         */
        public static final int StatusBar=0x7f07000a;
        /**  Sysinfo list style 
         */
        public static final int SysinfoList=0x7f07000b;
        /**  Transparent theme 
         */
        public static final int Theme_Transparent=0x7f07000c;
        /**  Train parameter styles 
         */
        public static final int TrainParams=0x7f07000d;
        public static final int TrainParams_Col1=0x7f07000e;
        public static final int TrainParams_Col2=0x7f07000f;
        public static final int TrainParams_Col2_Button=0x7f070010;
        public static final int TrainParams_Col2_Edit=0x7f070011;
        public static final int TrainParamsButton=0x7f070012;
        public static final int TrainParamsRow=0x7f070013;
    }
    public static final class styleable {
        /**  Attributes for a ViewGroup used as a button bar. 
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarButtonStyle com.dorlavia.buranm:metaButtonBarButtonStyle}</code></td><td> Custom button bar button style. </td></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarStyle com.dorlavia.buranm:metaButtonBarStyle}</code></td><td> Custom button bar style. </td></tr>
           </table>
           @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
           @see #ButtonBarContainerTheme_metaButtonBarStyle
         */
        public static final int[] ButtonBarContainerTheme={
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.dorlavia.buranm.R.attr#metaButtonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.

          <p>May be a reference to another
           resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme
           attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name com.dorlavia.buranm:metaButtonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
        /**
          <p>This symbol is the offset where the {@link com.dorlavia.buranm.R.attr#metaButtonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.

          <p>May be a reference to another
           resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme
           attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name com.dorlavia.buranm:metaButtonBarStyle
        */
        public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
    };
}
