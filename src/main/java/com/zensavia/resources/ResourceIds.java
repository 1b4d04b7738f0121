/*
 * Groups integer resource identifiers into nested holder classes, one per resource kind, so code
 * can name colors, drawables, view ids, layouts, strings and styles; there are no methods, only
 * static fields.
 */
package com.zensavia.resources;

/**
 * The nested classes are final, but their fields are static ints without final, so the values are
 * not compile-time constants and can be reassigned at runtime.
 */
public final class ResourceIds {

	public static final class Color {
		public static int province_line_border = 2131099648;
	}

	public static final class Drawable {
		public static int ic_launcher = 2130837684;
		public static int time_bubble_line = 2130837860;
		public static int wheel_bg = 2130837879;
		public static int wheel_val = 2130837880;
	}

	/**
	 * Every value here is distinct, so an id compared with == matches at most one field.
	 */
	public static final class Id {
		public static int action_settings = 2131427930;
		public static int btn_cancle = 2131427843;
		public static int btn_confirm = 2131427844;
		public static int id_province = 2131427845;
		public static int id_city = 2131427846;
		public static int id_district = 2131427847;

		public static int bithday_layout = 2131427848;
		public static int cancel = 2131427849;
		public static int submit = 2131427850;

		public static int year = 2131427851;
		public static int month = 2131427852;
		public static int day = 2131427853;

		public static int dialog_time_title = 2131427854;
		public static int dialog_time_hour = 2131427855;
		public static int dialog_time_minute = 2131427856;

		public static int tv_selectaddress = 2131427703;
		public static int tv_selectdata = 2131427704;
		public static int tv_selecttime = 2131427705;
	}

	public static final class Layout {
		public static int activity_zxfpicker = 2130903106;
		public static int picker_address = 2130903149;
		public static int picker_date = 2130903150;

		public static int picker_time = 2130903151;
	}

	/**
	 * Inside ResourceIds, an unqualified String means this nested class and hides
	 * java.lang.String, so text there must be typed as java.lang.String.
	 */
	public static final class String {
		public static int date = 2131034112;
	}

	public static final class Style {
		public static int AppBaseTheme = 2131296256;
		public static int AppTheme = 2131296257;
		public static int addresspickerstyle = 2131296258;
		public static int Dialog_Fullscreen = 2131296259;
		public static int MyDialogStyle = 2131296260;

	}
}
