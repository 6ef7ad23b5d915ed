/*
 * Holds the integer identifiers of the app's resources as plain static fields, with one nested
 * class per kind: strings, views, menus, a drawable and a styleable attribute array. The class has
 * no methods and only stores numbers. Each nested class is initialized the first time one of its
 * fields is read. Every field is public and static but not final, so any code can overwrite a
 * value and every later read sees the new one. Because the fields are not constant expressions,
 * the compiler does not inline them and they cannot serve as switch case labels.
 */
package com.sylatix.incmobile.common.resources;

/**
 * Resource identifiers of the application, grouped by resource type.
 */
public final class ResourceIds {
  
  

  /**
   * String identifiers, with values from 2131165184 (common_google_play_services_install_title) to
   * 2131165488 (title_activity_magic_web_view). Fields are declared in name order, which is not
   * numeric order: add_new_virtcard (2131165299) is declared before alert_contacts (2131165296).
   * Some names here also exist in ViewIds or MenuIds with other values, such as budget_link
   * (2131165298 here, 2131099906 in ViewIds) and done (2131165242 here, 2131623938 in MenuIds). A
   * reference therefore has to be qualified by its nested class. If two groups are both imported
   * on demand with static imports, the shared simple name is ambiguous and will not compile.
   */
  public final static class StringIds {
    
    
      /**
       * The abs__ strings fill 2131165209 through 2131165221 with no gap, but not in name order.
       * The two abs__shareactionprovider_ fields, declared at the end of the group, hold
       * 2131165215 and 2131165216. They sit between abs__activitychooserview_choose_application
       * (2131165214) and the abs__searchview_ values.
       */
      public static int abs__action_bar_home_description = 2131165209;
    
      public static int abs__action_bar_up_description = 2131165210;
    
      public static int abs__action_menu_overflow_description = 2131165211;
    
      public static int abs__action_mode_done = 2131165212;
    
      public static int abs__activity_chooser_view_see_all = 2131165213;
    
      public static int abs__activitychooserview_choose_application = 2131165214;
    
      /**
       * By number, the abs__searchview_description_ fields run search (2131165217), query
       * (2131165218), clear (2131165219), submit (2131165220), voice (2131165221). Code that sorts
       * these ids gets that order, not the alphabetical one written here.
       */
      public static int abs__searchview_description_clear = 2131165219;
    
      public static int abs__searchview_description_query = 2131165218;
    
      public static int abs__searchview_description_search = 2131165217;
    
      public static int abs__searchview_description_submit = 2131165220;
    
      public static int abs__searchview_description_voice = 2131165221;
    
      public static int abs__shareactionprovider_share_with = 2131165215;
    
      public static int abs__shareactionprovider_share_with_application = 2131165216;
    
      public static int add_new_virtcard = 2131165299;
    
      public static int alert_contacts = 2131165296;
    
      /**
       * alert_if_purchase_exceeds (2131165309) and block_if_purchase_exceeds (2131165310) are
       * adjacent, and so are alert_if_spending_exceeds (2131165350) and block_if_spending_exceeds
       * (2131165351). In both pairs the alert value is exactly one below its block counterpart.
       */
      public static int alert_if_purchase_exceeds = 2131165309;
    
      public static int alert_if_spending_exceeds = 2131165350;
    
      public static int alert_ok = 2131165228;
    
      public static int alert_stats_total = 2131165432;
    
      public static int alerts_dashboard_title = 2131165277;
    
      public static int alerts_last_days = 2131165415;
    
      public static int alerts_menu_title = 2131165278;
    
      public static int alerts_title = 2131165410;
    
      public static int alerts_visualisation_tab = 2131165413;
    
      public static int all_cards = 2131165284;
    
      /**
       * The amount_edit_ values are example 2131165232, too_small 2131165233 and too_large
       * 2131165234, so too_large is declared first but holds the highest number of the three.
       */
      public static int amount_edit_example = 2131165232;
    
      public static int amount_edit_too_large = 2131165234;
    
      public static int amount_edit_too_small = 2131165233;
    
      public static int amount_field = 2131165417;
    
      public static int amount_field_multi_currency = 2131165418;
    
      public static int answer_form_validation = 2131165255;
    
