package com.calderex.bilt;

public final class R {

    public static final class bool {
        public static int com_braze_firebase_cloud_messaging_registration_enabled = 2131034114;
        public static int com_braze_handle_push_deep_links_automatically = 2131034115;

        private bool() {
        }
    }

    public static final class color {
        public static int bilt_background = 2131099681;
        public static int bootsplash_background = 2131099683;
        public static int logo_fill = 2131099931;
        public static int splashscreen_background = 2131100809;

        private color() {
        }
    }

    public static final class drawable {
        public static int assets_bootsplash_logo = 2131230930;
        public static int bilt_foreground_padded = 2131230935;
        public static int bootsplash_logo = 2131230937;
        public static int com_braze_push_small_notification_icon = 2131230969;
        public static int ic_notification = 2131231159;
        public static int node_modules_biltorg_conciergemobile_src_assets_map_bg_map_bg = 2131231456;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cameraicons_androiddarkcameraicon = 2131231457;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cameraicons_androidlightcameraicon = 2131231458;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cameraicons_iosdarkcameraicon = 2131231459;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cameraicons_ioslightcameraicon = 2131231460;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_amexdark = 2131231461;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_amexlight = 2131231462;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_dankortdark = 2131231463;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_dankortlight = 2131231464;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_dinersdark = 2131231465;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_dinerslight = 2131231466;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_discoverdark = 2131231467;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_discoverlight = 2131231468;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_elodark = 2131231469;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_elolight = 2131231470;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_forbrugsforeningendark = 2131231471;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_forbrugsforeningenlight = 2131231472;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_hipercarddark = 2131231473;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_hipercardlight = 2131231474;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_jcbdark = 2131231475;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_jcblight = 2131231476;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_maestrodark = 2131231477;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_maestrolight = 2131231478;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_mastercarddark = 2131231479;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_mastercardlight = 2131231480;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_unionpaydark = 2131231481;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_unionpaylight = 2131231482;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_unknownlight = 2131231483;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_visadark = 2131231484;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_visaelectrondark = 2131231485;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_visaelectronlight = 2131231486;
        public static int node_modules_torrator_reactnativedyscanvgs_lib_module_assets_cardicons_visalight = 2131231487;
        public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231488;
        public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231489;
        public static int node_modules_reactnativecalendars_src_img_down = 2131231490;
        public static int node_modules_reactnativecalendars_src_img_up = 2131231491;
        public static int node_modules_reactnativevideocontrols_assets_img_back = 2131231492;
        public static int node_modules_reactnativevideocontrols_assets_img_bottomvignette = 2131231493;
        public static int node_modules_reactnativevideocontrols_assets_img_erroricon = 2131231494;
        public static int node_modules_reactnativevideocontrols_assets_img_expand = 2131231495;
        public static int node_modules_reactnativevideocontrols_assets_img_loadericon = 2131231496;
        public static int node_modules_reactnativevideocontrols_assets_img_pause = 2131231497;
        public static int node_modules_reactnativevideocontrols_assets_img_play = 2131231498;
        public static int node_modules_reactnativevideocontrols_assets_img_shrink = 2131231499;
        public static int node_modules_reactnativevideocontrols_assets_img_topvignette = 2131231500;
        public static int node_modules_reactnativevideocontrols_assets_img_volume = 2131231501;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231502;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231503;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231504;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231505;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231506;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_amexdark = 2131231507;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_amexlight = 2131231508;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_cvc3light = 2131231509;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_dankortdark = 2131231510;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_dankortlight = 2131231511;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_dinersdark = 2131231512;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_dinerslight = 2131231513;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_discoverdark = 2131231514;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_discoverlight = 2131231515;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_elodark = 2131231516;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_elolight = 2131231517;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_forbrugsforeningendark = 2131231518;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_forbrugsforeningenlight = 2131231519;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_hipercarddark = 2131231520;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_hipercardlight = 2131231521;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_jcbdark = 2131231522;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_jcblight = 2131231523;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_maestrodark = 2131231524;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_maestrolight = 2131231525;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_mastercarddark = 2131231526;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_mastercardlight = 2131231527;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_unionpaydark = 2131231528;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_unionpaylight = 2131231529;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_unknownlight = 2131231530;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_visadark = 2131231531;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_visaelectrondark = 2131231532;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_visaelectronlight = 2131231533;
        public static int node_modules_vgs_collectreactnative_lib_module_assets_cardicons_visalight = 2131231534;
        public static int rn_edit_text_material = 2131231580;
        public static int splashscreen = 2131231593;
        public static int splashscreen_image = 2131231594;
        public static int src_assets_biltbricktransparent = 2131231595;
        public static int src_assets_images_addtogooglepay = 2131231596;
        public static int src_assets_images_biltcardmasked = 2131231597;
        public static int src_assets_images_biltxlyftunlinked = 2131231598;
        public static int src_assets_images_check = 2131231599;
        public static int src_assets_images_creditscore = 2131231600;
        public static int src_assets_images_diningbackup = 2131231601;
        public static int src_assets_images_equalhousingopportunity = 2131231602;
        public static int src_assets_images_equifax = 2131231603;
        public static int src_assets_images_experian = 2131231604;
        public static int src_assets_images_fico = 2131231605;
        public static int src_assets_images_knot = 2131231606;
        public static int src_assets_images_lyftlogo = 2131231607;
        public static int src_assets_images_macbookpro = 2131231608;
        public static int src_assets_images_magiclinkenvelope = 2131231609;
        public static int src_assets_images_mapmarkerparkingdarklarge = 2131231610;
        public static int src_assets_images_mapmarkerparkinglarge = 2131231611;
        public static int src_assets_images_methodlogo = 2131231612;
        public static int src_assets_images_metropolis = 2131231613;
        public static int src_assets_images_neighborhoodmap = 2131231614;
        public static int src_assets_images_papercheck = 2131231615;
        public static int src_assets_images_payviaonline = 2131231616;
        public static int src_assets_images_pharmacy_eligibleitems_eyedrops = 2131231617;
        public static int src_assets_images_pharmacy_eligibleitems_facecleansers = 2131231618;
        public static int src_assets_images_pharmacy_eligibleitems_painrelief = 2131231619;
        public static int src_assets_images_pharmacy_eligibleitems_sunscreens = 2131231620;
        public static int src_assets_images_pharmacy_walgreenslogored = 2131231621;
        public static int src_assets_images_plaidlogo = 2131231622;
        public static int src_assets_images_pollylogodark = 2131231623;
        public static int src_assets_images_pollylogolight = 2131231624;
        public static int src_assets_images_rentcreditpwphero = 2131231625;
        public static int src_assets_images_rentdaywatermarkbackground = 2131231626;
        public static int src_assets_images_scanexample = 2131231627;
        public static int src_assets_images_taorewardslogo = 2131231628;
        public static int src_assets_images_transunion = 2131231629;
        public static int src_assets_images_travel = 2131231630;
        public static int src_assets_powered_by_google_light = 2131231631;
        public static int src_teams_bnr_assets_mapmarkers_dining_dark_mapmarkerdiningdarklarge = 2131231632;
        public static int src_teams_bnr_assets_mapmarkers_dining_dark_mapmarkerdiningdarkmedium = 2131231633;
        public static int src_teams_bnr_assets_mapmarkers_dining_dark_mapmarkerdiningdarksmall = 2131231634;
        public static int src_teams_bnr_assets_mapmarkers_dining_light_mapmarkerdininglarge = 2131231635;
        public static int src_teams_bnr_assets_mapmarkers_dining_light_mapmarkerdiningmedium = 2131231636;
        public static int src_teams_bnr_assets_mapmarkers_dining_light_mapmarkerdiningsmall = 2131231637;
        public static int src_teams_bnr_assets_mapmarkers_fitness_dark_mapmarkerfitnessdarklarge = 2131231638;
        public static int src_teams_bnr_assets_mapmarkers_fitness_dark_mapmarkerfitnessdarkmedium = 2131231639;
        public static int src_teams_bnr_assets_mapmarkers_fitness_dark_mapmarkerfitnessdarksmall = 2131231640;
        public static int src_teams_bnr_assets_mapmarkers_fitness_light_mapmarkerfitnesslarge = 2131231641;
        public static int src_teams_bnr_assets_mapmarkers_fitness_light_mapmarkerfitnessmedium = 2131231642;
        public static int src_teams_bnr_assets_mapmarkers_fitness_light_mapmarkerfitnesssmall = 2131231643;
        public static int src_teams_bnr_assets_mapmarkers_home_dark_mapmarkerhomedark = 2131231644;
        public static int src_teams_bnr_assets_mapmarkers_home_light_mapmarkerhome = 2131231645;
        public static int src_teams_bnr_assets_mapmarkers_parking_dark_mapmarkerparkingdarklarge = 2131231646;
        public static int src_teams_bnr_assets_mapmarkers_parking_dark_mapmarkerparkingdarkmedium = 2131231647;
        public static int src_teams_bnr_assets_mapmarkers_parking_dark_mapmarkerparkingdarksmall = 2131231648;
        public static int src_teams_bnr_assets_mapmarkers_parking_light_mapmarkerparkinglarge = 2131231649;
        public static int src_teams_bnr_assets_mapmarkers_parking_light_mapmarkerparkingmedium = 2131231650;
        public static int src_teams_bnr_assets_mapmarkers_parking_light_mapmarkerparkingsmall = 2131231651;
        public static int src_teams_bnr_assets_mapmarkers_pharmacy_dark_mapmarkerpharmacydarklarge = 2131231652;
        public static int src_teams_bnr_assets_mapmarkers_pharmacy_dark_mapmarkerpharmacydarkmedium = 2131231653;
        public static int src_teams_bnr_assets_mapmarkers_pharmacy_dark_mapmarkerpharmacydarksmall = 2131231654;
        public static int src_teams_bnr_assets_mapmarkers_pharmacy_light_mapmarkerpharmacylarge = 2131231655;
        public static int src_teams_bnr_assets_mapmarkers_pharmacy_light_mapmarkerpharmacymedium = 2131231656;
        public static int src_teams_bnr_assets_mapmarkers_pharmacy_light_mapmarkerpharmacysmall = 2131231657;
        public static int src_teams_memberloyalty_features_storefront_assets_mapmarkers_mapmarkerdriver = 2131231658;
        public static int src_teams_memberloyalty_features_storefront_assets_mapmarkers_mapmarkermerchantstore = 2131231659;
        public static int src_teams_memberloyalty_features_storefront_assets_mapmarkers_mapmarkeruserhome = 2131231660;

