package com.cylazo.MobiReader;

public final class R {

    public static final class array {
        public static final int entries_list_preference_language = 2131034112;
        public static final int entryvalues_list_preference_language = 2131034113;
        public static final int entries_list_thumbnailview_commands = 2131034114;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int edge_detect = 2131099648;
        public static final int edge_guide = 2131099649;
        public static final int image_crop_border = 2131099650;
        public static final int thumbnail_border = 2131099651;
    }

    public static final class dimen {
        public static final int edge_area_padding_horizontal = 2131165184;
        public static final int edge_area_padding_vertical = 2131165185;
        public static final int edge_area_thick_horizontal = 2131165186;
        public static final int edge_area_thick_vertical = 2131165187;
        public static final int crop_area_border = 2131165188;
        public static final int thumbnail_image_padding = 2131165189;
        public static final int thumbnail_padding_left = 2131165190;
        public static final int thumbnail_padding_right = 2131165191;
        public static final int thumbnail_padding_top = 2131165192;
        public static final int thumbnail_padding_bottom = 2131165193;
        public static final int thumbnail_image_margin_bottom = 2131165194;
        public static final int thumbnail_vertical_spacing = 2131165195;
        public static final int thumbnail_horizontal_spacing = 2131165196;
    }

    public static final class drawable {
        public static final int a_dummy = 2130837504;
        public static final int bt_brief_close = 2130837505;
        public static final int bt_brief_close_nor = 2130837506;
        public static final int bt_brief_close_pre = 2130837507;
        public static final int bt_brief_view = 2130837508;
        public static final int bt_brief_view_nor = 2130837509;
        public static final int bt_brief_view_pre = 2130837510;
        public static final int bt_dropdown = 2130837511;
        public static final int bt_dropdown_nor = 2130837512;
        public static final int bt_dropdown_pre = 2130837513;
        public static final int bt_dropdown_sel = 2130837514;
        public static final int bt_imageview_arrow_left = 2130837515;
        public static final int bt_imageview_arrow_left_nor = 2130837516;
        public static final int bt_imageview_arrow_left_pre = 2130837517;
        public static final int bt_imageview_arrow_left_sel = 2130837518;
        public static final int bt_imageview_arrow_right = 2130837519;
        public static final int bt_imageview_arrow_right_nor = 2130837520;
        public static final int bt_imageview_arrow_right_pre = 2130837521;
        public static final int bt_imageview_arrow_right_sel = 2130837522;
        public static final int bt_meanview_down = 2130837523;
        public static final int bt_meanview_down_nor = 2130837524;
        public static final int bt_meanview_down_pre = 2130837525;
        public static final int bt_meanview_up = 2130837526;
        public static final int bt_meanview_up_nor = 2130837527;
        public static final int bt_meanview_up_pre = 2130837528;
        public static final int bt_preview_dict = 2130837529;
        public static final int bt_preview_dict_dim = 2130837530;
        public static final int bt_preview_dict_nor = 2130837531;
        public static final int bt_preview_dict_pre = 2130837532;
        public static final int bt_preview_dict_sel = 2130837533;
        public static final int bt_preview_en2ko = 2130837534;
        public static final int bt_preview_en2ko_dim = 2130837535;
        public static final int bt_preview_en2ko_nor = 2130837536;
        public static final int bt_preview_en2ko_pre = 2130837537;
        public static final int bt_preview_imgview = 2130837538;
        public static final int bt_preview_imgview_nor = 2130837539;
        public static final int bt_preview_imgview_pre = 2130837540;
        public static final int bt_preview_ko2en = 2130837541;
        public static final int bt_preview_ko2en_dim = 2130837542;
        public static final int bt_preview_ko2en_nor = 2130837543;
        public static final int bt_preview_ko2en_pre = 2130837544;
        public static final int bt_preview_tab_bar = 2130837545;
        public static final int bt_preview_tab_biz = 2130837546;
        public static final int bt_preview_tab_biz_nor = 2130837547;
        public static final int bt_preview_tab_biz_pre = 2130837548;
        public static final int bt_preview_tab_biz_sel = 2130837549;
        public static final int bt_preview_tab_text = 2130837550;
        public static final int bt_preview_tab_text_nor = 2130837551;
        public static final int bt_preview_tab_text_pre = 2130837552;
        public static final int bt_preview_tab_text_sel = 2130837553;
        public static final int bt_preview_tab_word = 2130837554;
        public static final int bt_preview_tab_word_nor = 2130837555;
        public static final int bt_preview_tab_word_pre = 2130837556;
        public static final int bt_preview_tab_word_sel = 2130837557;
        public static final int btn_circle = 2130837558;
        public static final int btn_circle_disable = 2130837559;
        public static final int btn_circle_disable_focused = 2130837560;
        public static final int btn_circle_normal = 2130837561;
        public static final int btn_circle_pressed = 2130837562;
        public static final int btn_circle_selected = 2130837563;
        public static final int camera_crop_height = 2130837564;
        public static final int camera_crop_width = 2130837565;
        public static final int ic_btn_round_minus = 2130837566;
        public static final int ic_img_loading = 2130837567;
        public static final int ic_launcher = 2130837568;
        public static final int ic_menu_about = 2130837569;
        public static final int ic_menu_bizcard = 2130837570;
        public static final int ic_menu_capture_image = 2130837571;
        public static final int ic_menu_crop_image = 2130837572;
        public static final int ic_menu_delete = 2130837573;
        public static final int ic_menu_document = 2130837574;
        public static final int ic_menu_full_recog = 2130837575;
        public static final int ic_menu_preview = 2130837576;
        public static final int ic_menu_revert = 2130837577;
        public static final int ic_menu_save = 2130837578;
        public static final int ic_menu_settings = 2130837579;
        public static final int ic_menu_share = 2130837580;
        public static final int ic_menu_text_view = 2130837581;
        public static final int img_about_bg = 2130837582;
        public static final int img_about_cylazo = 2130837583;
        public static final int img_about_logo_type = 2130837584;
        public static final int img_word_focus = 2130837585;
        public static final int textfield_dropdown = 2130837586;
        public static final int textfield_dropdown_nor = 2130837587;
        public static final int textfield_dropdown_pre = 2130837588;
        public static final int textfield_dropdown_sel = 2130837589;
    }

