package com.lib.libad;

public final class R {
	private R() {}

	public static final class anim {
		public static final int slide_down = 0x7f050001;
		public static final int slide_up = 0x7f050006;

		private anim() {}
	}
	public static final class id {
		public static final int root = 2131230941;
		public static final int table_share = 2131230945;
		public static final int header_friends = 2131230860;

		public static final int info_root = 2131230887;
		public static final int progressBar1 = 2131230930;

		public static final int rlReload = 2131230940;
		public static final int rlBrowser = 2131230938;
		public static final int rlBack = 2131230937;
		public static final int rlNext = 2131230939;

		public static final int info_tv_loading = 2131230888;

		public static final int btnBack = 2131230812;

		public static final int info_btn_reload = 2131230886;
		public static final int info_btn_next = 2131230885;
		public static final int info_btn_back = 2131230883;
		public static final int demo_reward_button = 2131230845;
		public static final int info_btn_browser = 2131230884;

		public static final int info_back_tab = 2131230882;

		public static final int adcrops_list_view_install_button = 2131230791;
		public static final int adcrops_list_view_FooterTextView = 2131230780;
		public static final int adcrops_list_view_appIcon = 2131230782;
		public static final int adcrops_list_view = 2131230779;
		public static final int adcrops_list_view_description = 2131230786;
		public static final int adcrops_list_view_header_progressbar = 2131230790;
		public static final int adcrops_list_view_header = 2131230789;
		public static final int adcrops_list_view_arrow_down = 2131230784;
		public static final int adcrops_list_view_price_icon = 2131230793;
		public static final int adcrops_list_view_footer_progressbar = 2131230788;
		public static final int adcrops_list_view_price = 2131230792;
		public static final int adcrops_list_view_appName = 2131230783;
		public static final int adcrops_list_view_HeaderTextView = 2131230781;
		public static final int adcrops_list_view_arrow_up = 2131230785;
		public static final int adcrops_list_view_footer = 2131230787;
		public static final int adcrops_detail_view_install_button = 2131230773;
		public static final int adcrops_detail_view_price_imageView = 2131230778;
		public static final int adcrops_detail_view_close_button = 2131230766;
		public static final int adcrops_detail_view_description_title_label = 2131230770;
		public static final int adcrops_detail_view_appIcon = 2131230761;
		public static final int adcrops_detail_view_category = 2131230765;
		public static final int adcrops_detail_view_detailEditText = 2131230771;
		public static final int adcrops_detail_view_appName = 2131230762;
		public static final int adcrops_detail_view_price = 2131230777;
		public static final int adcrops_detail_view_point = 2131230775;
		public static final int adcrops_detail_view_conversionEditText = 2131230767;
		public static final int adcrops_detail_view_conversion_title_label = 2131230768;
		public static final int adcrops_detail_view_point_imageView = 2131230776;
		public static final int adcrops_detail_view_descriptionEditText = 2131230769;
		public static final int adcrops_detail_view_marketName = 2131230774;
		public static final int adcrops_detail_view_arrow_up = 2131230764;
		public static final int adcrops_detail_view_arrow_down = 2131230763;
		public static final int adcrops_detail_view_detail_title_label = 2131230772;

		public static final int webView1 = 2131230993;
		public static final int imgClickNext = 2131230866;
		public static final int imgClickReload = 2131230867;
		public static final int imgClickBack = 2131230864;
		public static final int imgClickBrow = 2131230865;
		public static final int text_next = 2131230958;
		public static final int text_reload = 2131230959;
		public static final int text_back = 2131230956;
		public static final int text_browser = 2131230957;
		public static final int textview_header = 2131230960;

		public static final int btnOK = 2131230817;
		public static final int btnCancel = 2131230814;
		public static final int img_splash = 2131230875;

		public static final int RelativeLayout2 = 2131230721;
		public static final int RelativeLayout1 = 2131230720;
		public static final int btnOk = 2131230818;
		public static final int tvContent = 2131230965;
		public static final int tvTitle = 2131230967;
		public static final int viewStub = 2131230987;

		private id() {}
	}

	public static final class layout {

		public static final int splash = 2131361970;

		public static final int activity_infor_240 = 2131361792;
		public static final int activity_infor_320 = 2131361793;
		public static final int activity_infor_360 = 2131361794;
		public static final int activity_infor_480 = 2131361795;
		public static final int activity_infor_600 = 2131361796;
		public static final int activity_infor_720 = 2131361797;

		public static final int adcrops_view_240 = 2131361812;
		public static final int adcrops_view_320 = 2131361813;
		public static final int adcrops_view_360 = 2131361814;
		public static final int adcrops_view_480 = 2131361815;
		public static final int adcrops_view_600 = 2131361816;
		public static final int adcrops_view_720 = 2131361817;
		public static final int adcrops_view_list = 2131361821;
		public static final int adcrops_view_footer = 2131361819;
		public static final int adcrops_view_header = 2131361820;
		public static final int adcrops_view_detail = 2131361818;
		public static final int adcrops_view_main = 2131361822;

