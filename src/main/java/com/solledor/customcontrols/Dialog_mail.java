/*
 * Shows a title-less dialog that cannot be cancelled and asks for a mail address, with a send
 * button showing an icon glyph, a cancel button, a message and an EditText. createDialog binds
 * views, tags and listeners, so it must run before any click. onClick dismisses the dialog, then
 * reports the typed text and the button's tag to the onMailDialogSelection listener. It does so
 * only when a listener is set, send was pressed and the text is not empty.
 */
package com.solledor.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solledor.solledor.R;

public class Dialog_mail extends Dialog implements View.OnClickListener {
	
	EditText _et_textMail;

	private onMailDialogSelection _listenerSelecion;

	String _mailToResetPassword;
	
	
	public onMailDialogSelection get_listenerSelecion() {
		return _listenerSelecion;
	}
	public void set_listenerSelecion(onMailDialogSelection _listenerSelecion) {
		this._listenerSelecion = _listenerSelecion;
	}
	
	
	public Dialog_mail(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toast_mail);
	}
	
	
	
	
	
	
	/**
	 * ficono becomes the send button's text in the icon font, and text becomes the message above
	 * the field.
	 */
	public void  createDialog(int idQuestion, String ficono, String text){
		
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "icoaq.ttf");
		
		Button botonlocation = (Button) findViewById(R.id.boton_mail_toast);				
		botonlocation.setTypeface(font);		
		botonlocation.setText(ficono);
		// "1" marks the send button and "0" the cancel button; onClick compares these tags with
		// equals.
		botonlocation.setTag("1");

		Button botoncancelar =(Button)findViewById(R.id.boton_cancel_mail_toast);
		botoncancelar.setTypeface(font);
		botoncancelar.setText(R.string.ficono_cancel);		
		botoncancelar.setTag("0");
		
		_et_textMail = (EditText) findViewById(R.id.et_mail_toast);
		
		Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
		LetterSpacingTextView text2 = (LetterSpacingTextView) findViewById(R.id.textomensajemail);

		text2.setText(text);
		text2.setTypeface(font2);
		text2.setLetterSpacing(6);
			
		_et_textMail.setTypeface(font2);
		
		
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		botonlocation.setOnClickListener(this);
		botoncancelar.setOnClickListener(this);
		


	}
	
	public interface onMailDialogSelection {
		public void onMailSelection(String mail, String selection);	
	}

	@Override
	public void onClick(View v) {
		this.dismiss();

		String tagPulsado = v.getTag().toString();  
		Log.i("miApp", "tagPulsado en lista mail " + tagPulsado);
		
		
		// Read after dismiss, since the EditText still holds its text. Tapping send with an empty
		// field closes the dialog without calling the listener.
		String textNewMail = _et_textMail.getText().toString();  
		Log.i("miApp", "onClick en mail 0");
		if (textNewMail != null){
			Log.i("miApp", "onClick en mail 1");
				if (_listenerSelecion != null && !tagPulsado.equals("0") && !textNewMail.equals("") ) {
					Log.i("miApp", "onClick en mail 2");
					_listenerSelecion.onMailSelection(textNewMail, tagPulsado);
					Log.i("miApp", "onClick en mail 3");
				}
				} 
	}
	

	
}