      public static int answer_hint = 2131165248;
    
      public static int app_name = 2131165235;
    
      public static int app_name_title = 2131165236;
    
      /**
       * Among the purchase-control strings, each _section value is one below its _description. For
       * example, atm_section is 2131165318 and atm_description is 2131165319. The section values
       * step by two: large_purchase 2131165314, internet_phone 2131165316, atm 2131165318,
       * with_cashback 2131165320, pos 2131165322, ecom 2131165324, moto 2131165326, paypass
       * 2131165328, international_purchase 2131165330.
       */
      public static int atm_description = 2131165319;
    
      public static int atm_section = 2131165318;
    
      /**
       * The auth_client_ fields cover 2131165203 to 2131165208.
       * auth_client_using_bad_version_title is declared last yet holds the lowest of them,
       * 2131165203.
       */
      public static int auth_client_needs_enabling_title = 2131165204;
    
      public static int auth_client_needs_installation_title = 2131165205;
    
      public static int auth_client_needs_update_title = 2131165206;
    
      public static int auth_client_play_services_err_notification_msg = 2131165207;
    
      public static int auth_client_requested_by_msg = 2131165208;
    
      public static int auth_client_using_bad_version_title = 2131165203;
    
      /**
       * The request-failure strings are consecutive: no_network 2131165222, server_timeout
       * 2131165223, server_error 2131165224, network_error 2131165225, bad_request_error
       * 2131165226.
       */
      public static int bad_request_error = 2131165226;
    
      public static int block_if_purchase_exceeds = 2131165310;
    
      public static int block_if_spending_exceeds = 2131165351;
    
      public static int budget_controls_page = 2131165349;
    
      /**
       * The budget_*_sub_section values ascend with period length: daily 2131165366, weekly
       * 2131165367, monthly 2131165368, quarterly 2131165369, yearly 2131165370. The source lists
       * monthly and quarterly before weekly. The same daily-to-yearly numeric order holds in the
       * budget_spent_ and total_budget_ groups.
       */
      public static int budget_daily_sub_section = 2131165366;
    
      public static int budget_link = 2131165298;
    
      public static int budget_monthly_sub_section = 2131165368;
    
      public static int budget_quarterly_sub_section = 2131165369;
    
      /**
       * budget_spent_ uses two runs. title, spent, total, remaining and overspent take 2131165434
       * to 2131165438, and daily, weekly, monthly, quarterly, yearly take 2131165439 to
       * 2131165443. alert, block, set_alert, set_block and none_set take 2131165449 to 2131165453.
       * The gap 2131165444 to 2131165448 belongs to total_budget_daily through
       * total_budget_yearly.
       */
      public static int budget_spent_alert = 2131165449;
    
      public static int budget_spent_block = 2131165450;
    
      public static int budget_spent_daily = 2131165439;
    
      public static int budget_spent_monthly = 2131165441;
    
      public static int budget_spent_none_set = 2131165453;
    
      public static int budget_spent_overspent = 2131165438;
    
      public static int budget_spent_quarterly = 2131165442;
    
      public static int budget_spent_remaining = 2131165437;
    
      public static int budget_spent_set_alert = 2131165451;
    
      public static int budget_spent_set_block = 2131165452;
    
      public static int budget_spent_spent = 2131165435;
    
      public static int budget_spent_title = 2131165434;
    
      public static int budget_spent_total = 2131165436;
    
      public static int budget_spent_weekly = 2131165440;
    
      public static int budget_spent_yearly = 2131165443;
    
      public static int budget_weekly_sub_section = 2131165367;
    
      public static int budget_yearly_sub_section = 2131165370;
    
      public static int call_phone = 2131165477;
    
      public static int cancel = 2131165241;
    
      public static int cancel_virtcard = 2131165398;
    
      public static int cancel_virtcard_conf = 2131165401;
    
      public static int cancelling = 2131165402;
    
      public static int card_controls_title = 2131165300;
    
      public static int card_last_four = 2131165295;
    
      public static int card_name = 2131165419;
    
      public static int card_type = 2131165420;
    
      /**
       * card_name (2131165419), card_type (2131165420), card_type_real (2131165421) and
       * card_type_virt (2131165422) are consecutive, so the two type labels directly follow their
       * caption.
       */
      public static int card_type_real = 2131165421;
    
