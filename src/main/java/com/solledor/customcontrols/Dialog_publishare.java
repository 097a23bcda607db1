/*
 * Shows a title-less prompt that cannot be cancelled, using the tutorial layout, with a title
 * text, a hidden image, a cancel button and a next button. createDialog stores the question id and
 * wires fonts, tags and listeners, so it must run before the dialog is used. onClick dismisses the
 * dialog and, for the next button, passes the id and tag "1" to the onProfileDialogSelection
 * listener if one is set.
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
import android.widget.ImageView;

import com.solledor.solledor.R;

public class Dialog_publishare extends Dialog implements View.OnClickListener {

	private onProfileDialogSelection _listenerSelecion;
	int _idQuestion;

	public onProfileDialogSelection get_listenerSelecion() {
		return _listenerSelecion;
	}

	public void set_listenerSelecion(onProfileDialogSelection _listenerSelecion) {
		this._listenerSelecion = _listenerSelecion;
	}

	public Dialog_publishare(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toasttutorial);
	}



	public void createDialog(int idQuestion) {

		_idQuestion = idQuestion;

		Typeface font = Typeface.createFromAsset(getContext().getAssets(),"icoaq.ttf");
		Typeface font2 = Typeface.createFromAsset(getContext().getAssets(),"Roboto-Light.ttf");

		Button botoncancel =(Button)findViewById(R.id.customButtonCancel);
		botoncancel.setTypeface(font);
		botoncancel.setTag("0");
		
		// The drawable is assigned and then set to GONE, so the image takes no space in the
		// layout.
		ImageView image =(ImageView)findViewById(R.id.imagen);		
		image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_profile_setting));
		image.setVisibility(View.GONE);
		
		LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) findViewById(R.id.secondTextView1);	
		secondTextView1.setTypeface(font2);		
		secondTextView1.setText(R.string.tit_publishare);
		
		Button botonsiguiente =(Button)findViewById(R.id.customButtonSiguiente);
		botonsiguiente.setTypeface(font);		
		// "1" marks the next button and "0" the cancel button; onClick forwards whichever tag was
		// tapped.
		botonsiguiente.setTag("1");

		// Back and outside touches are ignored, so only the two buttons close the prompt.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		botoncancel.setOnClickListener(this);
		botonsiguiente.setOnClickListener(this);

	}

	public interface onProfileDialogSelection {
		public void onProfileSelection(int idQuestion, String whatICanDo);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
		String tagPulsado = v.getTag().toString();
		Log.i("miApp", "tagPulsado en lista profile " + tagPulsado);
		// Cancel dismisses the prompt without a callback; next reports the id stored by
		// createDialog.
		if (_listenerSelecion != null && tagPulsado != "0") {
			_listenerSelecion.onProfileSelection(_idQuestion, tagPulsado);
		}
	}

}
