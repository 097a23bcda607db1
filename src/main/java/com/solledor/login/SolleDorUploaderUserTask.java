/*
 * Sends a user's JSON to the server by HTTP POST on a background thread and reports the outcome to
 * the login activity. doInBackground stores the JSON, url, login type and activity in fields and
 * runs subeUsuario, which records the status code and body in _resultCode and _resultMessage.
 * onPostExecute then picks the activity callback from the login type. Status 200 calls the
 * matching success method; any other status calls the matching error method with a localized
 * message.
 */
package com.solledor.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.LoginProcessActivity;
import com.solledor.solledor.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SolleDorUploaderUserTask extends AsyncTask<Object, Void, String> {

	private String _jsonUser;
	private String _urlUser;
	private String _loginType;
	/**
	 * Starts at 500, so a request that throws or gets no response goes down the error path with an
	 * empty message.
	 */
	private int _resultCode = 500;
	private String _resultMessage = "";
	private LoginProcessActivity _activity;	
	SharedPreferences _settings;

	@Override
	protected String doInBackground(Object... params) {	
		// Parameter order is fixed: JSON string, url, login type as a decimal string, then the
		// LoginProcessActivity; a wrong type throws ClassCastException.
		_jsonUser = (String) params[0];
		_urlUser = (String) params[1];
		_loginType = (String) params[2];
		_activity = (LoginProcessActivity) params[3];
		String result = subeUsuario(_jsonUser,_urlUser,_loginType);	    
		return result; 
	}
	
	/**
	 * The returned string stays empty; the outcome travels only in _resultCode and _resultMessage.
	 */
	private String subeUsuario(String jsonConvertido,String urlUser,String _loginType){
		String resultado = "";
			Log.i("miApp", "urlUser " + urlUser);
			Log.i("miApp", "jsonConvertido : " + (jsonConvertido != null ? jsonConvertido.length() + " caracteres" : "null"));
			//Build the POST request with the JSON body
			 HttpPost httpPost = new HttpPost(urlUser);			 		
		        try {
		            // If building the UTF-8 entity throws, the error is logged and the request is
		            // still sent without a body.
		            StringEntity se = new StringEntity(jsonConvertido, "UTF-8");
		            httpPost.setEntity(se);
		        }catch(Exception e) {
		        	Log.e("miApp", e.getMessage());
		        }
		        
		        HttpClient httpClient = new DefaultHttpClient();
		        
		        try { 
		            httpPost.setHeader("Accept", "application/json");
		            httpPost.setHeader("Content-type", "application/json");	            
		            // Any network or read failure is caught below and leaves the default code and
		            // message in place.
		            HttpResponse response = httpClient.execute(httpPost);	        
		            if (response != null) {      
		            	Log.i("miApp", "Recibo respuesta");
		                int responseCode = response.getStatusLine().getStatusCode();			               
		                HttpEntity entity = response.getEntity();
		                // On success the whole body is what the Login callbacks receive; on
		                // failure it is matched against known error texts.
		                String resp = EntityUtils.toString(entity); 
						_resultCode = responseCode;		
						_resultMessage = resp;			             					                
		            }
		            else 
		            { 
		            	Log.i("miApp", "Recibo respuesta nula");
	            	}
		        
		        } catch (Exception e) {	        	
		        	 Log.e("miApp", "Error en subeUsuario " + e.toString());		            			
		        }
		return resultado;	
	}
	
    /**
     * Maps the server's exact error text to a localized string using case-sensitive matching; any
     * other text gives "", which onPostExecute replaces with a default for the login type.
     */
    private String getStringErrorFor(String result){
    	String ERROR_USERNAME_1 = "Username alredy registered";
		String ERROR_EMAIL_1 = "Email alredy registered";
		String ERROR_TWITTER_1 = "Twitter alredy registered";
		String salida = "";
		
		if(result.equals(ERROR_USERNAME_1)){	
			Log.i("miApp", "0 El error es " + result);
			salida = _activity.getResources().getString(R.string.usernameAlreadyRegistered);		
		}else if(result.equals(ERROR_EMAIL_1)){		
			Log.i("miApp", "1 El error es " + result);
			salida = _activity.getResources().getString(R.string.emailAlreadyRegistered);		
		}else if(result.equals(ERROR_TWITTER_1)){		
			Log.i("miApp", "2 El error es " + result);
			salida = _activity.getResources().getString(R.string.twitterAlreadyRegistered);	
		}		
		else{		
			Log.i("miApp", "3 El error es " + result);						
		}
		return salida;
    }

    @Override 
    protected void onPostExecute(String result) { 
    	Log.i("miApp", "onPostExecute");
    	// result is the empty string from subeUsuario and never null, so this branch runs whenever
    	// _activity is set.
    	if (result != null){    
    		Log.i("miApp", "onPostExecute 0 ");
    		if (_activity != null){
    			if(_resultCode == 200){
    				Log.i("miApp", "El resultado de la operación " + _loginType + " es " + _resultMessage);
    				// Types 0 and 1 are SolleDor, 2 and 3 Facebook, 4 and 5 Twitter. Even types
    				// are logins that receive the body; odd types are registrations. Other numbers
    				// do nothing, and a non-numeric type throws NumberFormatException.
    				switch(Integer.valueOf(_loginType)){
    			    	case 0:    			    		
    			    		_activity.LoginCorrectWithSolleDor(_resultMessage);    		    		
    			    		break;
    			    	case 1:			    		 
    			    		_activity.RegisterSuccessWithSolleDor();			    		
    			    		break;
    			    	case 2:			    		
    			    		_activity.LoginSuccessWithFacebook(_resultMessage);	    		
    			    		break;
    			    	case 3:			    		 
    			    		_activity.RegisterSuccessWithFacebook();			    		
    			    		break;
    			    	case 4:			    		
    			    		_activity.LoginSuccessWithTwitter(_resultMessage);	    		
    			    		break;
    			    	case 5:			    	
    			    		_activity.RegisterSuccessWithTwitter();			    		
    			    		break;
    			    	default:
    			    		break;			    	
    			  }	    		
    			}
    			else {    				
    				Log.i("miApp", "El resultado de la operación " + _loginType + " es " + _resultMessage);
    				String resultError = getStringErrorFor(_resultMessage);
    				// Example: type "3" with status 400 and body "Email alredy registered" passes
    				// the emailAlreadyRegistered string to RegisterErrorWithFacebook; an unknown
    				// body passes login_error_facebook instead.
    				switch(Integer.valueOf(_loginType)){
    			    	case 0:
    			    		if(resultError.equals("")){
    			    			resultError = _activity.getResources().getString(R.string.login_error_solledor);
    			    		}
    			    		_activity.LoginErrorWithSolleDor(resultError);
    			    		break;
    			    	case 1:
    			    		if(resultError.equals("")){
    			    			resultError = _activity.getResources().getString(R.string.register_error_solledor);
    			    		}
    			    		_activity.RegisterErrorWithSolleDor(resultError);
    			    		break;
    			    	case 2:
    			    		if(resultError.equals("")){
    			    			resultError = _activity.getResources().getString(R.string.login_error_facebook);
    			    		}
    			    		_activity.LoginErrorWithFacebook(resultError);
    			    		break;
    			    	case 3:
    			    		if(resultError.equals("")){
    			    			resultError = _activity.getResources().getString(R.string.login_error_facebook);
    			    		}
    			    		_activity.RegisterErrorWithFacebook(resultError);
    			    		break;
    			    	case 4:
    			    		if(resultError.equals("")){
    			    			resultError = _activity.getResources().getString(R.string.login_error_twitter);
    			    		}
    			    		_activity.LoginErrorWithTwitter(resultError);
    			    		break;
    			    	case 5:
    			    		if(resultError.equals("")){
    			    			resultError = _activity.getResources().getString(R.string.login_error_twitter);
    			    		}
    			    		_activity.RegisterErrorWithTwitter(resultError);    			    				    			
    			    		break;
    			    	default:
    			    		break;			    	
    			    }
    			}
    		}		
    	}
    } 
}
