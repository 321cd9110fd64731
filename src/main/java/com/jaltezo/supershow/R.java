package com.jaltezo.supershow;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int bg_image1=0x7f020000;
        public static final int bg_image_800_480=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int logo=0x7f020003;
        public static final int off_button=0x7f020004;
        public static final int on_button=0x7f020005;
    }
    public static final class id {
        public static final int NotificationCheckBox=0x7f080003;
        public static final int SuspendCheckBox=0x7f080001;
        public static final int action_settings=0x7f080006;
        public static final int buton=0x7f080004;
        public static final int linearLayout1=0x7f080000;
        public static final int linearLayout2=0x7f080002;
        public static final int textView1=0x7f080005;
    }
    public static final class layout {
        public static final int activity_config_main=0x7f030000;
        public static final int activity_swithc_main=0x7f030001;
        public static final int float_window=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int fn1=0x7f050005;
        public static final int fn2=0x7f050006;
        public static final int logoString1=0x7f050003;
        public static final int logoString2=0x7f050004;
        public static final int off_buton=0x7f050008;
        public static final int on_buton=0x7f050007;
        public static final int testString=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
