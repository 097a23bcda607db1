package com.example.cuaqeaopus;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f08000f;
        public static final int activity_vertical_margin = 0x7f080010;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200a8;
    }
    public static final class id {
        public static final int action_settings = 0x7f050148;
        public static final int button_bajar_pitch = 0x7f050082;
        public static final int button_grabar = 0x7f050079;
        public static final int button_play = 0x7f05007e;
        public static final int button_stop_playing = 0x7f050080;
        public static final int button_stop_recording = 0x7f05007f;
        public static final int button_subir_pitch = 0x7f05007c;
        public static final int textView1 = 0x7f05007b;
        public static final int textView2 = 0x7f05007d;
        public static final int tv_estado = 0x7f05007a;
        public static final int tv_value_pitch = 0x7f050081;
    }
    public static final class layout {
        public static final int activity_main = 0x7f03001f;
    }
    public static final class menu {
        public static final int main = 0x7f0c000c;
    }
    public static final class string {
        public static final int action_settings = 0x7f0a000e;
        public static final int app_name = 0x7f0a000d;
        public static final int error_micro = 0x7f0a0015;
        public static final int estado = 0x7f0a0014;
        public static final int grabando = 0x7f0a0013;
        public static final int grabar = 0x7f0a000f;
        public static final int mas = 0x7f0a0017;
        public static final int menos = 0x7f0a0018;
        public static final int parado = 0x7f0a0012;
        public static final int parar = 0x7f0a0010;
        public static final int pitch = 0x7f0a0016;
        public static final int play = 0x7f0a0011;
        public static final int stop_playing = 0x7f0a0019;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0059;
        public static final int AppTheme = 0x7f0b005a;
    }
}
