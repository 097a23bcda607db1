/*
 * Holds the app's shared string constants: server endpoint URLs, SharedPreferences key names,
 * social-login token keys, storage path pieces, analytics event names, mail subjects and
 * notification type identifiers. Endpoint URLs are built once by joining a base URL with a path.
 * Callers append query values to endpoints that end in "?" or "=". A few fields are non-final
 * statics, so code elsewhere can reassign them at runtime.
 */
package com.solledor.solledor;

public class Constants {

	/**
	 * Non-final, so its value can be replaced at runtime.
	 */
	public static String PATH_SD = "";
	
	//URL DE SOLLEDOR Server
	public static final String URL_SOLLEDOR_SIN_API = "https://api.app.example/";
	/**
	 * Base for every URL_API_* endpoint below.
	 */
	public static final String URL_SOLLEDOR = "https://api.app.example/api/";
	/**
	 * Separate base, not joined with URL_SOLLEDOR.
	 */
	public static final String URL_CORTA_CUAQS = "http://short.example/c/";
	
	//Servicios de la API de solledor
	public static final String URL_API_LOGIN_SOLLEDOR = URL_SOLLEDOR + "login_solledor";
	/**
	 * Login and register endpoints come in pairs, one pair per account type.
	 */
	public static final String URL_API_REGISTER_SOLLEDOR = URL_SOLLEDOR + "register_solledor";
	
	public static final String URL_API_LOGIN_FACEBOOK = URL_SOLLEDOR + "login_facebook";
	public static final String URL_API_REGISTER_FACEBOOK = URL_SOLLEDOR + "register_facebook";
	public static final String URL_API_LOGIN_TWITTER = URL_SOLLEDOR + "login_twitter";
	public static final String URL_API_REGISTER_TWITTER = URL_SOLLEDOR + "register_twitter";
	/**
	 * Endpoints without a trailing "?" take no query string here.
	 */
	public static final String URL_API_UPLOAD_CUAQ = URL_SOLLEDOR + "cuaq/upload";
	/**
	 * The trailing "?" means callers append query parameters directly.
	 */
	public static final String URL_API_VIEW_CUAQ = URL_SOLLEDOR + "cuaq/view?";
	public static final String URL_API_COMMENT_CUAQ = URL_SOLLEDOR + "cuaq/comment";
	/**
	 * Settings endpoints share the "settings/" path prefix.
	 */
	public static final String URL_API_SETTINGS_PHOTO = URL_SOLLEDOR + "settings/image";
	public static final String URL_API_SETTINGS_VOICENICK = URL_SOLLEDOR + "settings/voiceNick";
	public static final String URL_API_SETTINGS_INFORMATION = URL_SOLLEDOR + "settings/information";
	public static final String URL_API_SETTINGS_PASSWORD = URL_SOLLEDOR + "settings/changepassword";
	/**
	 * Follow and unfollow are separate endpoints, not one toggle.
	 */
	public static final String URL_API_FOLLOW = URL_SOLLEDOR + "follow";
	public static final String URL_API_UNFOLLOW = URL_SOLLEDOR + "followRemove";
	public static final String URL_API_LIKE_CUAQ = URL_SOLLEDOR + "cuaq/like?";
	public static final String URL_API_COMMENT_RECUAQ = URL_SOLLEDOR + "cuaq/addRecuaq?";
	public static final String URL_API_DELETE_CUAQ = URL_SOLLEDOR + "cuaq/delete?";
	/**
	 * Endpoint for the password reset request.
	 */
	public static final String URL_API_RESET_PASSWORD = URL_SOLLEDOR + "settings/testsendmail";
	
	/**
	 * Same URL as the push registration URL built elsewhere from the same base.
	 */
	public static final String URL_API_REGISTER_USER_NOTIFICATIONS = URL_SOLLEDOR + "push/register";
	/**
	 * Ends in "=", so the caller appends the search term, which must be URL-encoded.
	 */
	public static final String URL_API_SEARCH_CUAQS_BY_TITLE = URL_SOLLEDOR + "cuaq/search?search=";
	public static final String URL_API_SEARCH_CUAQS_BY_USER = URL_SOLLEDOR + "cuaq/all?username=";
	/**
	 * Lookup by user id, unlike the username-based lookup above.
	 */
	public static final String URL_API_SEARCH_CUAQS_BY_ID = URL_SOLLEDOR + "cuaq/cuaqbyid?userId=";
	public static final String URL_API_SEARCH_CUAQS_LIKED = URL_SOLLEDOR + "getCuaqsLikes?idUser=";
	/**
	 * The "CI" and plain variants are distinct endpoints for the same id parameter.
	 */
	public static final String URL_API_DOWNLOAD_FOLLOWERS_COMPLETE = URL_SOLLEDOR + "getFollowersCI?idUser=";
	public static final String URL_API_DOWNLOAD_FOLLOWED_COMPLETE = URL_SOLLEDOR + "getFollowedCI?idUser=";
	public static final String URL_API_DOWNLOAD_FOLLOWED = URL_SOLLEDOR + "getFollowed?idUser=";
	public static final String URL_API_DOWNLOAD_FOLLOWERS = URL_SOLLEDOR + "getFollowers?idUser=";
	public static final String URL_API_GET_USER_INFO = URL_SOLLEDOR + "getUserInfo?idUser=";
	/**
	 * User search, appended to the same way as the cuaq searches.
	 */
	public static final String URL_API_SEARCH_USERS = URL_SOLLEDOR + "user/search?search=";
	
	
	//GCM KEY
	public static final String REG_ID_GCM_KEY = "REG_ID_GCM_KEY";
	
	
	//Inicializar el share preferences
	public static final String SOLLEDOR_PREFERENCES = "SolleDorPrefs";
	/**
	 * Keys into the preferences file named by SOLLEDOR_PREFERENCES.
	 */
	public static final String SOLLEDOR_USERID = "SOLLEDOR_USERID";
	public static final String SOLLEDOR_USERNAME = "SOLLEDOR_USERNAME";
	public static final String SOLLEDOR_MAIL = "SOLLEDOR_MAIL";
	public static final String SOLLEDOR_PASSWORD = "SOLLEDOR_PASSWORD";
	public static final String SOLLEDOR_VOICENICK = "SOLLEDOR_VOICENICK";
	public static final String SOLLEDOR_DURATIONVOICENICK = "SOLLEDOR_DURATIONVOICENICK";
	public static final String SOLLEDOR_URL_IMAGE = "SOLLEDOR_URL_IMAGE";
	
