package com.lorvevik.lecture.resources;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int launch_bg = 0x7f040035;
        private color() {}
    }

    public static final class drawable {
        public static final int launch_screen = 0x7f060053;
        public static final int login_demo_auth_bg = 0x7f060054;
        public static final int login_demo_auth_bg_cus_g = 0x7f060055;
        public static final int login_demo_auth_bt = 0x7f060056;
        public static final int login_demo_auth_bt_cus_a = 0x7f060057;
        public static final int login_demo_auth_bt_cus_b = 0x7f060058;
        public static final int login_demo_auth_bt_cus_c = 0x7f060059;
        public static final int login_demo_auth_bt_cus_e = 0x7f06005a;
        public static final int login_demo_auth_bt_cus_g = 0x7f06005b;
        public static final int login_demo_auth_loginbt_cus_g = 0x7f06005c;
        public static final int login_demo_auth_no_bg = 0x7f06005d;
        public static final int login_demo_btn_normal = 0x7f06005e;
        public static final int login_demo_btn_press = 0x7f06005f;
        public static final int login_demo_check_cus = 0x7f060060;
        public static final int login_demo_debug_bg = 0x7f060061;
        public static final int login_demo_dialog_bg = 0x7f060062;
        public static final int login_demo_dialog_bg_one = 0x7f060063;
        public static final int login_demo_dialog_tv = 0x7f060064;
        public static final int login_demo_landscape_bg = 0x7f060065;
        public static final int login_demo_line_bg = 0x7f060066;
        public static final int login_demo_loading = 0x7f060067;
        public static final int login_demo_loading_anim = 0x7f060068;
        public static final int login_demo_loading_bg = 0x7f060069;
        public static final int login_demo_network_btn_bg = 0x7f06006a;
        public static final int login_demo_num_bg = 0x7f06006b;
        public static final int login_demo_other_login_bg = 0x7f06006c;
        public static final int login_demo_phone = 0x7f06006d;
        public static final int login_demo_qq = 0x7f06006e;
        public static final int login_demo_return_bg = 0x7f06006f;
        public static final int login_demo_return_left_bg = 0x7f060070;
        public static final int login_demo_return_left_black_bg = 0x7f060071;
        public static final int login_demo_time_bg = 0x7f060072;
        public static final int login_demo_uncheck_cus = 0x7f060073;
        public static final int login_demo_weibo = 0x7f060074;
        public static final int login_demo_weixin = 0x7f060075;
        public static final int login_demo_weixin_white = 0x7f060076;
        private drawable() {}
    }

    public static final class mipmap {
        public static final int bg = 0x7f0a0002;
        public static final int common_correct = 0x7f0a0003;
        public static final int login_demo_boult = 0x7f0a0004;
        public static final int login_demo_debug_top_bg = 0x7f0a0005;
        public static final int login_demo_home_bg = 0x7f0a0006;
        public static final int login_demo_icon = 0x7f0a0007;
        public static final int login_demo_init = 0x7f0a0008;
        public static final int login_demo_login = 0x7f0a0009;
        public static final int login_demo_login_fail = 0x7f0a000a;
        public static final int login_demo_phone = 0x7f0a000b;
        public static final int login_demo_preinit = 0x7f0a000c;
        public static final int login_demo_result_introduce = 0x7f0a000d;
        public static final int login_demo_result_refresh = 0x7f0a000e;
        public static final int login_demo_result_sucess = 0x7f0a000f;
        public static final int login_demo_sdk_loading = 0x7f0a0010;
        public static final int login_demo_sysdk_loading = 0x7f0a0011;
        public static final int login_dialog_title_left = 0x7f0a0012;
        public static final int login_dialog_title_right = 0x7f0a0013;
        public static final int login_dmeo_home_scence = 0x7f0a0014;
        public static final int login_home_bottm_bg = 0x7f0a0015;
        private mipmap() {}
    }

    public static final class style {
        public static final int AppTheme_Launcher = 0x7f0d0006;
        private style() {}
    }

    public static final class xml {
        public static final int apk_paths = 0x7f0f0000;
        public static final int network_security_config = 0x7f0f0001;
        private xml() {}
    }
}
