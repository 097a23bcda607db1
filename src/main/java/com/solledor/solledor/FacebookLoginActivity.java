/*
 * Logs the user in through the Facebook SDK and then into SolleDor. onCreate starts
 * myloginToFacebook when the Constants.PRIMER_LOGIN_FACEBOOK flag is "true". That method opens a
 * read session asking for email, makes it the active session, and relies on onActivityResult
 * forwarding dialog results to it. Once the session opens, the profile is fetched and username,
 * email and token are saved to "SolleDorPrefs". The server login is then asked for unless a user
 * is already logged, and its answer arrives in LoginErrorWithFacebook or LoginSuccessWithFacebook.
 */
package com.solledor.solledor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.solledor.login.SolleDorSessionUtils;
import com.solledor.login.FacebookSessionUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class FacebookLoginActivity extends LoginProcessActivity{
	
	//  Facebook SDK ONLY ACTIONS
	private static final List<String> PERMISSIONS = Arrays.asList("email");
	/**
	 * Publish rights requested only by myPostPermissionsToFacebook, separately from the read
	 * login, which asks just for email.
	 */
	private static final List<String> PERMISSIONS_POST = Arrays.asList("publish_actions", "manage_pages", "publish_stream"); 

	/**
	 * True when every item of subset is in superset, checked item by item; an empty subset gives
	 * true. Example: granted [email, publish_actions] checked against PERMISSIONS_POST stops at
	 * manage_pages and returns false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	
	public void myloginToFacebook(){
		
		 Session facebookSession = new Session(this);    
		 Session.OpenRequest request = new Session.OpenRequest(this);

		 request.setPermissions(PERMISSIONS);
		 request.setCallback(new Session.StatusCallback() {

		     @Override
		     public void call(Session session, SessionState state, Exception exception) {
		         //granted permission
	
				 if (session.isOpened()) {
					 // The profile is fetched only once the session is open. A cancelled or failed
					 // login shows the error; callbacks for other states are ignored.
					 Request.executeMeRequestAsync(session,
								new Request.GraphUserCallback() {
									// callback after Graph API response with user object
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										// A null user (the request failed) shows the error.
										if (user != null) {
											
											String mail = null;
											try {
												// Throws JSONException when the profile carries no
												// email. In that case nothing is saved and the error
												// shows.
												mail = user.getInnerJSONObject().getString("email");
											
											
											
											// The token is read from the session that made the
											// request, which is the session opened below.
											String ACCESS_TOKEN_FB = response
													.getRequest().getSession()
													.getAccessToken();
											String USERNAME_FB = user.getUsername();
											Log.i("miApp"," mail : " + mail);
											Log.i("miApp"," USERNAME_FB : " + USERNAME_FB);
											Log.i("miApp"," user.getName() : " + user.getName());
											
                                            SharedPreferences savedSession = getSharedPreferences("SolleDorPrefs", MODE_PRIVATE);
											
											FacebookSessionUtils  storeSession = new FacebookSessionUtils();
											storeSession.saveFacebookCredentials(savedSession, USERNAME_FB, mail, ACCESS_TOKEN_FB);
											
											// If a user is already logged, only the stored
											// Facebook credentials are refreshed and the activity
											// closes; otherwise the server login starts and its
											// answer decides what follows.
											if(isAlreadyLogged()==false)
												askSolledorToLoginFromFacebook(mail,ACCESS_TOKEN_FB);
											else
												finish();
											
											
											
	
											} catch (JSONException e) {
												e.printStackTrace();
												showErrorInfoBecauseOfAccess(R.string.login_error_facebook);
											}									
											
											
										}
										else
											showErrorInfoBecauseOfAccess(R.string.login_error_facebook);
									}

								});
				 	} 
				 else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					 showErrorInfoBecauseOfAccess(R.string.login_error_facebook);
				 }
		     }
	
	
	});
		 // SUPPRESS_SSO makes the login use the web dialog instead of the installed Facebook app.
		 request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		 facebookSession.openForRead(request);
		 // Registered as the active session so onActivityResult and myPostPermissionsToFacebook
		 // reach this same session.
		 Session.setActiveSession(facebookSession);
	
	
		
	}
	
	public void myPostPermissionsToFacebook(){
		Log.i("miApp","Entro en  myPostPermissionsToFacebook");
		
		
		 // Relies on an active session, which myloginToFacebook sets. Publish rights are asked for
		 // only when at least one of the three is missing, and this request may fall back from the
		 // Facebook app to the web dialog.
		 Session session = Session.getActiveSession();
		 
		List<String> permissions = session.getPermissions();
		
		
	    if (!isSubsetOf(PERMISSIONS_POST, permissions)) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(this, PERMISSIONS_POST);
	        newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	        
	        session.requestNewPublishPermissions(newPermissionsRequest);
	        Log.i("miApp","publishStorySDK 0");
	    }
	
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_facebook_login);
		startMyProgressBar();
		
		
		Log.i("miApp","ONCREATE DE FACEBOOK LOGIN ACTIVITY ");

		
		_currentLoginScreen = LoginActivityType.LOGIN_FACEBOOK;
		
	
		// The flag is set to "false" before the login starts, so a later creation of this activity
		// does not open a second session while the flag stays that way.
		if(Constants.PRIMER_LOGIN_FACEBOOK=="true")
		{
			Constants.PRIMER_LOGIN_FACEBOOK = "false";
			myloginToFacebook();
		}

	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		stopMyProgressBar();

		
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("miApp","onActivityResult de facebook login activity");
		
		
		super.onActivityResult(requestCode, resultCode, data);
		
        // Hands the login or permission dialog result to the active session, which then calls the
        // status callback set in myloginToFacebook.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

	}

	@Override
	public void LoginErrorWithFacebook(String message) {
		// A failed server login sends the user to LoginUserDataActivity with loginType 3 and
		// closes this screen.
		Intent login = new Intent(getBaseContext(), LoginUserDataActivity.class);
		login.putExtra("loginType", 3);
		startActivity(login);
		finish();

	}

	@Override
	public void LoginSuccessWithFacebook(String message_id) {
		// The server's user id is saved to the shared preferences before the parent's success
		// handling runs.
		SolleDorSessionUtils solledorSessionCleaner = new SolleDorSessionUtils(
                getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		solledorSessionCleaner.saveSolledorUserId(message_id);
		
			
		super.LoginSuccessWithFacebook(message_id);
		finish();
	}

}