      public static int card_type_virt = 2131165422;
    
      public static int cards_title = 2131165286;
    
      /**
       * The password strings run change_password_button 2131165256, then register_button
       * 2131165257 and register_popup 2131165258. password_expired follows at 2131165259 and
       * new_password_details at 2131165260. The nonempty and same validation messages take
       * 2131165261 and 2131165262, and change_password_progress is 2131165263.
       */
      public static int change_password_button = 2131165256;
    
      public static int change_password_nonempty_validation = 2131165261;
    
      public static int change_password_progress = 2131165263;
    
      public static int change_password_same_validation = 2131165262;
    
      public static int clipboard_pan_label = 2131165399;
    
      /**
       * The common_google_play_services_ fields span 2131165184 to 2131165200 and include the
       * lowest string id in this class. Install text comes in two variants, _phone (2131165185)
       * and _tablet (2131165186); nothing here chooses between them. common_signin_button_text and
       * common_signin_button_text_long follow at 2131165201 and 2131165202.
       */
      public static int common_google_play_services_enable_button = 2131165190;
    
      public static int common_google_play_services_enable_text = 2131165189;
    
      public static int common_google_play_services_enable_title = 2131165188;
    
      public static int common_google_play_services_install_button = 2131165187;
    
      public static int common_google_play_services_install_text_phone = 2131165185;
    
      public static int common_google_play_services_install_text_tablet = 2131165186;
    
      public static int common_google_play_services_install_title = 2131165184;
    
      public static int common_google_play_services_invalid_account_text = 2131165196;
    
      public static int common_google_play_services_invalid_account_title = 2131165195;
    
      public static int common_google_play_services_network_error_text = 2131165194;
    
      public static int common_google_play_services_network_error_title = 2131165193;
    
      public static int common_google_play_services_unknown_issue = 2131165197;
    
      public static int common_google_play_services_unsupported_text = 2131165199;
    
      public static int common_google_play_services_unsupported_title = 2131165198;
    
      public static int common_google_play_services_update_button = 2131165200;
    
      public static int common_google_play_services_update_text = 2131165192;
    
      public static int common_google_play_services_update_title = 2131165191;
    
      public static int common_signin_button_text = 2131165201;
    
      public static int common_signin_button_text_long = 2131165202;
    
      public static int conf_password_hint = 2131165250;
    
      public static int confirm = 2131165239;
    
      public static int confirm_decline = 2131165230;
    
      public static int confirm_ok = 2131165229;
    
      /**
       * By number, the control_action_type_ values run allow (2131165311), alert (2131165312),
       * block (2131165313), not in the declared order alert, allow, block.
       */
      public static int control_action_type_alert = 2131165312;
    
      public static int control_action_type_allow = 2131165311;
    
      public static int control_action_type_block = 2131165313;
    
      public static int controls_save_or_continue = 2131165305;
    
      public static int controls_saved = 2131165304;
    
      public static int copied_to_clipboard = 2131165400;
    
      public static int copy_virtcard = 2131165397;
    
      public static int countries_title = 2131165337;
    
      public static int country_other = 2131165342;
    
      public static int create_virtcard_button = 2131165380;
    
      public static int creating_virtcard = 2131165381;
    
      public static int cvc_code = 2131165392;
    
      public static int decline = 2131165240;
    
      public static int delete = 2131165341;
    
      public static int done = 2131165242;
    
      public static int ecom_description = 2131165325;
    
      public static int ecom_section = 2131165324;
    
      public static int edit_card_controls = 2131165297;
    
      public static int edit_virtcard = 2131165396;
    
      public static int edit_virtcard_title = 2131165404;
    
      public static int empty_country_name = 2131165340;
    
      /**
       * The err_ strings are spread across the range. err_no_limits_set (2131165307) and
       * err_no_countries_selected (2131165336) sit among the control strings, and
       * err_expired_valid_for is 2131165408. The err_google_play_services_ ones run install
       * 2131165454, update 2131165455, enable 2131165456, unsupported 2131165457.
       * err_failed_register_with_google_play_services and err_interrupted are 2131165461 and
       * 2131165462.
       */
      public static int err_expired_valid_for = 2131165408;
    