		public static final int main = 2131361926;
		public static final int dialog_ok_320 = 2131361862;
		public static final int dialog_ok_240 = 2131361861;
		public static final int dialog_ok_480 = 2131361864;
		public static final int dialog_ok_540 = 2131361865;
		public static final int dialog_ok_600 = 2131361866;
		public static final int dialog_ok_640 = 2131361867;
		public static final int dialog_ok_720 = 2131361868;
		public static final int dialog_ok_800 = 2131361869;
		public static final int dialog_ok_360 = 2131361863;
		public static final int dialog_ok_1080 = 2131361860;
		public static final int dialog = 2131361859;

		private layout() {}
	}
	public static final class array {
		public static final int dialog_ok = 2130903048;
		public static final int splash = 2130903072;

		public static final int ac_adcrops = 2130903040;
		public static final int ac_information = 2130903041;

		private array() {}
	}

	public static final class drawable {

		public static final int icon_tap = 2131165254;
		public static final int icon_back_on = 2131165237;
		public static final int icon_next_on = 2131165246;
		public static final int icon_back_off = 2131165236;
		public static final int icon_next_off = 2131165245;
		public static final int icon_reload = 2131165248;

		public static final int share_btn_bg = 2131165286;
		public static final int share_btn_cancel = 2131165287;
		public static final int share_btn_cancel_click = 2131165288;

		public static final int btn_on = 2131165210;
		public static final int btn_off = 2131165209;

		public static final int background_edt = 2131165203;
		public static final int back = 2131165200;
		public static final int navigation_bg = 2131165261;
		public static final int content_bg = 2131165220;
		public static final int close = 2131165219;
		public static final int pr_title = 2131165275;
		public static final int green = 2131165231;
		public static final int translucent_background = 2131165295;
		public static final int transparent_background = 2131165296;
		public static final int header_bg = 2131165232;
		public static final int blue = 2131165207;
		public static final int share_btn = 2131165285;
		public static final int custom_button_click_1 = 2131165222;
		public static final int custom_button_normal = 2131165224;
		public static final int custom_button_down = 2131165223;

		public static final int layout_white = 2131165259;
		public static final int share_cancel = 2131165289;
		public static final int share_background = 2131165284;
		public static final int screen_background_black = 2131165283;
		public static final int red = 2131165279;
		public static final int yellow = 2131165297;
		public static final int splash_7201280 = 2131165294;
		public static final int splash_540960 = 2131165293;
		public static final int splash_480854 = 2131165292;
		public static final int splash_480800 = 2131165291;

		public static final int icon_browser = 2131165238;

		public static final int adcrops_blank_icon = 2131165187;
		public static final int adcrops_point = 2131165195;
		public static final int adcrops_header_background = 2131165189;
		public static final int adcrops_install_button = 2131165191;
		public static final int adcrops_background = 2131165186;
		public static final int adcrops_icon = 2131165190;
		public static final int adcrops_installed_button = 2131165192;
		public static final int adcrops_arrow_up = 2131165185;
		public static final int adcrops_arrow_down = 2131165184;
		public static final int adcrops_detail_close_button = 2131165188;
		public static final int adcrops_list_item = 2131165193;
		public static final int adcrops_selected_background = 2131165196;
		public static final int adcrops_money = 2131165194;

		private drawable() {}
	}

	public static final class string {

		public static final int info_Back = 2131558503;
		public static final int info_Next = 2131558506;
		public static final int info_OK = 2131558507;
		public static final int info_Reload = 2131558508;

		public static final int cancel = 2131558458;
		public static final int lib_back = 2131558516;

        public static final int recomment_free_app = 2131558559;

        public static final int ok_jp = 2131558535;
        public static final int openByBrowser = 2131558536;

		public static final int info_Browser = 2131558504;

		public static final int info_Cancel = 2131558505;
		public static final int infoURL = 2131558501;
		public static final int info_Ask = 2131558502;
		public static final int dialog_loadding_title = 2131558478;

		public static final int login_fb_cancel = 2131558520;
		public static final int login_fb_error = 2131558521;
		public static final int login_fb_succes = 2131558522;
		public static final int ok = 2131558534;
		public static final int login_twittererror = 2131558525;
		public static final int login_twittersuccess = 2131558526;

		public static final int info_loading = 2131558509;
		public static final int infor_title = 2131558510;

