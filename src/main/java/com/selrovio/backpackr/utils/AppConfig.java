/*
 * Central table of shared constants: preference and intent-extra key strings, request, feed, push
 * and status codes, notification ids and API credentials, all read through static fields, with no
 * methods or instances. Nothing here checks that values are unique, and codes in different groups
 * reuse the same numbers, so a code means something only against its own group. User-details key
 * construction concatenates PACKAGE_NAME and "USERDETAILS" with no separator, giving
 * "com.selrovio.backpackrUSERDETAILS".
 */
package com.selrovio.backpackr.utils;

/**
 * All the configuration variables used through the application
 */
public class AppConfig {

    /**
     * Android package name
     */
    public static final String PACKAGE_NAME = "com.selrovio.backpackr";

    /**
     * Non-final static fields such as this one can be reassigned by any code at runtime, and every
     * later reader sees the new value.
     */
    public static String ERROR_MSG = "error";

    /**
     * Http method for post request
     */
    public static int POST = 0;

    /**
     * Http method for get request
     */
    public static int GET = 1;

    /**
     * User details key
     */
    public static String g_USERDETAILS = PACKAGE_NAME + "USERDETAILS";

    /**
     * Google API id.
     */
    public static final String MAP_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    /**
     * Final String constants initialised with literals are compile-time constants that Java
     * inlines into each referencing class, so changing one requires recompiling those classes too.
     */
    public static final String PLACE_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
    /**
     * Holds the same literal as MAP_API_KEY, but because it is not final it can be overwritten at
     * runtime without affecting MAP_API_KEY.
     */
    public static String GOOGLE_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    /**
     * Host of the Google web APIs (Places, Geocoding); points at the stand-in on this machine.
     */
    public static String GOOGLE_MAPS_BASE = "http://localhost:18080/google";
    public static String GOOGLE_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static String GOOGLE_CLIENT_API_KEY = "YOUR_GOOGLE_CLIENT_ID";

    // Keys to access twitter details
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    /**
     * Twitter session values are stored under these key strings, so renaming one means values
     * saved under the old key are no longer found.
     */
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    public static final String PREF_KEY_FACEBOOK_LOGIN = "fb_login";
    public static final String TWITTER_USER_NAME = "twitter_user_name";
    public static final String TWITTER_USER_ID = "twitter_user_id";

    //Twitter application consumer key and secret
    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    //Twitter oauth callback and url parameters
    public static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
    /**
     * URL_TWITTER_OAUTH_TOKEN and PREF_KEY_OAUTH_TOKEN hold the same string "oauth_token" in two
     * separate roles.
     */
    public static final String URL_TWITTER_AUTH = "auth_url";
    public static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
    public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    public static final String USERNAME = "username";

    public static final String FB_USER_NAME = "fbname";

    public static final String FULLNAME = "fullname";

    public static final String EMAIL = "email";

    public static final String USER_ID = "user_id";

    public static final String FACEBOOK_ID = "fb_id";

    public static String FB_USER_FIRST_NAME = "fb_first_name";

    public static String FB_USER_LAST_NAME = "fb_last_name";

    public static String FB_USER_EMAIL = "fb_email";

    public static String FB_USER_GENDER = "fb_gender";

    public static String FB_USER_DOB = "fb_dob";

    public static final String ABOUT = "about";

    public static final String GENDER = "gender";

    public static final String IMAGE = "image";

    public static final String DOB = "dob";

    public static final String GENDER_SHORT = "gender_short";

    public static final String COUNTRY_CODE = "country_code";

    public static final String NATIONALITY = "nationality";

    public static final String ADMIN = "admin";

    public static final String PASSWORD = "password";

    /**
     * Because this key is not final, it can be reassigned and is not inlined into callers.
     */
    public static String SOCIAL_LOGIN_STATUS = "socail_login_status";

    public static final String COVER_IMAGE = "cover_image";

    public static String FB_USER_COVER = "fb_cover_image";

    public static final String CURRENT_LOCATION = "current_location";

    //Social login status
    public static int FAIL = 0;
    /**
     * Status codes are 0 through 3, and FAIL shares the value 0 with POST, GET_FEEDS and
     * NO_CHANGE.
     */
    public static int SUCCESS = 1;
    public static int FAILURE_INTERNET = 2;
    public static int FAILURE_OTHER = 3;

    //Normal feeds tasks
    public static int GET_FEEDS = 0;
    /**
     * Feed task codes run consecutively from 0 to 11, one per action, so a new task needs the next
     * unused number, which is 12.
     */
    public static int DELETE_FEED = 1;
    public static int BLOCK_FEED_USER = 2;
    public static int REPORT_FEED = 3;
    public static int LIKE_FEED = 4;
    public static int UNLIKE_FEEDS = 5;
    public static int GET_COMMENTS = 6;
    public static int ADD_COMMENTS = 7;
    public static int LIKE_COMMENT = 8;
    public static int DELETE_COMMENT = 9;
    public static int REPORT_COMMENT = 10;
    public static int VOTE_COMMENT = 11;

