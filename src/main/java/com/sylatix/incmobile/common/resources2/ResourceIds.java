package com.sylatix.incmobile.common.resources2;

/**
 * Holds two groups of integer identifiers. Every field is public, static and not final, so any
 * code can reassign one at run time. Callers read whatever value is current when they run.
 */
public final class ResourceIds {
	/**
	 * View identifiers. The lowest value is none at 2131099648 and the highest is menu_item_search
	 * at 2131099954, so the values span 2131099954 - 2131099648 + 1 = 307 integers. The class also
	 * declares 307 fields. Fields are listed in name order, but their values are not in that
	 * order, so declaration order says nothing about numeric order.
	 */
	public static final class ViewIds {
		public static int abs__action_bar=2131099691;
		public static int abs__action_bar_container=2131099690;
		public static int abs__action_bar_subtitle=2131099676;
		public static int abs__action_bar_title=2131099675;
		public static int abs__action_context_bar=2131099692;
		public static int abs__action_menu_divider=2131099664;
		public static int abs__action_menu_presenter=2131099665;
		public static int abs__action_mode_bar=2131099696;
		public static int abs__action_mode_bar_stub=2131099695;
		public static int abs__action_mode_close_button=2131099679;
		public static int abs__activity_chooser_view_content=2131099680;
		public static int abs__checkbox=2131099687;
		public static int abs__content=2131099693;
		public static int abs__default_activity_button=2131099683;
		public static int abs__expand_activities_button=2131099681;
		public static int abs__home=2131099662;
		public static int abs__icon=2131099685;
		public static int abs__image=2131099682;
		public static int abs__imageButton=2131099677;
		public static int abs__list_item=2131099684;
		public static int abs__progress_circular=2131099666;
		public static int abs__progress_horizontal=2131099667;
		public static int abs__radio=2131099688;
		public static int abs__search_badge=2131099699;
		public static int abs__search_bar=2131099698;
		public static int abs__search_button=2131099700;
		public static int abs__search_close_btn=2131099705;
		public static int abs__search_edit_frame=2131099701;
		public static int abs__search_go_btn=2131099707;
		public static int abs__search_mag_icon=2131099702;
		public static int abs__search_plate=2131099703;
		public static int abs__search_src_text=2131099704;
		public static int abs__search_voice_btn=2131099708;
		public static int abs__shortcut=2131099689;
		public static int abs__split_action_bar=2131099694;
		public static int abs__submit_area=2131099706;
		public static int abs__textButton=2131099678;
		public static int abs__title=2131099686;
		public static int abs__up=2131099663;
		public static int accept_button=2131099883;
		public static int action_type=2131099812;
		public static int action_type_spinner=2131099813;
		public static int action_type_spinner_row=2131099824;
		public static int action_type_text=2131099823;
		public static int action_type_text_row=2131099822;
		public static int add_virtcard_link=2131099910;
		public static int alert_type_text=2131099714;
		/**
		 * ViewIds.alerts, purchases and several other simple names also appear in MenuIds with
		 * other values. Refer to them through the nested class name, because a static import of
		 * both classes would make these names ambiguous.
		 */
		public static int alerts=2131099920;
		public static int alerts_link=2131099908;
		public static int alerts_text=2131099916;
		public static int amount_text=2131099715;
		public static int answer_button=2131099894;
		public static int answer_form=2131099891;
		public static int answer_input=2131099893;
		public static int budget=2131099922;
		public static int budget_controls=2131099855;
		public static int budget_controls_page=2131099854;
		public static int budget_link=2131099906;
		public static int cancel_button=2131099882;
		public static int cancel_link=2131099943;
		public static int card_alias_text=2131099710;
		public static int card_image=2131099709;
		public static int card_last_four_text=2131099902;
		public static int card_name_text=2131099720;
		public static int card_type_caption=2131099721;
		public static int card_type_text=2131099722;
		public static int cards=2131099919;
		public static int cards_spinner=2131099857;
		public static int cards_spinner_container=2131099726;
		public static int category_image=2131099746;
		public static int category_text=2131099874;
		public static int center_cicle=2131099732;
		public static int challenge_question=2131099892;
		public static int change_password_button=2131099898;
		public static int change_password_form=2131099895;
		public static int collapsed=2131099741;
		public static int collapsed_left_budget=2131099742;
		public static int collapsed_left_donut=2131099743;
		public static int collapsed_left_text=2131099744;
		public static int collapsed_right_budget=2131099747;
		public static int collapsed_right_donut=2131099748;
		public static int collapsed_right_text=2131099749;
		public static int collapsed_set_left_text=2131099745;
		public static int collapsed_set_right_text=2131099750;
		public static int common_sub_section=2131099772;
		public static int conf_password_input=2131099897;
		public static int contact_us_link=2131099879;
		public static int container=2131099862;
		public static int controls=2131099869;
		public static int controls_link=2131099905;
		public static int controls_pager=2131099851;
		public static int controls_pager_tabs=2131099850;
		public static int copy_link=2131099942;
		public static int country_add_button=2131099859;
		public static int country_add_edit=2131099858;
		public static int daily_alert_caption=2131099777;
		public static int daily_alert_edit=2131099778;
		public static int daily_alert_error=2131099776;
		public static int daily_block_caption=2131099780;
		public static int daily_block_edit=2131099781;
		public static int daily_block_error=2131099779;
		public static int daily_sub_section=2131099775;
		public static int dashboard=2131099918;
		public static int date=2131099713;
		public static int details=2131099865;
		public static int details_container=2131099873;
		public static int details_full=2131099913;
		public static int details_reduced=2131099911;
		public static int diff_caption=2131099739;
		public static int diff_text=2131099738;
		public static int disableHome=2131099661;
		public static int donut=2131099733;
		public static int edit_link=2131099941;
		public static int edit_query=2131099697;
		public static int email_text=2131099903;
		public static int empty_text=2131099870;
		public static int expanded=2131099751;
		public static int expanded_alert_budget=2131099752;
		public static int expanded_alert_diff_caption=2131099760;
		public static int expanded_alert_diff_text=2131099759;
		public static int expanded_alert_donut=2131099754;
		public static int expanded_alert_spent_caption=2131099755;
		public static int expanded_alert_spent_text=2131099756;
		public static int expanded_alert_text=2131099753;
		public static int expanded_alert_total_caption=2131099758;
		public static int expanded_alert_total_text=2131099757;
		public static int expanded_block_budget=2131099762;
		public static int expanded_block_diff_caption=2131099770;
		public static int expanded_block_diff_text=2131099769;
		public static int expanded_block_donut=2131099764;
		public static int expanded_block_spent_caption=2131099765;
		public static int expanded_block_spent_text=2131099766;
		public static int expanded_block_text=2131099763;
		public static int expanded_block_total_caption=2131099768;
		public static int expanded_block_total_text=2131099767;
		public static int expanded_separator=2131099761;
		public static int expansion=2131099718;
		public static int explanation=2131099886;
		public static int faq_link=2131099878;
		public static int full_card_image=2131099927;
		public static int full_card_name_text=2131099936;
		public static int full_cvc_code_text=2131099933;
		public static int full_exp_date_text=2131099932;
		public static int full_pan1_text=2131099928;
		public static int full_pan2_text=2131099929;
		public static int full_pan3_text=2131099930;
		public static int full_pan4_text=2131099931;
		public static int full_spending_limit_caption=2131099934;
		public static int full_spending_limit_text=2131099935;
		public static int fullscreen=2131099671;
		public static int header_text=2131099880;
		public static int helper_text=2131099731;
		public static int hide_details=2131099717;
		public static int homeAsUp=2131099658;
		public static int hybrid=2131099652;
		public static int icon_incontrol=2131099884;
		public static int info=2131099924;
		public static int international_purchase_where=2131099814;
		public static int international_purchase_where_spinner=2131099815;
		public static int left=2131099668;
		public static int legal_link=2131099944;
		public static int listMode=2131099654;
		public static int list_container=2131099860;
		public static int login_button=2131099889;
		public static int login_form=2131099885;
		public static int logout=2131099925;
		public static int margin=2131099670;
		/**
		 * These menu_item_* entries share words with names in MenuIds but hold different numbers.
		 * ViewIds.menu_item_alerts is 2131099947, while MenuIds.alerts is 2131623936. Always pick
		 * the nested class that matches the kind of identifier the caller expects.
		 */
		public static int menu_item_alerts=2131099947;
		public static int menu_item_alerts_image=2131099711;
		public static int menu_item_alerts_text=2131099712;
		public static int menu_item_delete=2131099948;
		public static int menu_item_done=2131099949;
		public static int menu_item_edit=2131099950;
		public static int menu_item_help=2131099951;
		public static int menu_item_purchases=2131099952;
		public static int menu_item_refresh=2131099953;
		public static int menu_item_search=2131099954;
		public static int merchant_text=2131099723;
		public static int merchant_title_text=2131099899;
		public static int monthly_alert_caption=2131099791;
		public static int monthly_alert_edit=2131099792;
		public static int monthly_alert_error=2131099790;
		public static int monthly_block_caption=2131099794;
		public static int monthly_block_edit=2131099795;
		public static int monthly_block_error=2131099793;
		public static int monthly_sub_section=2131099789;
		public static int more_button=2131099864;
		public static int new_password_input=2131099896;
		public static int none=2131099648;
		public static int normal=2131099649;
		public static int pager=2131099729;
		public static int pager_tabs=2131099728;
		public static int password_input=2131099888;
		public static int privacy_link=2131099877;
		public static int progress=2131099727;
		public static int purchase_controls=2131099853;
		public static int purchase_controls_page=2131099852;
		public static int purchase_type_text=2131099901;
		public static int purchases=2131099921;
		public static int purchases_link=2131099907;
		public static int purchases_text=2131099915;
		public static int quarterly_alert_caption=2131099798;
		public static int quarterly_alert_edit=2131099799;
		public static int quarterly_alert_error=2131099797;
		public static int quarterly_block_caption=2131099801;
		public static int quarterly_block_edit=2131099802;
		public static int quarterly_block_error=2131099800;
		public static int quarterly_sub_section=2131099796;
		public static int realcard_name_text=2131099940;
		public static int reason_text=2131099719;
		public static int recipient_text=2131099724;
		public static int register_button=2131099890;
		public static int right=2131099669;
		public static int satellite=2131099650;
		public static int save_button=2131099856;
		public static int scroller=2131099861;
		public static int section_alert_caption=2131099817;
		public static int section_alert_edit=2131099818;
		public static int section_alert_error=2131099816;
		public static int section_block_caption=2131099820;
		public static int section_block_edit=2131099821;
		public static int section_block_error=2131099819;
		public static int section_content=2131099811;
		public static int section_description=2131099773;
		public static int section_error=2131099774;
		public static int section_inner=2131099810;
		public static int section_title=2131099740;
		public static int section_toggle=2131099771;
		public static int selected_card_container=2131099871;
		public static int selected_view=2131099672;
		public static int settings=2131099923;
		public static int showCustom=2131099660;
		public static int showHome=2131099657;
		public static int showTitle=2131099659;
		public static int show_details=2131099716;
		public static int slidingmenumain=2131099926;
		public static int sms_text=2131099904;
		public static int spent_caption=2131099734;
		public static int spent_text=2131099735;
		public static int status_caption=2131099937;
		public static int status_text=2131099900;
		public static int summary_text=2131099872;
		public static int tabMode=2131099655;
		public static int tc_link=2131099876;
		public static int terrain=2131099651;
		public static int time_of_day_alert_legend=2131099847;
		public static int time_of_day_block_legend=2131099848;
		/**
		 * The day_k, time_k and seek_bar_k entries step by 3 per index. For example, day_k =
		 * 2131099826 + 3k, so day_6 = 2131099844 and seek_bar_6 = 2131099846. Nothing here
		 * enforces that pattern, so read each field by name rather than computing it from an
		 * index.
		 */
		public static int time_of_day_day_0=2131099826;
		public static int time_of_day_day_1=2131099829;
		public static int time_of_day_day_2=2131099832;
		public static int time_of_day_day_3=2131099835;
		public static int time_of_day_day_4=2131099838;
		public static int time_of_day_day_5=2131099841;
		public static int time_of_day_day_6=2131099844;
		public static int time_of_day_flip=2131099849;
		public static int time_of_day_seek_bar_0=2131099828;
		public static int time_of_day_seek_bar_1=2131099831;
		public static int time_of_day_seek_bar_2=2131099834;
		public static int time_of_day_seek_bar_3=2131099837;
		public static int time_of_day_seek_bar_4=2131099840;
		public static int time_of_day_seek_bar_5=2131099843;
		public static int time_of_day_seek_bar_6=2131099846;
		public static int time_of_day_time_0=2131099827;
		public static int time_of_day_time_1=2131099830;
		public static int time_of_day_time_2=2131099833;
		public static int time_of_day_time_3=2131099836;
		public static int time_of_day_time_4=2131099839;
		public static int time_of_day_time_5=2131099842;
		public static int time_of_day_time_6=2131099845;
		/**
		 * The timezone spinner value 2131099825 comes just before time_of_day_day_0. Like every
		 * other field, it can still be reassigned independently.
		 */
		public static int time_of_day_timezone_spinner=2131099825;
		public static int title=2131099730;
		public static int title_text=2131099863;
		public static int top=2131099917;
		public static int total_caption=2131099737;
		public static int total_text=2131099736;
		public static int useLogo=2131099656;
		public static int username_input=2131099887;
		public static int valid_for_error=2131099867;
		public static int valid_for_spinner=2131099868;
		public static int valid_till_caption=2131099938;
		public static int valid_till_text=2131099939;
		public static int valid_until_text=2131099945;
		public static int value_text=2131099875;
		public static int view_buddy=2131099673;
		public static int view_type=2131099674;
		public static int virt_card_alias_text=2131099866;
		public static int virtcard_text=2131099725;
		public static int virtcards_link=2131099909;
		public static int virtcards_text1=2131099912;
		public static int virtcards_text2=2131099914;
		public static int webview=2131099881;
		public static int weekly_alert_caption=2131099784;
		public static int weekly_alert_edit=2131099785;
		public static int weekly_alert_error=2131099783;
		public static int weekly_block_caption=2131099787;
		public static int weekly_block_edit=2131099788;
		public static int weekly_block_error=2131099786;
		public static int weekly_sub_section=2131099782;
		public static int welcome_text=2131099946;
		public static int wrap_content=2131099653;
		public static int yearly_alert_caption=2131099805;
		public static int yearly_alert_edit=2131099806;
		public static int yearly_alert_error=2131099804;
		public static int yearly_block_caption=2131099808;
		public static int yearly_block_edit=2131099809;
		public static int yearly_block_error=2131099807;
		public static int yearly_sub_section=2131099803;
	}
	/**
	 * Menu identifiers. Unlike ViewIds, these eight values run consecutively in name order, from
	 * alerts at 2131623936 to search at 2131623943 (a difference of 7). The fields are not final,
	 * so a new entry or a reassignment can break that run, and no code here checks it.
	 */
	public static final class MenuIds {
		public static int alerts=2131623936;
		public static int countries_cab=2131623937;
		public static int done=2131623938;
		public static int edit=2131623939;
		public static int help=2131623940;
		public static int purchases=2131623941;
		public static int refresh=2131623942;
		public static int search=2131623943;
	}
}
