package com.solledor.login;

public class TwitterData {


		/**
		 * Passed to retrieveRequestToken as the callback. Twitter redirects here after
		 * authorization, and the returned Uri carries the oauth_verifier query parameter.
		 */
		public static final String TWITTER_CALLBACK_URL = "mgl2://mamor2";


		// Uri a la que se redirige a la aplicación una vez que se ha autenticado
		public static final String CALLBACK_URL = "mgl2://mamor2";

		// Clave para la URL de autorización
		public static final String URL_TWITTER_AUTH = "auth_url";
		// Nombre del parámetro de la URI de respuesta con el verificador de Twitter
		public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
		// Nombre del parámetro con el token de solicitud
		public static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
		
		
		// URL de información Twitter api 
		public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
		/**
		 * These OAuth endpoints are not referenced by the tasks here, which use the provider they
		 * are given.
		 */
		public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
		public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
		public static final String TWITTER_ID_STR = "https://api.twitter.com/1.1/account/verify_credentials";
		
		//Credenciales:
		public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
		/**
		 * Read by TwitterUtils.getTwitterInstance as the consumer pair for twitter4j.
		 */
		public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
		
		
		public static final String PREF_SERV_CONNECT_TWITTER = "isServerConnectT";

}