		public static final int adcrops_list_view_error_dialog_title = 2131558415;
		public static final int adcrops_list_view_error_dialog_msg_network = 2131558413;
		public static final int adcrops_list_view_price_text_view_free = 2131558424;
		public static final int adcrops_list_view_footer_text_view = 2131558416;
		public static final int adcrops_list_view_price_text_view = 2131558423;
		public static final int adcrops_detail_view_detail_title_label = 2131558411;
		public static final int adcrops_detail_view_description_title_label = 2131558410;
		public static final int adcrops_appname = 2131558407;
		public static final int adcrops_list_view_install_button = 2131558420;
		public static final int adcrops_detail_view_conversion_title_label = 2131558409;
		public static final int adcrops_detail_view_close_button = 2131558408;
		public static final int adcrops_list_view_error_dialog_msg_init_network = 2131558412;
		public static final int adcrops_list_view_header_text_view = 2131558419;
		public static final int adcrops_activity_animation_duration = 2131558406;
		public static final int adcrops_list_view_error_dialog_msg_security = 2131558414;
		public static final int adcrops_list_view_header_text_update = 2131558418;
		public static final int adcrops_list_view_installed_button = 2131558421;
		public static final int adcrops_list_view_point_text_view = 2131558422;
		public static final int adcrops_list_view_footer_text_view_no_data = 2131558417;
		public static final int adcrops_list_view_title_text_view = 2131558425;

		private string() {}
	}

	public static final class dimen {
		public static final int layout_button_marginleft = 2131099663;
		public static final int padding_large = 2131099706;
		public static final int fontsize16 = 2131099659;
		public static final int footer_wight = 2131099660;
		public static final int padding_small = 2131099708;
		public static final int header_wight = 2131099661;
		public static final int input_size = 2131099662;
		public static final int fontsize14 = 2131099658;
		public static final int size40 = 2131099716;
		public static final int padding_medium = 2131099707;
		public static final int coner_size = 2131099657;

		public static final int text_number = 2131099730;
		public static final int marin15 = 2131099690;
		public static final int margin = 2131099685;
		public static final int margin10 = 2131099686;
		public static final int margin_bottom_textTab = 2131099689;
		public static final int marginLeft = 2131099687;
		public static final int marginRight = 2131099688;
		public static final int share_title_text_size = 2131099714;
		public static final int share_margin_top = 2131099713;
		public static final int share_margin = 2131099712;
		public static final int share_button_text = 2131099710;
		public static final int share_button_height = 2131099709;
		public static final int share_button_width = 2131099711;
		public static final int share_top = 2131099715;

		public static final int tab_font_size = 2131099722;

		private dimen() {}
	}

	public static final class color {
		public static final int greenStart = 2131034136;
		public static final int greenMid= 2131034135;
		public static final int greenEnd = 2131034134;

		public static final int progress_salmon2 = 2131034148;
		public static final int transparent = 2131034179;
		public static final int white_background = 2131034187;
		public static final int gray1 = 2131034128;
		public static final int gray_text = 2131034132;
		public static final int vinicorp = 2131034184;
		public static final int order_NO = 2131034143;

		public static final int separate_black_theme = 2131034158;
		public static final int separate_white_theme = 2131034159;

		public static final int adcrops_header_footer_text_color = 2131034114;
		public static final int adcrops_background_color = 2131034112;
		public static final int adcrops_selected_color = 2131034115;
		public static final int adcrops_text_color = 2131034116;
		public static final int adcrops_button_text_color = 2131034113;

		public static final int solid_yellow = 2131034168;
		public static final int solid_green = 2131034166;
		public static final int solid_blue = 2131034165;
		public static final int solid_red = 2131034167;

		public static final int gray = 2131034127;
		public static final int black_text_default = 2131034117;

		public static final int blue = 2131034118;
		public static final int pink_text = 2131034144;
		public static final int progress_salmon1 = 2131034147;

		public static final int turquoise2 = 2131034180;
		public static final int vinicorp_blue_header = 2131034185;
		public static final int cyan4 = 2131034123;
		public static final int coral3 = 2131034122;

		public static final int brown_text = 2131034120;
		public static final int brown_mid = 2131034119;
		public static final int tabDark = 2131034174;
		public static final int tabMedium = 2131034175;
		public static final int tabTransparent = 2131034176;

		public static final int vinicorp_green = 2131034186;

		public static final int edge_table_row = 2131034124;
		public static final int gray_table_row = 2131034131;
		public static final int font_flag_current = 2131034126;

		public static final int spring_green = 2131034169;

		public static final int light_goldenrod1 = 2131034138;
		public static final int light_cyan = 2131034137;

		public static final int share_start= 2131034164;
		public static final int share_end=2131034163;
		public static final int share_cancel_start=2131034162;
		public static final int share_cancel_end=2131034161;
		public static final int share_bg=2131034160;
		public static final int steel_blue_background=2131034172;

		public static final int gray_start = 2131034130;
		public static final int gray_background = 2131034129;

		private color() {}
	}

	public static final class style {
		public static final int AppTheme = 2131623936;
		public static final int AppThemeNotitle = 2131623937;
		public static final int MyTheme = 2131623938;
		public static final int MyThemeAnimation = 2131623940;
		public static final int MyTheme_Window = 2131623939;
		public static final int OtherTheme = 2131623942;
		public static final int TextWhiteBold = 2131623953;
		public static final int Theme_Dialog = 2131623954;
		public static final int jp_livepasspush_sdk_PopupMessageTheme = 2131623959;
		public static final int push_text = 2131623960;
		public static final int push_text_bold = 2131623961;

		private style() {}
	}

}