      public static int err_failed_register_with_google_play_services = 2131165461;
    
      public static int err_google_play_services_enable = 2131165456;
    
      public static int err_google_play_services_install = 2131165454;
    
      public static int err_google_play_services_unsupported = 2131165457;
    
      public static int err_google_play_services_update = 2131165455;
    
      public static int err_interrupted = 2131165462;
    
      public static int err_no_countries_selected = 2131165336;
    
      public static int err_no_limits_set = 2131165307;
    
      public static int exp_date = 2131165391;
    
      public static int extend_valid_for = 2131165405;
    
      public static int extend_valid_for_default = 2131165406;
    
      public static int fix_errors_before_saving = 2131165306;
    
      public static int hello_world = 2131165487;
    
      public static int history_tab = 2131165412;
    
      public static int incontrol_name = 2131165237;
    
      public static int info_contact = 2131165476;
    
      public static int info_faq = 2131165475;
    
      public static int info_privacy = 2131165474;
    
      public static int info_tc = 2131165473;
    
      public static int info_title = 2131165472;
    
      public static int international_purchase_action_type = 2131165332;
    
      public static int international_purchase_alert_where = 2131165334;
    
      public static int international_purchase_block_where = 2131165335;
    
      public static int international_purchase_description = 2131165331;
    
      public static int international_purchase_section = 2131165330;
    
      public static int international_purchase_where = 2131165333;
    
      public static int internet_phone_description = 2131165317;
    
      public static int internet_phone_section = 2131165316;
    
      public static int invalid_country_name = 2131165339;
    
      public static int large_purchase_description = 2131165315;
    
      public static int large_purchase_section = 2131165314;
    
      /**
       * The legal_ strings run tnc_header 2131165264, priv_header 2131165265, accept 2131165266,
       * cancel 2131165267, tnc_must_accept 2131165268, priv_must_accept 2131165269 and confirming
       * 2131165270. Each header precedes its must_accept message by four.
       */
      public static int legal_accept = 2131165266;
    
      public static int legal_cancel = 2131165267;
    
      public static int legal_confirming = 2131165270;
    
      public static int legal_priv_header = 2131165265;
    
      public static int legal_priv_must_accept = 2131165269;
    
      public static int legal_tnc_header = 2131165264;
    
      public static int legal_tnc_must_accept = 2131165268;
    
      public static int legal_virtcard = 2131165395;
    
      /**
       * login_button 2131165251, login_progress 2131165252, login_failed 2131165253 and
       * login_form_validation 2131165254 are consecutive. answer_form_validation follows at
       * 2131165255.
       */
      public static int login_button = 2131165251;
    
      public static int login_failed = 2131165253;
    
      public static int login_form_validation = 2131165254;
    
      public static int login_progress = 2131165252;
    
      public static int merchant = 2131165424;
    
      public static int moto_description = 2131165327;
    
      public static int moto_section = 2131165326;
    
      public static int network_error = 2131165225;
    
      public static int new_password_details = 2131165260;
    
      public static int new_password_hint = 2131165249;
    
      public static int new_virtcard_title = 2131165374;
    
      public static int no_alerts = 2131165279;
    
      public static int no_controls = 2131165301;
    
      public static int no_countries = 2131165338;
    
      public static int no_items = 2131165243;
    
      public static int no_network = 2131165222;
    
      public static int no_purchases = 2131165282;
    
      public static int no_realcards = 2131165274;
    
      public static int no_search_results = 2131165372;
    
      public static int no_virtcards = 2131165276;
    
      public static int ok = 2131165238;
    
      public static int password_expired = 2131165259;
    
      public static int password_hint = 2131165247;
    
      public static int paypass_description = 2131165329;
    
      public static int paypass_section = 2131165328;
    
      /**
       * The period_ values grow with the length of the period: one_day 2131165382, one_week
       * 2131165383, one_month 2131165384, two_month 2131165385, three_month 2131165386, six_month
       * 2131165387, one_year 2131165388. The source is alphabetical, so period_one_month is
       * written before period_one_week even though its number is higher.
       */
      public static int period_one_day = 2131165382;
    