    public static final class id {
        public static final int camera_preview = 2131427329;
        public static final int preview_mode = 2131427328;
        public static final int preview_biz_card = 2131427330;
        public static final int preview_text_search = 2131427331;
        public static final int preview_word_search = 2131427332;
        public static final int preview_menu = 2131427333;
        public static final int btDict = 2131427334;
        public static final int btLanguage = 2131427335;
        public static final int btThumbnail = 2131427336;
        public static final int btBizCard = 2131427337;
        public static final int btTextSearch = 2131427338;
        public static final int btWordSearch = 2131427339;
        public static final int preview_tab_bar = 2131427340;
        public static final int preview_auto_capture = 2131427341;
        public static final int edge_left = 2131427342;
        public static final int edge_left_top = 2131427343;
        public static final int edge_left_bottom = 2131427344;
        public static final int edge_top = 2131427345;
        public static final int edge_top_left = 2131427346;
        public static final int edge_top_right = 2131427347;
        public static final int edge_right = 2131427348;
        public static final int edge_right_top = 2131427349;
        public static final int edge_right_bottom = 2131427350;
        public static final int edge_bottom = 2131427351;
        public static final int edge_bottom_left = 2131427352;
        public static final int edge_bottom_right = 2131427353;
        public static final int preview_text_search_capture = 2131427354;
        public static final int preview_text_search_show_rect = 2131427355;
        public static final int preview_text_search_mean_align = 2131427356;
        public static final int preview_text_search_mean_area = 2131427357;
        public static final int preview_text_search_area_up = 2131427358;
        public static final int preview_text_search_mean_scroll = 2131427359;
        public static final int preview_text_search_word = 2131427360;
        public static final int preview_text_search_mean = 2131427361;
        public static final int preview_text_search_area_down = 2131427362;
        public static final int preview_text_search_crop = 2131427363;
        public static final int preview_text_search_crop_frame = 2131427364;
        public static final int preview_text_search_crop_image_out_frame = 2131427365;
        public static final int preview_text_search_crop_image_frame = 2131427366;
        public static final int preview_text_search_crop_image = 2131427367;
        public static final int preview_crop_left = 2131427368;
        public static final int preview_crop_top = 2131427369;
        public static final int preview_crop_right = 2131427370;
        public static final int preview_crop_bottom = 2131427371;
        public static final int preview_text_search_crop_ok = 2131427372;
        public static final int preview_text_search_crop_cancel = 2131427373;
        public static final int bt_simply_mean = 2131427374;
        public static final int preview_word_search_capture = 2131427375;
        public static final int preview_word_search_show_rect = 2131427376;
        public static final int preivew_word_focus = 2131427377;
        public static final int word_search_simply_mean = 2131427378;
        public static final int preview_word_search_word = 2131427379;
        public static final int bt_simply_mean_close = 2131427380;
        public static final int word_search_simply_mean_scroll = 2131427381;
        public static final int preview_word_search_mean = 2131427382;
        public static final int contact_name_value = 2131427383;
        public static final int contact_name_change = 2131427384;
        public static final int contact_name_clear = 2131427385;
        public static final int contact_office_value = 2131427386;
        public static final int contact_office_change = 2131427387;
        public static final int contact_office_clear = 2131427388;
        public static final int contact_fax_value = 2131427389;
        public static final int contact_fax_change = 2131427390;
        public static final int contact_fax_clear = 2131427391;
        public static final int contact_mobile_value = 2131427392;
        public static final int contact_mobile_change = 2131427393;
        public static final int contact_mobile_clear = 2131427394;
        public static final int contact_email_value = 2131427395;
        public static final int contact_email_change = 2131427396;
        public static final int contact_email_clear = 2131427397;
        public static final int contact_url_value = 2131427398;
        public static final int contact_url_change = 2131427399;
        public static final int contact_url_clear = 2131427400;
        public static final int contact_jobtitle_value = 2131427401;
        public static final int contact_jobtitle_change = 2131427402;
        public static final int contact_jobtitle_clear = 2131427403;
        public static final int contact_company_value = 2131427404;
        public static final int contact_company_change = 2131427405;
        public static final int contact_company_clear = 2131427406;
        public static final int contact_address1_value = 2131427407;
        public static final int contact_address1_change = 2131427408;
        public static final int contact_address1_clear = 2131427409;
        public static final int contact_address2_value = 2131427410;
        public static final int contact_address2_change = 2131427411;
        public static final int contact_address2_clear = 2131427412;
        public static final int saveButton = 2131427413;
        public static final int discardButton = 2131427414;
        public static final int image_frame = 2131427415;
        public static final int image_view = 2131427416;
        public static final int image_view_error = 2131427417;
        public static final int prev_image = 2131427418;
        public static final int next_image = 2131427419;
        public static final int image_view_zoomcontrol = 2131427420;
        public static final int text_field = 2131427421;
        public static final int text_editor_button = 2131427422;
        public static final int text_editor_btn_save = 2131427423;
        public static final int text_editor_btn_discard = 2131427424;
        public static final int no_img_error = 2131427425;
        public static final int thumbnail_view = 2131427426;
        public static final int contacts_options_preview = 2131427427;
        public static final int contacts_options_save = 2131427428;
        public static final int contacts_options_retry = 2131427429;
        public static final int detailview_options_bizcard = 2131427430;
        public static final int detailview_options_document = 2131427431;
        public static final int detailview_options_delete = 2131427432;
        public static final int imageview_context_bizcard = 2131427433;
        public static final int imageview_context_document = 2131427434;
        public static final int imageview_context_detail = 2131427435;
        public static final int imageview_context_delete = 2131427436;
        public static final int texteditor_options_preview = 2131427437;
        public static final int texteditor_options_share = 2131427438;
        public static final int texteditor_options_mms = 2131427439;
        public static final int texteditor_options_email = 2131427440;
        public static final int texteditor_options_save = 2131427441;
        public static final int texteditor_options_recapture = 2131427442;
    }

