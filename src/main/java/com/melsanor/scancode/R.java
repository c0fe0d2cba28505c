package com.melsanor.scancode;

public final class R {
    public static final class anim {
        /**  Animation exit
         */
        public static final int popupwin_nearperson_exit = 0x7f05000d;
        /**  Animation show
         */
        public static final int popupwin_nearperson_show = 0x7f05000e;
        /**  Dialog animated display
         */
        public static final int shouquan_dialog_enter = 0x7f050011;
        /**  Dialog animated exit
         */
        public static final int shouquan_dialog_exit = 0x7f050012;
    }

    public static final class color {
        public static final int line_color = 0x7f0e003f;
        public static final int edittext_line_color = 0x7f0e0031;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090010;
        public static final int activity_vertical_margin = 0x7f090041;
    }

    public static final class drawable {
        public static final int base_bgpic = 0x7f02003c;
        public static final int rescan_shape_button = 0x7f02019f;
    }

    public static final class id {

        public static final int action_settings = 0x7f0f0481;
        public static final int quit = 0x7f0f000d;
        public static final int decode = 0x7f0f0004;
        public static final int restart_preview = 0x7f0f0045;
        public static final int decode_succeeded = 0x7f0f0007;
        public static final int decode_failed = 0x7f0f0006;
        public static final int decode_error = 0x7f0f0005;
        public static final int return_scan_result = 0x7f0f0046;
    }

    public static final class menu {
        public static final int menu_jump_to = 0x7f100010;
        public static final int menu_sao_mao = 0x7f100013;
    }

    public static final class mipmap {
        public static final int scan2code_icon_light_nor = 0x7f030082;
        public static final int arrow = 0x7f030006;
        public static final int ic_seller_seeps = 0x7f03004c;
        public static final int kai = 0x7f03005b;
        public static final int flashlight = 0x7f030043;
        public static final int ic_orderform_arrow_fanhui = 0x7f03004b;
        public static final int scan2code_icon_back_sel = 0x7f030081;
        public static final int scan2code_icon_light_sel = 0x7f030083;
        public static final int ic_launcher = 0x7f03004a;
        public static final int scan2code_icon_back_nor = 0x7f030080;
    }

    public static final class raw {
        public static final int beep = 0x7f070000;
    }

    public static final class string {
        /** App Name
         */
        public static final int app_name = 0x7f080176;
        public static final int action_settings = 0x7f080128;
        public static final int hello_world = 0x7f080209;
        /**
         * Scanning QR code label
         */
        public static final int scan_qrcode_title = 0x7f0802c9;

        /**
         *
         * Scanning QR code tips
         */
        public static final int scan_qrcode_hint = 0x7f0802c8;

        /**
         *
         * Scanning barcode label
         */
        public static final int scan_barcode_title = 0x7f0802c7;

        /**
         *
         * Scanning barcode tips
         */
        public static final int scan_barcode_hint = 0x7f0802c6;

        /**
         *
         * Scanning label
         */
        public static final int scan_allcode_title = 0x7f0802c5;

        /**
         *
         * Scanning tips
         */
        public static final int scan_allcode_hint = 0x7f0802c4;

        public static final int title_activity_jump_to = 0x7f080317;

        public static final int title_activity_sao_mao = 0x7f08031a;

    }

    public static final class style {
        public static final int dialog_show_style = 0x7f0a013d;

        public static final int AppTheme = 0x7f0a0077;

        public static final int lineStyle = 0x7f0a013f;

        public static final int my_style = 0x7f0a0140;

        public static final int popwin_nearpenson_anim_style = 0x7f0a0141;

    }
}