      public static int period_one_month = 2131165384;
    
      public static int period_one_week = 2131165383;
    
      public static int period_one_year = 2131165388;
    
      public static int period_six_month = 2131165387;
    
      public static int period_three_month = 2131165386;
    
      public static int period_two_month = 2131165385;
    
      public static int pos_description = 2131165323;
    
      public static int pos_section = 2131165322;
    
      /**
       * The prefs_ strings run title 2131165479, push_section 2131165480, push_enable 2131165481,
       * push_enabling 2131165482, push_disabling 2131165483, session_section 2131165484, timeout
       * 2131165485.
       */
      public static int prefs_push_disabling = 2131165483;
    
      public static int prefs_push_enable = 2131165481;
    
      public static int prefs_push_enabling = 2131165482;
    
      public static int prefs_push_section = 2131165480;
    
      public static int prefs_session_section = 2131165484;
    
      public static int prefs_timeout = 2131165485;
    
      public static int prefs_title = 2131165479;
    
      /**
       * The ten purchase_category_description_ fields fill 2131165356 to 2131165365 with no gap,
       * but not alphabetically. automotive (2131165359) comes after entertainment (2131165358),
       * and office_supplies is last at 2131165365, after utilities at 2131165364.
       */
      public static int purchase_category_description_apparel = 2131165356;
    
      public static int purchase_category_description_automotive = 2131165359;
    
      public static int purchase_category_description_dining = 2131165357;
    
      public static int purchase_category_description_entertainment = 2131165358;
    
      public static int purchase_category_description_groceries = 2131165360;
    
      public static int purchase_category_description_housewares = 2131165361;
    
      public static int purchase_category_description_misc = 2131165362;
    
      public static int purchase_category_description_office_supplies = 2131165365;
    
      public static int purchase_category_description_travel = 2131165363;
    
      public static int purchase_category_description_utilities = 2131165364;
    
      public static int purchase_controls_page = 2131165308;
    
      public static int purchase_stats_total = 2131165433;
    
      public static int purchase_status = 2131165423;
    
      /**
       * By number, the purchase_status_ values run inprogress 2131165428, completed 2131165429,
       * issuer_declined 2131165430, incontrol_declined 2131165431. purchase_status itself is
       * 2131165423.
       */
      public static int purchase_status_completed = 2131165429;
    
      public static int purchase_status_incontrol_declined = 2131165431;
    
      public static int purchase_status_inprogress = 2131165428;
    
      public static int purchase_status_issuer_declined = 2131165430;
    
      public static int purchase_type = 2131165427;
    
      public static int purchases_dashboard_title = 2131165280;
    
      public static int purchases_last_days = 2131165416;
    
      public static int purchases_menu_title = 2131165281;
    
      public static int purchases_title = 2131165411;
    
      public static int purchases_visualisation_tab = 2131165414;
    
      /**
       * push_will_disable 2131165458, push_notif_title 2131165459 and push_notif_deleted_messages
       * 2131165460 are consecutive.
       */
      public static int push_notif_deleted_messages = 2131165460;
    
      public static int push_notif_title = 2131165459;
    
      public static int push_will_disable = 2131165458;
    
      public static int realcard_detail_title = 2131165294;
    
      public static int realcards_dashboard_title = 2131165273;
    
      public static int realcards_tab = 2131165288;
    
      public static int realcards_title = 2131165287;
    
      public static int reason = 2131165426;
    
      public static int recipient = 2131165425;
    
      public static int refresh = 2131165231;
    
      public static int register_button = 2131165257;
    
      public static int register_popup = 2131165258;
    
      public static int rooted_phone = 2131165373;
    
      public static int save_changes_to_controls_button = 2131165302;
    
      public static int save_or_continue_cancel = 2131165245;
    
      public static int save_or_continue_ok = 2131165244;
    
      public static int save_virtcard_button = 2131165407;
    
      public static int saving = 2131165303;
    
      public static int search = 2131165227;
    
      public static int search_card = 2131165283;
    
      public static int select_card = 2131165285;
    
      public static int select_validity_period = 2131165379;
    
      public static int send_email = 2131165478;
    
      public static int server_error = 2131165224;
    
      public static int server_timeout = 2131165223;
    