    //Exclusive feeds type
    public static int ECLUSIVE_ALL = 0;
    /**
     * Exclusive types run from 0 to 7, with 0 meaning all types rather than a single category.
     */
    public static int ECLUSIVE_DRINKS = 1;
    public static int ECLUSIVE_PUB = 2;
    public static int ECLUSIVE_HOSTEL = 3;
    public static int ECLUSIVE_FOOD = 4;
    public static int ECLUSIVE_EVENTS = 5;
    public static int ECLUSIVE_TOURS = 6;
    public static int ECLUSIVE_OTHERS = 7;

    //Constants used for hadle the user's profile pic
    public static int NO_CHANGE = 0;
    /**
     * Profile-picture states are 0, 1 and 2, with 0 as the "no change" default.
     */
    public static int DEFAULT_PIC_ADDED = 1;
    public static int NEW_PIC_ADDED = 2;

    //Facebook login constant
    public static final int FB_LOGIN_REQUEST = 111;

    //Singal constatns for intent
    public static final String INTENT_DATA = "com.selrovio.backpackr.intent_data1";
    /**
     * Each extra name ends one number higher than its field suffix; for example INTENT_DATA1 maps
     * to "intent_data2". This keeps all five keys distinct.
     */
    public static final String INTENT_DATA1 = "com.selrovio.backpackr.intent_data2";
    public static final String INTENT_DATA2 = "com.selrovio.backpackr.intent_data3";
    public static final String INTENT_DATA3 = "com.selrovio.backpackr.intent_data4";
    public static final String INTENT_DATA4 = "com.selrovio.backpackr.intent_data5";

    //Constants for the layout type
    public static final String POST_TYPE = "post_type";

    //Facebook/Twitter share check preference
    public static final String PREF_FB_SHARE = "fb_sahre";
    public static final String PREF_TWITTER_SHARE = "twitter_sahre";
    public static final String PREF_FB_SHARE_DONT_ASK = "fb_sahre_dont_ask";

    public static final String PRE_TUTORIAL_SUGGESTION = "pref_tutorial_suggestion";

    //Push notification related preferences
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * These are short field names such as "from" and "msg", and code that reads notification data
     * must use exactly these strings.
     */
    public static final String PREF_NOTIFICATION_USER_ID = "pref_user_id";
    public static final String PREF_FROM_USER_ID = "from";
    public static final String PREF_NOTIFICATION_STAMP = "stamp";
    public static final String PREF_NOTIFICATION_ENROUTE = "enroute";
    public static final String PREF_NOTIFICATION_MSG = "msg";

    public static final String PREF_NOTIFICATION_FRIENDS = "friends";
    public static final String PREF_NOTIFICATION_EXCLUSIVE_ID = "excl_id";
    public static final String PREF_NOTIFICATION_EXCLUSIVE_OFFER_ID = "offer_id";
    public static final String PREF_NEARBY_NOTIFICATION = "pref_nearby_notification";
    /**
     * These count keys sit beside PREF_NEARBY_NOTIFICATION, giving one key for users and one for
     * exclusives.
     */
    public static final String PREF_NEARBY_USER_COUNT = "pref_nearby_notification_count";
    public static final String PREF_NEARBY_EXCLUSIVE_COUNT = "pref_nearby_exclusive_count";

    public static String NEW_COMMENT_NOTIFICATION = "new_comment_notification";
    public static String NEW_EXCLUSIVE_NOTIFICATION = "new_exclusive_notifcation";

    public static final String PREF_COMMENT_COUNT = "pref_comment_count";
    public static final String PREF_NOTIFICATION_COMMEN_ROOM_ID = "common_room_id";


    //Constants for push type code
    public static int COMMON_ROOM_POST = 1;
    /**
     * Push type codes start at 1 and run to 11, so no push type uses 0.
     */
    public static int LIKE_COMMON_ROOM_POST = 2;
    public static int COMMENT_COMMON_ROOM_POST = 3;
    public static int LIKE_COMMENT_ON_COMMON_ROOM_POST = 4;
    public static int NEAR_BY_FRIEND = 5;
    public static int NEAR_BY_EXCLUSIVE = 6;
    public static int USER_GOT_STAMP = 7;
    public static int USER_ADDED_ENROUTR = 8;
    public static int FRIEND_REQUEST_ACCEPTED = 9;
    public static int NEW_JOIN = 10;
    public static int POINT_POST = 11;

    /**
     * Notification ids
     */
    public static int NOTIFICATION_ID_ROOM_COMMENT = 111;
    /**
     * Notification ids run from 111 to 115, one per category, and each value is used for only one
     * category.
     */
    public static int NOTIFICATION_ID_NEARBY_EXCLUSIVE = 112;
    public static int NOTIFICATION_ID_NEARBY_FRIEND = 113;
    public static int NOTIFICATION_ID_MESSAGE = 114;
    public static int NOTIFICATION_ID_NEARBY_COMMON_ROOM = 115;

}
