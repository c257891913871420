package org.tallelin.util.colorpicker.lib;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837509;
		public static final int icon = 2130837510;
	}

	public static final class string {
		public static final int app_name = 2131099649;
	}

	public static final class layout {
		public static final int colorpickerlayout = 2130903042;
		public static final int prefcolorview = 2130903050;
	}

	public static final class id {
		public static final int colorView = 2131230729;
		public static final int colorCode = 2131230725;
		public static final int colorRGB = 2131230726;
		public static final int LinearLayout01 = 2131230721;
		public static final int LinearLayout02 = 2131230730;
		public static final int pColor = 2131230722;
		public static final int nColor = 2131230723;
		public static final int colorCodeRGB = 2131230724;
		public static final int prefcolorlayout = 2131230743;
		public static final int colorHSV = 2131230727;
		public static final int colorYUV = 2131230728;
	}
}