      public static int session_expired_pls_relogin = 2131165371;
    
      /**
       * By number, the slidingmenu_ values run top 2131165463, dashboard 2131165464, cards
       * 2131165465, alerts 2131165466, purchases 2131165467, budget 2131165468, settings
       * 2131165469, info 2131165470, logout 2131165471. Sorting by value gives that sequence
       * rather than the alphabetical one.
       */
      public static int slidingmenu_alerts = 2131165466;
    
      public static int slidingmenu_budget = 2131165468;
    
      public static int slidingmenu_cards = 2131165465;
    
      public static int slidingmenu_dashboard = 2131165464;
    
      public static int slidingmenu_info = 2131165470;
    
      public static int slidingmenu_logout = 2131165471;
    
      public static int slidingmenu_purchases = 2131165467;
    
      public static int slidingmenu_settings = 2131165469;
    
      public static int slidingmenu_top = 2131165463;
    
      public static int spending_limit = 2131165393;
    
      /**
       * The time_of_day_ strings run section 2131165343, description 2131165344, action_type
       * 2131165345, timezone 2131165346, flip 2131165347, error_all_full_range 2131165348.
       */
      public static int time_of_day_action_type = 2131165345;
    
      public static int time_of_day_description = 2131165344;
    
      public static int time_of_day_error_all_full_range = 2131165348;
    
      public static int time_of_day_flip = 2131165347;
    
      public static int time_of_day_section = 2131165343;
    
      public static int time_of_day_timezone = 2131165346;
    
      public static int title_activity_magic_web_view = 2131165488;
    
      public static int title_activity_main = 2131165486;
    
      public static int total_budget = 2131165354;
    
      public static int total_budget_daily = 2131165444;
    
      public static int total_budget_description = 2131165355;
    
      public static int total_budget_monthly = 2131165446;
    
      public static int total_budget_quarterly = 2131165447;
    
      public static int total_budget_weekly = 2131165445;
    
      public static int total_budget_yearly = 2131165448;
    
      public static int username_hint = 2131165246;
    
      public static int uses_realcard = 2131165375;
    
      /**
       * The virtual-card form strings are consecutive from new_virtcard_title 2131165374 through
       * uses_realcard, virtcard_name, virtcard_name_hint, valid_for and select_validity_period to
       * create_virtcard_button 2131165380 and creating_virtcard 2131165381.
       */
      public static int valid_for = 2131165378;
    
      public static int valid_till = 2131165390;
    
      public static int vcn_limit_description = 2131165353;
    
      public static int vcn_limit_section = 2131165352;
    
      public static int virtcard_detail_title = 2131165389;
    
      public static int virtcard_legal = 2131165403;
    
      public static int virtcard_name = 2131165376;
    
      public static int virtcard_name_hint = 2131165377;
    
      public static int virtcard_save_or_continue = 2131165409;
    
      public static int virtcard_status = 2131165394;
    
      /**
       * virtcard_status_ runs active 2131165291, expired 2131165292, deactivated 2131165293. The
       * virtcard_status caption, at 2131165394, is far from its three values.
       */
      public static int virtcard_status_active = 2131165291;
    
      public static int virtcard_status_deactivated = 2131165293;
    
      public static int virtcard_status_expired = 2131165292;
    
      public static int virtcards_dashboard_title = 2131165275;
    
      /**
       * realcards_title 2131165287, realcards_tab 2131165288, virtcards_title 2131165289 and
       * virtcards_tab 2131165290 are consecutive, with each title one below its tab.
       */
      public static int virtcards_tab = 2131165290;
    
      public static int virtcards_title = 2131165289;
    
      public static int welcome = 2131165271;
    
      public static int welcome_user = 2131165272;
    
      public static int with_cashback_description = 2131165321;
    
      public static int with_cashback_section = 2131165320;
    
    
  }

