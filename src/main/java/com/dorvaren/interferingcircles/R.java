package com.dorvaren.interferingcircles;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int color_themes=0x7f070006;
        public static final int detail=0x7f070009;
        public static final int detail_values=0x7f07000a;
        public static final int frameLimitNames=0x7f070004;
        public static final int frameLimits=0x7f070005;
        public static final int radius=0x7f070002;
        public static final int radius_values=0x7f070003;
        public static final int speed=0x7f070000;
        public static final int speed_values=0x7f070001;
        public static final int width=0x7f070007;
        public static final int width_values=0x7f070008;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int error_message=0x7f050001;
        public static final int screen_background=0x7f050000;
    }
    public static final class drawable {
        public static final int brinstar_icon=0x7f020000;
        public static final int burger_icon=0x7f020001;
        public static final int circles_icon=0x7f020002;
        public static final int flame_icon=0x7f020003;
        public static final int gate_icon=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int soda_icon=0x7f020007;
        public static final int suds_icon=0x7f020008;
        public static final int thumb=0x7f020009;
        public static final int tip_jar_icon=0x7f02000a;
        public static final int twilight_icon=0x7f02000b;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f080001;
        public static final int LinearLayout02=0x7f08000a;
        public static final int billing_supported=0x7f08000f;
        public static final int colorCode=0x7f080005;
        public static final int colorCodeRGB=0x7f080004;
        public static final int colorHSV=0x7f080007;
        public static final int colorRGB=0x7f080006;
        public static final int colorView=0x7f080009;
        public static final int colorYUV=0x7f080008;
        public static final int help=0x7f08000c;
        public static final int item_name=0x7f08000d;
        public static final int item_quantity=0x7f08000e;
        public static final int log=0x7f080014;
        public static final int message=0x7f080000;
        public static final int nColor=0x7f080003;
        public static final int owned_item_heading=0x7f080012;
        public static final int owned_items=0x7f080013;
        public static final int pColor=0x7f080002;
        public static final int prefcolorlayout=0x7f080017;
        public static final int screen_main=0x7f080015;
        public static final int screen_wait=0x7f080016;
        public static final int tip_list=0x7f080011;
        public static final int tipbutton=0x7f08000b;
        public static final int title=0x7f080010;
    }
    public static final class layout {
        public static final int app_grid_item=0x7f030000;
        public static final int billing_not_supported=0x7f030001;
        public static final int colorpickerlayout=0x7f030002;
        public static final int donate=0x7f030003;
        public static final int donate_dialog=0x7f030004;
        public static final int edit_payload=0x7f030005;
        public static final int item_row=0x7f030006;
        public static final int launcher=0x7f030007;
        public static final int launcher_old=0x7f030008;
        public static final int main=0x7f030009;
        public static final int prefcolorview=0x7f03000a;
        public static final int purchased_row=0x7f03000b;
        public static final int row=0x7f03000c;
    }
    public static final class string {
        public static final int about=0x7f060006;
        public static final int android_test_canceled=0x7f060022;
        public static final int android_test_item_unavailable=0x7f060024;
        public static final int android_test_purchased=0x7f060023;
        public static final int android_test_refunded=0x7f060025;
        public static final int app_name=0x7f060001;
        public static final int appreciated=0x7f06001b;
        public static final int author=0x7f060036;
        public static final int billing_not_supported_message=0x7f06000f;
        public static final int billing_not_supported_title=0x7f06000e;
        public static final int buy=0x7f060015;
        public static final int cannot_connect_message=0x7f060011;
        public static final int cannot_connect_title=0x7f060010;
        public static final int category_behavior=0x7f060038;
        public static final int category_custom_colors=0x7f060037;
        public static final int category_performance=0x7f06003b;
        public static final int choose=0x7f06001f;
        public static final int circular_movement=0x7f06003e;
        public static final int circular_movement_summary=0x7f06003f;
        public static final int confirm_accept=0x7f060031;
        public static final int confirm_beer=0x7f06002f;
        public static final int confirm_cancel=0x7f060032;
        public static final int confirm_hamburger=0x7f060030;
        public static final int confirm_none=0x7f06002d;
        public static final int confirm_soda=0x7f06002e;
        public static final int dark_mode=0x7f060040;
        public static final int dark_mode_summary=0x7f060041;
        public static final int desc=0x7f060035;
        public static final int donate=0x7f06000b;
        public static final int donate_button=0x7f060005;
        public static final int edit_payload=0x7f060017;
        public static final int edit_payload_accept=0x7f060019;
        public static final int edit_payload_clear=0x7f06001a;
        public static final int edit_payload_title=0x7f060018;
        public static final int hello=0x7f060034;
        public static final int help=0x7f060021;
        public static final int help_heading=0x7f06001c;
        public static final int help_url=0x7f060014;
        public static final int learn_more=0x7f060013;
        public static final int name=0x7f060002;
        public static final int no_owned_item_heading=0x7f06001e;
        public static final int other_apps=0x7f060007;
        public static final int override_colors=0x7f060039;
        public static final int override_colors_summary=0x7f06003a;
        public static final int owned_item_heading=0x7f06001d;
        public static final int package_name=0x7f060000;
        public static final int preferences_label=0x7f06000a;
        public static final int recent_transactions=0x7f060020;
        public static final int restoring_transactions=0x7f060012;
        public static final int select_item=0x7f060016;
        public static final int set_wallpaper=0x7f060004;
        public static final int settings=0x7f060003;
        public static final int settings_activity=0x7f060009;
        public static final int tip=0x7f06003c;
        public static final int tip_beer=0x7f060027;
        public static final int tip_beer_price=0x7f06002b;
        public static final int tip_burger=0x7f060028;
        public static final int tip_hamburger_price=0x7f06002c;
        public static final int tip_jar_about=0x7f060033;
        public static final int tip_jar_button=0x7f060008;
        public static final int tip_none_price=0x7f060029;
        public static final int tip_soda=0x7f060026;
        public static final int tip_soda_price=0x7f06002a;
        public static final int tip_summary=0x7f06003d;
        public static final int toast_help=0x7f06000d;
        public static final int welcome=0x7f06000c;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int settings_behavior=0x7f040001;
        public static final int settings_colors=0x7f040002;
        public static final int settings_performance=0x7f040003;
        public static final int wallpaper_def=0x7f040004;
    }
}
