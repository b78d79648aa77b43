package com.example.myapplication;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 0x7F010000;
        public static int qk_game_load01 = 0x7F010001;
        public static int qk_game_load02 = 0x7F010002;
        public static int qk_game_load03 = 0x7F010003;
        public static int qk_game_load04 = 0x7F010004;
        public static int qk_game_load05 = 0x7F010005;
        public static int qk_game_load06 = 0x7F010006;
        public static int qk_game_load07 = 0x7F010007;
        public static int qk_game_load08 = 0x7F010008;
        public static int qk_game_loadbg = 0x7F010009;
        public static int qk_game_loading = 0x7F01000A;
        public static int splash_img_0 = 0x7F01000B;

        private drawable() {}
    }

    public static final class id {
        public static int btn_exit = 0x7F020000;
        public static int btn_login = 0x7F020001;
        public static int btn_logout = 0x7F020002;
        public static int btn_payForYou = 0x7F020003;
        public static int btn_pay_1fen = 0x7F020004;
        public static int btn_pay_1yuan = 0x7F020005;
        public static int btn_uprole = 0x7F020006;
        public static int enterGoodsId = 0x7F020007;
        public static int qk_img_loading = 0x7F020008;
        public static int tv_userInfo = 0x7F020009;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7F030000;
        public static int qk_game_view_loading = 0x7F030001;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7F040002;

        private string() {}
    }

    public static final class style {
        public static int qk_game_style_loading = 0x7F050000;

        private style() {}
    }
}