	/**
	 * View identifiers, spanning 2131099648 (none) to 2131099954 (menu_item_search). The lowest
	 * values go to none, normal, satellite, terrain, hybrid and wrap_content (2131099648 to
	 * 2131099653). Next come listMode, tabMode, useLogo, showHome, homeAsUp, showTitle, showCustom
	 * and disableHome (2131099654 to 2131099661). ViewIds.alerts (2131099920) and MenuIds.alerts
	 * (2131623936) share a name but not a value.
	 */
	public static final class ViewIds {
		/**
		 * The abs__ view ids lie between 2131099662 (abs__home) and 2131099708
		 * (abs__search_voice_btn), but that block is shared. left, right, margin, fullscreen,
		 * selected_view, view_buddy and view_type take 2131099668 to 2131099674, and edit_query
		 * takes 2131099697, all inside it.
		 */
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
		/**
		 * collapsed (2131099741) is followed by the left half, 2131099742 to 2131099745. Then
		 * category_image takes 2131099746, and the right half takes 2131099747 to 2131099750.
		 */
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
		/**
		 * Each budget period uses seven consecutive view ids in a fixed order: sub_section,
		 * alert_error, alert_caption, alert_edit, block_error, block_caption, block_edit. For
		 * daily this is 2131099775 to 2131099781. Weekly starts at 2131099782, monthly at
		 * 2131099789, quarterly at 2131099796 and yearly at 2131099803. The section_alert_ and
		 * section_block_ fields follow the same error, caption, edit pattern from 2131099816 to
		 * 2131099821.
		 */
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
		/**
		 * Each expanded_block_ id is its expanded_alert_ counterpart plus ten. For example,
		 * expanded_alert_donut is 2131099754 and expanded_block_donut is 2131099764.
		 * expanded_separator (2131099761) sits between the two sets.
		 */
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
		/**
		 * full_pan1_text to full_pan4_text are 2131099928 to 2131099931. full_exp_date_text,
		 * full_cvc_code_text, the spending-limit caption and text, and full_card_name_text follow
		 * up to 2131099936.
		 */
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
		 * The menu_item_ view ids from alerts to search are 2131099947 to 2131099954, and here
		 * numeric order matches declared order. menu_item_alerts_image and menu_item_alerts_text
		 * are separate, at 2131099711 and 2131099712.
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
		 * The seven days use interleaved triplets, and for day k the values are day 2131099826 +
		 * 3k, time that + 1, seek bar that + 2. Worked for k = 3: time_of_day_day_3 is 2131099835,
		 * time_of_day_time_3 is 2131099836 and time_of_day_seek_bar_3 is 2131099837. There is no
		 * array of these fields, so selecting by index means naming each field.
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
		 * time_of_day_timezone_spinner (2131099825) comes just before the day triplets. The alert
		 * and block legends (2131099847, 2131099848) and time_of_day_flip (2131099849) come just
		 * after them.
		 */
		public static int time_of_day_timezone_spinner=2131099825;
		public static int title=2131099730;
		public static int title_text=2131099863;
		public static int top=2131099917;
		public static int total_caption=2131099737;
		public static int total_text=2131099736;
		public static int useLogo=2131099656;
		public static int username_input=2131099887;
		/**
		 * valid_for_error (2131099867) and valid_for_spinner (2131099868) are adjacent, with the
		 * error one below the spinner.
		 */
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
	 * Menu identifiers: eight fields with consecutive values 2131623936 to 2131623943, whose
	 * numeric order matches declared order. The names overlap the ViewIds menu_item_ fields,
	 * except countries_cab here and menu_item_delete there. Same-named values differ:
	 * MenuIds.search is 2131623943, ViewIds.menu_item_search is 2131099954 and StringIds.search is
	 * 2131165227.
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

	/**
	 * Holds a single identifier, 2130837719. Like every other field here, it is a mutable static
	 * int whose value is read at the time of use rather than fixed in at compile time.
	 */
	public static final class DrawableIds {
		public static int ic_seek_bar_thumb=2130837719;
	}

	/**
	 * Unlike the other groups, this one holds an int array, SupportTextView, of length two with
	 * consecutive values 2130771968 and 2130771969. Both the array reference and its elements can
	 * be written, so a change made through any reference is seen by every reader. Indexing at 2 or
	 * beyond throws ArrayIndexOutOfBoundsException.
	 */
	public static final class StyleableIds {
		/** SupportTextView's attributes: index 0 all caps, index 1 underline (attr ids pinned in public.xml). */
		public static int[] SupportTextView={2130771968, 2130771969};
	}
}
