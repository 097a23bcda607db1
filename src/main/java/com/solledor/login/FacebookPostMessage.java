/*
 * Publishes a story with a description and link to the user's Facebook feed through the active SDK
 * session. If the session lacks any of the three required permissions, publishStorySDK asks for
 * them and registers a callback. Once the token is updated and every permission is present, that
 * callback calls publishStorySDK again with the same arguments. When all permissions are already
 * there, it posts to "me/feed" on a background request task instead. The
 * pendingPublishReauthorization flag is shared between the request and its callback, so the retry
 * happens only for a reauthorization this object started.
 */
package com.solledor.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solledor.solledor.R;
import com.solledor.customcontrols.Toast_info;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que gestiona publicar en facebook
 *
 */
public class FacebookPostMessage {
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    
    /**
     * All three must be granted before anything is posted; the same list serves as both the check
     * and the request.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "manage_pages", "publish_stream");
    /**
     * Set when a permissions request starts and cleared by the first OPENED_TOKEN_UPDATED
     * callback, so later session changes do not trigger another publish.
     */
    private boolean pendingPublishReauthorization = false;

    /**
     * Returns true only when every element of subset is found in superset; an empty subset gives
     * true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    public void publishStorySDK(final Activity act,final String textoFacebook,final String urlCuaq,final Boolean showResult) {    	
        Session session = Session.getActiveSession();

        // With no active session nothing is sent and no toast is shown, even when showResult is
        // true.
        if (session != null){
            // Check for publish permissions    
        	List<String> permissions = session.getPermissions();
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(act, PERMISSIONS);
                // The story is published once the session comes back with the new permissions
                newPermissionsRequest.setCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                            pendingPublishReauthorization = false;
                            // The callback is removed before the retry, so if the user still
                            // refuses a permission the method stops here instead of requesting
                            // again in a loop.
                            session.removeCallback(this);
                            if (isSubsetOf(PERMISSIONS, session.getPermissions())) {
                                publishStorySDK(act, textoFacebook, urlCuaq, showResult);
                            }
                        }
                    }
                });
            session.requestNewPublishPermissions(newPermissionsRequest);
            Log.i("miApp", "publishStorySDK 0");
            }
            else
            {
            	Log.i("miApp", "publishStorySDK 1");            	
            	Log.i("miApp", "textoFacebook " + textoFacebook);
            	Log.i("miApp", "urlCuaq " + urlCuaq);
            	Bundle postParams = new Bundle();
                postParams.putString("name", "SolleDor");
                postParams.putString("caption", "Your Whispery World");
                postParams.putString("description",textoFacebook);
                postParams.putString("link",urlCuaq);
                postParams.putString("picture", "http://imageshack.us/a/img841/8890/6t4q.png");

                Request.Callback callback= new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        // A failed request carries no graph object
                        if (response.getGraphObject() != null) {
                            JSONObject graphResponse = response
                                                       .getGraphObject()
                                                       .getInnerJSONObject();
                            try {
                                // The post id is read only so that a malformed response is logged;
                                // its value is not kept.
                                graphResponse.getString("id");
                            } catch (JSONException e) {
                                Log.i("miApp", "JSON error " + e.getMessage());
                            }
                        }
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                        	Log.i("miApp", "error.getErrorMessage() " + error.getErrorMessage());
                        	// showResult is a Boolean unboxed here, so passing null throws once
                        	// the response arrives.
                        	if(showResult){
                        		Toast_info newInfoPosted = new Toast_info(act);
                        		newInfoPosted.createToast(act, act.getResources().getString(R.string.shared_error));
                        	}
                            } 
                        else {
                        	if(showResult){
                        		Toast_info newInfoPosted = new Toast_info(act);
                            	newInfoPosted.createToast(act, act.getResources().getString(R.string.shared_success));
                        	}                            
                        }
                    }
                };

                // The five fields above go in one POST to the user's feed; the callback then shows
                // shared_error or shared_success, depending on whether the response carries an
                // error.
                Request request = new Request(session, "me/feed", postParams, 
                                      HttpMethod.POST, callback);

                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();            	            	
            }
        }        
    }  
}
