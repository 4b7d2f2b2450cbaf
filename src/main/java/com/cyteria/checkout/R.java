package com.cyteria.checkout;

public final class R {

    public static final class color {
        public static int flex_alabaster_grey = 2131099916;
        public static int flex_blue = 2131099917;
        public static int flex_body_grey = 2131099918;
        public static int flex_cinder_black = 2131099919;
        public static int flex_flavender = 2131099920;
        public static int flex_green = 2131099921;
        public static int flex_jewel_purple = 2131099922;
        public static int flex_learn_more_blue = 2131099923;
        public static int flex_link_purple = 2131099924;
        public static int flex_midnight_text = 2131099925;
        public static int flex_neutral_border = 2131099926;

        private color() {
        }
    }

    public static final class drawable {
        public static int flex_borderless_ripple = 2131231089;
        public static int flex_bottom_shadow_gradient = 2131231090;
        public static int flex_bottom_sheet_background = 2131231091;
        public static int flex_button_background = 2131231092;
        public static int flex_card_background = 2131231093;
        public static int flex_chevron_right = 2131231094;
        public static int flex_close_icon = 2131231095;
        public static int flex_killswitch_illustration = 2131231096;
        public static int flex_list_item_button_background = 2131231097;
        public static int flex_list_item_logo_box = 2131231098;
        public static int flex_logo = 2131231099;
        public static int flex_logo_button = 2131231100;
        public static int flex_numbered_circle = 2131231101;
        public static int flex_top_shadow_gradient = 2131231102;
        public static int interstitial_image = 2131231173;
        public static int interstitial_quick_onboarding = 2131231174;

        private drawable() {
        }
    }

    public static final class font {
        public static int abcdiatype_bold = 2131296256;
        public static int abcdiatype_medium = 2131296257;
        public static int abcdiatype_regular = 2131296258;
        public static int cooperbt_medium = 2131296259;

        private font() {
        }
    }

    public static final class id {
        public static int flex_bottom_block = 2131362305;
        public static int flex_bottom_shadow = 2131362306;
        public static int flex_close_btn = 2131362307;
        public static int flex_close_btn_overlay = 2131362308;
        public static int flex_cta_btn = 2131362313;
        public static int flex_cta_loading = 2131362314;
        public static int flex_hero_image = 2131362315;
        public static int flex_interstitial_body = 2131362316;
        public static int flex_interstitial_content = 2131362317;
        public static int flex_interstitial_title = 2131362318;
        public static int flex_killswitch_body = 2131362319;
        public static int flex_killswitch_close_btn = 2131362320;
        public static int flex_killswitch_header = 2131362321;
        public static int flex_killswitch_header_bar = 2131362322;
        public static int flex_killswitch_help = 2131362323;
        public static int flex_killswitch_illustration = 2131362324;
        public static int flex_killswitch_scroll = 2131362325;
        public static int flex_list_card = 2131362326;
        public static int flex_list_card_title = 2131362327;
        public static int flex_load_error = 2131362328;
        public static int flex_load_error_body = 2131362329;
        public static int flex_load_error_close_btn = 2131362330;
        public static int flex_load_error_header = 2131362331;
        public static int flex_load_error_help = 2131362332;
        public static int flex_load_error_try_again = 2131362333;
        public static int flex_loader = 2131362334;
        public static int flex_loader_container = 2131362335;
        public static int flex_logo = 2131362336;
        public static int flex_logo_circle = 2131362337;
        public static int flex_logo_icon = 2131362338;
        public static int flex_logo_label = 2131362339;
        public static int flex_privacy_notice = 2131362340;
        public static int flex_qo_additional_bullet = 2131362341;
        public static int flex_qo_body = 2131362342;
        public static int flex_qo_bottom_block = 2131362343;
        public static int flex_qo_bottom_shadow = 2131362344;
        public static int flex_qo_bullet_intro = 2131362345;
        public static int flex_qo_bullet_list = 2131362346;
        public static int flex_qo_close_btn = 2131362347;
        public static int flex_qo_cta_btn = 2131362348;
        public static int flex_qo_cta_loading = 2131362349;
        public static int flex_qo_details = 2131362350;
        public static int flex_qo_disclaimer = 2131362351;
        public static int flex_qo_hero_image = 2131362352;
        public static int flex_qo_logo = 2131362353;
        public static int flex_qo_scroll_view = 2131362354;
        public static int flex_qo_title = 2131362355;
        public static int flex_qo_top_shadow = 2131362356;
        public static int flex_quick_onboarding_content = 2131362357;
        public static int flex_scroll_view = 2131362358;
        public static int flex_split_rent_btn = 2131362359;
        public static int flex_split_rent_label = 2131362360;
        public static int flex_top_shadow = 2131362361;
        public static int flex_webview = 2131362362;

        private id() {
        }
    }

    public static final class layout {
        public static int flex_interstitial_bottom_sheet = 2131558487;
        public static int flex_interstitial_content = 2131558488;
        public static int flex_killswitch_bottom_sheet = 2131558489;
        public static int flex_load_error_view = 2131558490;
        public static int flex_quick_onboarding_content = 2131558491;
        public static int flex_split_rent_button = 2131558492;
        public static int flex_split_rent_button_list_item = 2131558493;
        public static int flex_split_rent_button_logo = 2131558494;

        private layout() {
        }
    }

    public static final class string {
        public static int flex_killswitch_body = 2132017451;
        public static int flex_killswitch_close_content_description = 2132017452;
        public static int flex_killswitch_footer = 2132017453;
        public static int flex_killswitch_header = 2132017454;
        public static int flex_load_error_first_body = 2132017455;
        public static int flex_load_error_first_header = 2132017456;
        public static int flex_load_error_second_body = 2132017457;
        public static int flex_load_error_second_header = 2132017458;
        public static int flex_load_error_try_again = 2132017459;

        private string() {
        }
    }

    public static final class style {
        public static int FlexHeroImageRounded = 2132083191;
        public static int TextAppearance_Flex_Button = 2132083498;
        public static int Theme_Flex_BottomSheetDialog = 2132083635;
        public static int Widget_Flex_BottomSheet = 2132083949;
        public static int Widget_Flex_Button = 2132083950;

        private style() {
        }
    }

    private R() {
    }
}
