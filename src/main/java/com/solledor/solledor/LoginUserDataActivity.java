package com.solledor.solledor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solledor.customcontrols.Dialog_mail;
import com.solledor.customcontrols.Toast_error;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.ResetPasswordClass;
import com.solledor.settings.UpdateResetPwdTask;
import com.solledor.utils.StringAppUtils;
import com.google.gson.Gson;

/**
 * Form of the user data. The int extra "loginType" says what it is for: 0 login with user name and
 * password, 1 sign up with user name, e-mail and password, 3 and 5 the user name to sign up with
 * the Facebook or Twitter account that the server did not know.
 */
public class LoginUserDataActivity extends LoginProcessActivity implements Dialog_mail.onMailDialogSelection {

	int _loginType;

	EditText _etUsername, _etMail, _etPassword;

	// Lo que el usuario ha escrito, para guardarlo cuando solledor lo acepte
	String _username = "", _mail = "", _password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_user_data);

		// Errors of login and sign up are shown on this screen.
		_currentLoginScreen = LoginActivityType.LOGIN_USER_DATA;

		_loginType = getIntent().getIntExtra("loginType", 0);

		_etUsername = (EditText) findViewById(R.id.et_username_LU);
		_etMail = (EditText) findViewById(R.id.et_mail_LU);
		_etPassword = (EditText) findViewById(R.id.et_password_LU);
		Button button_send = (Button) findViewById(R.id.bt_send_LU);
		Button button_forgot = (Button) findViewById(R.id.bt_forgot_LU);

		// The e-mail is asked only to sign up, the password not for Facebook or Twitter, and the
		// password reset is offered only to log in.
		if (_loginType != 1) {
			_etMail.setVisibility(View.GONE);
		}
		if (_loginType == 3 || _loginType == 5) {
			_etPassword.setVisibility(View.GONE);
		}
		if (_loginType == 0) {
			button_send.setText(R.string.login);
		} else {
			button_send.setText(R.string.sign_up);
			button_forgot.setVisibility(View.GONE);
		}
	}

	public void Click_Send_User_Data(View v) {
		_username = _etUsername.getText().toString();
		_mail = _etMail.getText().toString();
		_password = _etPassword.getText().toString();

		StringAppUtils stringChecker = new StringAppUtils();

		if (!stringChecker.checkForStringPattern(_username)) {
			Toast_error toastError = new Toast_error(this);
			toastError.createToast(this, getResources().getString(R.string.error_username_pattern));
		} else if (_loginType == 1 && (_mail.equals("") || stringChecker.textHasSpaces(_mail))) {
			Toast_error toastError = new Toast_error(this);
			toastError.createToast(this, getResources().getString(R.string.error_mail));
		} else if (_loginType == 1 && !stringChecker.isCharLenghtMoreOrEqual(_password, 8)) {
			Toast_error toastError = new Toast_error(this);
			toastError.createToast(this, getResources().getString(R.string.min_quantity_password));
		} else {
			switch (_loginType) {
			case 0:
				askSolledorToLoginFromSolleDor(_username, _password);
				break;
			case 1:
				// The form has no repeat field nor date of birth.
				askSolledorToRegisterFromSolledor(_username, _mail, _password, _password, null, "1");
				break;
			case 3:
				askSolledorToRegisterFromFacebook(_username, "3");
				break;
			case 5:
				askSolledorToRegisterFromTwitter(_username, "5");
				break;
			default:
				break;
			}
		}
	}

	// Solledor me manda el id user: lo guardo, y las credenciales para el login automatico
	@Override
	public void LoginCorrectWithSolleDor(String userId) {
		SolleDorSessionUtils prefsSolledor = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs",
				MODE_PRIVATE));
		// getInfoUser reads the id back from preferences.
		prefsSolledor.saveSolledorUserId(userId);
		prefsSolledor.saveSolleDorCredentials(_username, _password, _mail);

		super.LoginCorrectWithSolleDor(userId);
	}

	// Despues de registrarme en solledor, me logueo
	@Override
	public void RegisterSuccessWithSolleDor() {

		SetShowTutorialValue("true");
		stopMyProgressBar();

		sendTextToFlurry("LOG_SOLLEDOR", "Registro solleDor correcto");

		askSolledorToLoginFromSolleDor(_username, _password);
	}

	public void Click_Forgot_Password(View v) {
		Dialog_mail dialogMail = new Dialog_mail(this, false, null);
		dialogMail.set_listenerSelecion(this);
		dialogMail.createDialog(0, getResources().getString(R.string.ficono_mail),
				getResources().getString(R.string.reset_password_message));
		dialogMail.show();
	}

	// Pido a solledor que mande el correo para cambiar la contrasena
	@Override
	public void onMailSelection(String mail, String selection) {
		ResetPasswordClass resetPassword = new ResetPasswordClass(mail, getResources().getString(R.string.phonelanguage));
		Gson gson = new Gson();
		String jsonReset = gson.toJson(resetPassword);

		UpdateResetPwdTask resetTask = new UpdateResetPwdTask();
		resetTask.execute(jsonReset, Constants.URL_API_RESET_PASSWORD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopMyProgressBar();
	}
}