	//Variable que guarda el valor si es la primera vez que se logea el usuario con facebook
	public static String PRIMER_LOGIN_FACEBOOK ="true";
	/**
	 * Non-final, like PRIMER_LOGIN_FACEBOOK, so it can be reassigned.
	 */
	public static String PRIMER_LOGIN_WITH_TWITTERAPP = "PRIMER_LOGIN_WITH_TWITTERAPP";
	
	/**
	 * Preference keys for stored lists.
	 */
	public static final String SOLLEDOR_NOTIFICATIONS_LIST = "SOLLEDOR_NOTIFICATIONS_LIST";
	public static final String SOLLEDOR_FOLLOWED_LIST = "SOLLEDOR_FOLLOWED_LIST";
	
	
	/**
	 * Further preference keys, read and written with the same preferences file.
	 */
	public static final String SOLLEDOR_INFO_UNO= "SOLLEDOR_INFO_UNO";
	public static final String SOLLEDOR_INFO_DOS= "SOLLEDOR_INFO_DOS";
	
	/**
	 * Keys for storing the Twitter session.
	 */
	public static final String TWITTER_USERNAME= "TWITTER_USERNAME";
	public static final String TWITTER_ACCESS_TOKEN= "TWITTER_ACCESS_TOKEN";
	public static final String TWITTER_ACCESS_TOKEN_SECRET= "TWITTER_ACCESS_TOKEN_SECRET";
	public static final String TWITTER_USER_ID = "TWITTER_USER_ID";
	
	/**
	 * Keys for storing the Facebook session.
	 */
	public static final String FACEBOOK_ACCESS_TOKEN = "FACEBOOK_ACCESS_TOKEN";
	public static final String FACEBOOK_MAIL = "FACEBOOK_MAIL";
	public static final String FACEBOOK_USERNAME = "FACEBOOK_USERNAME";
	
	/**
	 * Log tag. recorderCuaqs defines its own tag with the same text.
	 */
	public static final String DEBUG_TAG = "miApp";
	public static final String VERSIONCUAQEA = "ramafragmentsprueba";
	
	/**
	 * Preference key for whether the tutorial is shown.
	 */
	public static final String SHOW_TUTORIAL = "SHOWTUTORIAL";
	public static final String PATH_FOLDER_SOLLEDOR = "PATH_FOLDER_SOLLEDOR";
	public static final String PATH_MY_CUAQ_FILE_SOLLEDOR = "PATH_MY_CUAQ_FILE_SOLLEDOR";
	/**
	 * Both start with "/", so they are appended to a directory path: folder first, then file name.
	 */
	public static final String FOLDER_SOLLEDOR = "/solledor";
	public static final String NAME_MY_CUAQ = "/my_cuaq.3gp";
	
	/**
	 * Key or flag name for logging out.
	 */
	public final static String LOGOUTAPP = "LOGOUTAPP";
	
	//Constantes para Flurry
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Analytics event names for each login type.
	 */
	public static final String FLURRY_LOG_TW = "LOG_TWITTER";
	public static final String FLURRY_LOG_FB = "LOG_FACEBOOK";
	public static final String FLURRY_LOG_CQ = "LOG_SOLLEDOR";
	
	/**
	 * Analytics event names for user actions.
	 */
	public static final String FLURRY_NOTIFICATION_BUTTON = "PRESSED_NOTF_BUTTON";
	
	public static final String FLURRY_POST_TW = "SHARE_TWITTER";
	public static final String FLURRY_POST_FB = "SHARE_FACEBOOK";
	
	public static final String FLURRY_EFECT_SELECTED = "SELECTED_EFFECT";
	
	public static final String FLURRY_SEARCH_PEOPLE = "SEARCH_PEOPLE";
	public static final String FLURRY_SEARCH_CUAQS = "SEARCH_CUAQS";
	
	//Constantes para mail
	public static final String MAIL_FEEDBACK_ADDRESS = "info@app.example";
	/**
	 * Subjects for outgoing feedback and report mails.
	 */
	public static final String MAIL_FEEDBACK_SUBJECT = "Feedback SolleDor Android App";
	public static final String MAIL_REPORT_SUBJECT = "Reporte de CuaQ";
	
	//Constantes para las notificaciones
	public static final String NOTIFICATION_POST_LIKED = "NOTIFICATION_POST_LIKED";
	/**
	 * Identifiers for the notification types.
	 */
	public static final String NOTIFICATION_POST_COMMENTED = "NOTIFICATION_POST_COMMENTED";
	public static final String NOTIFICATION_POST_RECUAQED = "NOTIFICATION_POST_RECUAQED";
	public static final String NOTIFICATION_NEW_FOLLOWER = "NOTIFICATION_NEW_FOLLOWER";
	public static final String NOTIFICATION_POST_FROM_FRIENDS = "NOTIFICATION_POST_FROM_FRIENDS";
	
}