    public static final class layout {
        public static final int camera_preview = 2130903040;
        public static final int camera_preview_func_group = 2130903041;
        public static final int camera_preview_mode_group = 2130903042;
        public static final int camera_preview_over_biz_card = 2130903043;
        public static final int camera_preview_over_text_search = 2130903044;
        public static final int camera_preview_over_word_search = 2130903045;
        public static final int contact_editor = 2130903046;
        public static final int contact_editor_divider = 2130903047;
        public static final int image_view = 2130903048;
        public static final int mobi_about = 2130903049;
        public static final int mobi_text_editor = 2130903050;
        public static final int thumbnail_view = 2130903051;
    }

    public static final class menu {
        public static final int contacts_options = 2131361792;
        public static final int detailview_options = 2131361793;
        public static final int imageview_context = 2131361794;
        public static final int texteditor_options = 2131361795;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int build_info = 2131230721;
        public static final int license_fail_title = 2131230722;
        public static final int license_fail_msg = 2131230723;
        public static final int title_bizcard = 2131230724;
        public static final int title_imageview = 2131230725;
        public static final int title_setting = 2131230726;
        public static final int btn_yes = 2131230727;
        public static final int btn_no = 2131230728;
        public static final int btn_ok = 2131230729;
        public static final int btn_cancel = 2131230730;
        public static final int btn_close = 2131230731;
        public static final int menu_about = 2131230732;
        public static final int menu_img_view = 2131230733;
        public static final int menu_save = 2131230734;
        public static final int menu_recapture = 2131230735;
        public static final int menu_share = 2131230736;
        public static final int menu_mms = 2131230737;
        public static final int menu_email = 2131230738;
        public static final int menu_setting = 2131230739;
        public static final int menu_full_recognize = 2131230740;
        public static final int menu_crop_image = 2131230741;
        public static final int menu_text_view = 2131230742;
        public static final int menu_recog_bizcard = 2131230743;
        public static final int menu_recog_document = 2131230744;
        public static final int menu_delete = 2131230745;
        public static final int menu_title_imageview = 2131230746;
        public static final int recognize_ing = 2131230747;
        public static final int recognize_fail = 2131230748;
        public static final int recognize_no_text = 2131230749;
        public static final int recognize_invalid_image = 2131230750;
        public static final int recognize_cancel = 2131230751;
        public static final int err_delete_fail = 2131230752;
        public static final int err_is_not_file = 2131230753;
        public static final int err_empty_dir = 2131230754;
        public static final int err_save_success = 2131230755;
        public static final int err_save_failed = 2131230756;
        public static final int err_auto_save_failed = 2131230757;
        public static final int err_empty_content = 2131230758;
        public static final int err_sdcard_not_mount = 2131230759;
        public static final int err_sdcard_read_only = 2131230760;
        public static final int err_sdcard_not_enough = 2131230761;
        public static final int err_sdcard_warning_space = 2131230762;
        public static final int err_image_load_fail = 2131230763;
        public static final int err_file_not_found = 2131230764;
        public static final int err_no_image = 2131230765;
        public static final int dlg_choose_email = 2131230766;
        public static final int dlg_save_message = 2131230767;
        public static final int dlg_delete_title = 2131230768;
        public static final int dlg_delete_message = 2131230769;
        public static final int contacts_item_name = 2131230770;
        public static final int contacts_item_office = 2131230771;
        public static final int contacts_item_fax = 2131230772;
        public static final int contacts_item_mobile = 2131230773;
        public static final int contacts_item_email = 2131230774;
        public static final int contacts_item_url = 2131230775;
        public static final int contacts_item_job = 2131230776;
        public static final int contacts_item_company = 2131230777;
        public static final int contacts_item_address1 = 2131230778;
        public static final int contacts_item_address2 = 2131230779;
        public static final int dict_more_detail = 2131230780;
        public static final int preferences_category_title_general = 2131230781;
        public static final int preferences_category_title_bcr = 2131230782;
        public static final int preferences_item_auto_save = 2131230783;
        public static final int preferences_item_auto_save_summary = 2131230784;
        public static final int preferences_item_auto_capture = 2131230785;
        public static final int preferences_item_auto_capture_summary = 2131230786;
    }

    public static final class style {
        public static final int preview_button = 2131296256;
        public static final int brief_button = 2131296257;
        public static final int preview_edge_vertical = 2131296258;
        public static final int preview_edge_horizontal = 2131296259;
        public static final int contact_editor_layout = 2131296260;
        public static final int contact_editor_label = 2131296261;
        public static final int contact_editor_value = 2131296262;
        public static final int contact_editor_btn_dropdown = 2131296263;
        public static final int contact_editor_btn_clear = 2131296264;
    }

    public static final class xml {
        public static final int mobi_preferences = 2130968576;
    }
}