        private drawable() {
        }
    }

    public static final class id {
        public static int progressBar = 2131362748;

        private id() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427436;

        private integer() {
        }
    }

    public static final class layout {
        public static int google_pay_loader = 2131558496;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int bilt = 2131755008;
        public static int bilt_foreground = 2131755009;
        public static int bilt_round = 2131755010;
        public static int ic_notification = 2131755011;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int keep = 2131951621;

        private raw() {
        }
    }

    public static final class string {
        public static int ALLOY_CARDLESS_APPLICATION_JOURNEY_TOKEN_PUBLIC = 2132017152;
        public static int ALLOY_CARDLESS_TENANT_KEY_PUBLIC = 2132017153;
        public static int ALLOY_CARD_REPLACEMENT_JOURNEY_TOKEN_PUBLIC = 2132017154;
        public static int ALLOY_JOURNEY_TOKEN_PUBLIC = 2132017155;
        public static int ALLOY_SDK_KEY_PUBLIC = 2132017156;
        public static int TORRATOR_PROD_API_KEY = 2132017157;
        public static int TORRATOR_STAGING_API_KEY = 2132017158;
        public static int KNOT_CLIENT_ID_PROD_PUBLIC = 2132017159;
        public static int KNOT_CLIENT_ID_STAGING_PUBLIC = 2132017160;
        public static int MI_SNAP_LICENSE_KEY_PUBLIC = 2132017161;
        public static int PRODUCTION_FIREBASE_API_KEY_ANDROID_PUBLIC = 2132017162;
        public static int PRODUCTION_FIREBASE_API_KEY_PUBLIC = 2132017163;
        public static int PRODUCTION_FIREBASE_APP_ID_ANDROID_PUBLIC = 2132017164;
        public static int PRODUCTION_FIREBASE_APP_ID_PUBLIC = 2132017165;
        public static int PRODUCTION_FIREBASE_DATABASE_URL_PUBLIC = 2132017166;
        public static int PRODUCTION_FIREBASE_MESSAGING_SENDER_ID_PUBLIC = 2132017167;
        public static int PRODUCTION_FIREBASE_PROJECT_ID_PUBLIC = 2132017168;
        public static int PRODUCTION_FIREBASE_STORAGE_BUCKET_PUBLIC = 2132017169;
        public static int PROD_GETSTREAM_API_KEY = 2132017170;
        public static int PROD_VGS_3P_CARDS_VAULT = 2132017171;
        public static int PROD_VGS_BILT_CARD_VAULT = 2132017172;
        public static int SENTRY_DSN_PUBLIC = 2132017173;
        public static int SOULCYCLE_SSO_HOST_STAGING_PUBLIC = 2132017174;
        public static int SSN_ENCRYPTION_KEY_PROD_PUBLIC = 2132017175;
        public static int SSN_ENCRYPTION_KEY_STAGING_PUBLIC = 2132017176;
        public static int STAGING_FIREBASE_API_KEY_ANDROID_PUBLIC = 2132017177;
        public static int STAGING_FIREBASE_API_KEY_PUBLIC = 2132017178;
        public static int STAGING_FIREBASE_APP_ID_ANDROID_PUBLIC = 2132017179;
        public static int STAGING_FIREBASE_APP_ID_PUBLIC = 2132017180;
        public static int STAGING_FIREBASE_DATABASE_URL_PUBLIC = 2132017181;
        public static int STAGING_FIREBASE_MESSAGING_SENDER_ID_PUBLIC = 2132017182;
        public static int STAGING_FIREBASE_PROJECT_ID_PUBLIC = 2132017183;
        public static int STAGING_FIREBASE_STORAGE_BUCKET_PUBLIC = 2132017184;
        public static int STAGING_GETSTREAM_API_KEY = 2132017185;
        public static int STAGING_VGS_3P_CARDS_VAULT = 2132017186;
        public static int STAGING_VGS_BILT_CARD_VAULT = 2132017187;
        public static int UNLEASH_PRODUCTION_TOKEN_PUBLIC = 2132017188;
        public static int UNLEASH_STAGING_TOKEN_PUBLIC = 2132017189;
        public static int app_name = 2132017222;
        public static int com_braze_api_key = 2132017280;
        public static int com_braze_custom_endpoint = 2132017281;
        public static int com_braze_firebase_cloud_messaging_sender_id = 2132017284;
        public static int default_web_client_id = 2132017319;
        public static int expo_runtime_version = 2132017436;
        public static int gcm_defaultSenderId = 2132017460;
        public static int google_api_key = 2132017464;
        public static int google_app_id = 2132017465;
        public static int google_crash_reporting_api_key = 2132017466;
        public static int google_place_api_key = 2132017467;
        public static int google_storage_bucket = 2132017468;
        public static int project_id = 2132018025;
        public static int react_native_dev_server_ip = 2132018029;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132082702;
        public static int Theme_App_SplashScreen = 2132083586;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132213761;

        private xml() {
        }
    }

    private R() {
    }
}
