/*
 * Shows a title-less dialog that cannot be cancelled, with one icon option, a cancel button and a
 * message line. createDialog binds views, fonts, tags and listeners, so it must run after
 * construction and before any click. onClick dismisses the dialog and, unless cancel was pressed,
 * passes the stored question id and the pressed view's tag to the registered
 * onProfileDialogSelection listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledor.solledor.R;

public class Dialog_buttons extends Dialog implements View.OnClickListener {

	private onProfileDialogSelection _listenerSelecion;
	int _idQuestion;

	public onProfileDialogSelection get_listenerSelecion() {
		return _listenerSelecion;
	}

	public void set_listenerSelecion(onProfileDialogSelection _listenerSelecion) {
		this._listenerSelecion = _listenerSelecion;
	}

	public Dialog_buttons(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toastbuttons);
	}

	/**
	 * idQuestion is kept for the callback; ficono is shown as a glyph in the icon font, and text
	 * is the message.
	 */
	public void createDialog(int idQuestion, String ficono, String text) {


		_idQuestion = idQuestion;

		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "icoaq.ttf");

		LinearLayout botonLinearLayout = (LinearLayout) findViewById(R.id.toast_layout_botones_contenido_iconos);
		// Tag "1" is the value handed to the listener when this option is tapped; the cancel
		// button carries "0".
		botonLinearLayout.setTag("1");
		TextView botonlocation = (TextView) findViewById(R.id.boton_location_toast);
		botonlocation.setTypeface(font);
		botonlocation.setText(ficono);

		Button botoncancelar = (Button) findViewById(R.id.boton_cancel_toast);
		botoncancelar.setTypeface(font);
		botoncancelar.setText(R.string.ficono_cancel);
		botoncancelar.setTag("0");


		Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
		LetterSpacingTextView text2 = (LetterSpacingTextView) findViewById(R.id.textomensajebotones);

		text2.setText(text);
		text2.setTypeface(font2);
		text2.setLetterSpacing(6);

		// With both flags off, back and outside touches are ignored, so only the two buttons close
		// the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		botoncancelar.setOnClickListener(this);
		botonLinearLayout.setOnClickListener(this);


	}

	public interface onProfileDialogSelection {
		public void onProfileSelection(int idQuestion, String whatICanDo);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so the dialog closes even when no listener is set or cancel was tapped.
		this.dismiss();
		String tagPulsado = v.getTag().toString();
		Log.i("miApp", "tagPulsado en lista profile " + tagPulsado);
		if (_listenerSelecion != null && tagPulsado != "0") {
			_listenerSelecion.onProfileSelection(_idQuestion, tagPulsado);
		}
	}

}
