package com.google.android.gms.plus;

public final class R {

    public static final class attr {
        public static final int buttonSize = 0x7f010172;
        public static final int cameraZoom = 0x7f01013f;
        public static final int uiMapToolbar = 0x7f010149;
        public static final int imageAspectRatio = 0x7f010138;
        public static final int ambientEnabled = 0x7f01014a;
        public static final int scopeUris = 0x7f010174;
        public static final int liteMode = 0x7f010140;
        public static final int cameraTilt = 0x7f01013e;
        public static final int imageAspectRatioAdjust = 0x7f010137;
        public static final int uiRotateGestures = 0x7f010142;
        public static final int cameraTargetLat = 0x7f01013c;
        public static final int colorScheme = 0x7f010173;
        public static final int zOrderOnTop = 0x7f010148;
        public static final int cameraTargetLng = 0x7f01013d;
        public static final int mapType = 0x7f01013a;
        public static final int uiScrollGestures = 0x7f010143;
        public static final int cameraBearing = 0x7f01013b;
        public static final int circleCrop = 0x7f010139;
        public static final int uiZoomControls = 0x7f010145;
        public static final int uiTiltGestures = 0x7f010144;
        public static final int uiZoomGestures = 0x7f010146;
        public static final int useViewLifecycle = 0x7f010147;
        public static final int uiCompass = 0x7f010141;
    }

    public static final class id {
        public static final int wrap_content = 0x7f0f002d;
        public static final int auto = 0x7f0f002e;
        public static final int dark = 0x7f0f0056;
        public static final int icon_only = 0x7f0f0053;
        public static final int light = 0x7f0f0057;
        public static final int standard = 0x7f0f0054;
        public static final int adjust_height = 0x7f0f0049;
        public static final int adjust_width = 0x7f0f004a;
        public static final int none = 0x7f0f0018;
        public static final int hybrid = 0x7f0f004b;
        public static final int satellite = 0x7f0f004c;
        public static final int terrain = 0x7f0f004d;
        public static final int normal = 0x7f0f001a;
        public static final int wide = 0x7f0f0055;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f08006d;
        public static final int auth_google_play_services_client_google_display_name = 0x7f08006e;
        public static final int common_android_wear_notification_needs_update_text = 0x7f080023;
        public static final int common_android_wear_update_text = 0x7f080024;
        public static final int common_android_wear_update_title = 0x7f080025;
        public static final int common_google_play_services_api_unavailable_text = 0x7f080026;
        public static final int common_google_play_services_enable_button = 0x7f080027;
        public static final int common_google_play_services_enable_text = 0x7f080028;
        public static final int common_google_play_services_enable_title = 0x7f080029;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f08002a;
        public static final int common_google_play_services_install_button = 0x7f08002b;
        public static final int common_google_play_services_install_text_phone = 0x7f08002c;
        public static final int common_google_play_services_install_text_tablet = 0x7f08002d;
        public static final int common_google_play_services_install_title = 0x7f08002e;
        public static final int common_google_play_services_invalid_account_text = 0x7f08002f;
        public static final int common_google_play_services_invalid_account_title = 0x7f080030;
        public static final int common_google_play_services_needs_enabling_title = 0x7f080031;
        public static final int common_google_play_services_network_error_text = 0x7f080032;
        public static final int common_google_play_services_network_error_title = 0x7f080033;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f080034;
        public static final int common_google_play_services_notification_ticker = 0x7f080035;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f080036;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f080037;
        public static final int common_google_play_services_unknown_issue = 0x7f080038;
        public static final int common_google_play_services_unsupported_text = 0x7f080039;
        public static final int common_google_play_services_unsupported_title = 0x7f08003a;
        public static final int common_google_play_services_update_button = 0x7f08003b;
        public static final int common_google_play_services_update_text = 0x7f08003c;
        public static final int common_google_play_services_update_title = 0x7f08003d;
        public static final int common_google_play_services_updating_text = 0x7f08003e;
        public static final int common_google_play_services_updating_title = 0x7f08003f;
        public static final int common_open_on_phone = 0x7f080040;
        public static final int common_signin_button_text = 0x7f080041;
        public static final int common_signin_button_text_long = 0x7f080042;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c000a;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020086;
        public static final int common_google_signin_btn_icon_dark = 0x7f020087;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020088;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020089;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02008a;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02008b;
        public static final int common_google_signin_btn_icon_light = 0x7f02008c;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02008d;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02008e;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02008f;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020090;
        public static final int common_google_signin_btn_text_dark = 0x7f020091;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020092;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020093;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020094;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020095;
        public static final int common_google_signin_btn_text_light = 0x7f020096;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020097;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020098;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020099;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02009a;
        public static final int common_ic_googleplayservices = 0x7f02009b;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02009c;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02009d;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02009e;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02009f;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f0200a0;
        public static final int common_plus_signin_btn_icon_light = 0x7f0200a1;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f0200a2;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f0200a3;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f0200a4;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f0200a5;
        public static final int common_plus_signin_btn_text_dark = 0x7f0200a6;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0200a7;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0200a8;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f0200a9;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0200aa;
        public static final int common_plus_signin_btn_text_light = 0x7f0200ab;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200ac;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0200ad;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0200ae;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200af;
        public static final int ic_plusone_medium_off_client = 0x7f020112;
        public static final int ic_plusone_small_off_client = 0x7f020113;
        public static final int ic_plusone_standard_off_client = 0x7f020114;
        public static final int ic_plusone_tall_off_client = 0x7f020115;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0d0037;
        public static final int common_google_signin_btn_text_dark = 0x7f0d00c2;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0d0038;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0039;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0d003a;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d003b;
        public static final int common_google_signin_btn_text_light = 0x7f0d00c3;
        public static final int common_google_signin_btn_text_light_default = 0x7f0d003c;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0d003d;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0d003e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0d003f;
        public static final int common_plus_signin_btn_text_dark = 0x7f0d00c4;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0d0040;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d0041;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d0042;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d0043;
        public static final int common_plus_signin_btn_text_light = 0x7f0d00c5;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0d0044;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d0045;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0d0046;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d0047;
    }

    public static final class styleable {
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;
        public static final int[] SignInButton = {
                0x7f010172, 0x7f010173, 0x7f010174
        };
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView = {
                0x7f010137, 0x7f010138, 0x7f010139
        };
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int[] MapAttrs = {
                0x7f01013a, 0x7f01013b, 0x7f01013c, 0x7f01013d,
                0x7f01013e, 0x7f01013f, 0x7f010140, 0x7f010141,
                0x7f010142, 0x7f010143, 0x7f010144, 0x7f010145,
                0x7f010146, 0x7f010147, 0x7f010148, 0x7f010149,
                0x7f01014a
        };
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_cameraTargetLng = 3;
    }
}
