package com.landeza.hexkeyboardlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int sym_keyboard_allleft=0x7f02000c;
        public static final int sym_keyboard_allright=0x7f02000d;
        public static final int sym_keyboard_delete=0x7f02000e;
        public static final int sym_keyboard_done=0x7f02000f;
        public static final int sym_keyboard_left=0x7f020010;
        public static final int sym_keyboard_return=0x7f020011;
        public static final int sym_keyboard_right=0x7f020012;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int Keyboard=0x7f0b0008;
    }
    public static final class xml {
        public static final int hexkbd=0x7f040000;
        public static final int hexkbddec=0x7f040001;
    }
}
