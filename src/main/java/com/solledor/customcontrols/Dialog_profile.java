/*
 * Builds a title-less list dialog that cannot be cancelled, in the constructor, with five option
 * rows and a cancel button. Each row pairs an icon glyph in icoaq.ttf with a Roboto Light label
 * spaced by 6 and carries a tag from "1" to "5"; the cancel button carries "0". One click handler
 * serves all six views: it dismisses the dialog, then passes the tapped view's tag to the
 * onProfileDialogSelection listener unless it is the cancel tag. Callers must set the listener
 * before the user taps to receive a choice.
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

public class Dialog_profile extends Dialog implements View.OnClickListener {

	private onProfileDialogSelection _listenerSelecion;

	public onProfileDialogSelection get_listenerSelecion() {
		return _listenerSelecion;
	}

	public void set_listenerSelecion(onProfileDialogSelection _listenerSelecion) {
		this._listenerSelecion = _listenerSelecion;
	}

	public Dialog_profile(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toastlistprofile);


		// Both fonts are read from the app assets each time a dialog is constructed.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "icoaq.ttf");
		Typeface font2 = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		
		Button botoncancel =(Button)findViewById(R.id.customButtonCancel);
		botoncancel.setTypeface(font);
		botoncancel.setTag("0");
		
		// Each row follows one pattern: find the layout, the icon TextView and the spaced label,
		// set fonts and texts, then tag the layout so onClick can report which row was picked.
		LinearLayout btnLayout1 = (LinearLayout) findViewById(R.id.customButtonLayout1);
		TextView firstTextView1 = (TextView) findViewById(R.id.firstTextView1);
		LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) findViewById(R.id.secondTextView1);		
		firstTextView1.setTypeface(font);		
		firstTextView1.setText(R.string.ficono_rec);
		secondTextView1.setTypeface(font2);		
		secondTextView1.setText(R.string.voicenick);		
		secondTextView1.setLetterSpacing(6);
		// By their label resources, the tags mean 1 voice nick, 2 edit description, 3 upload
		// photo, 4 take photo and 5 settings.
		btnLayout1.setTag("1");
		
		LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.customButtonLayout2);
		TextView firstTextView2 = (TextView) findViewById(R.id.firstTextView2);
		LetterSpacingTextView secondTextView2 = (LetterSpacingTextView) findViewById(R.id.secondTextView2);
		 firstTextView2.setTypeface(font);		 
		 firstTextView2.setText(R.string.ficono_description);
		 secondTextView2.setTypeface(font2);		
		 secondTextView2.setText(R.string.edit_description);		
		 secondTextView2.setLetterSpacing(6);
		 btnLayout2.setTag("2");
		 
		 LinearLayout btnLayout3 = (LinearLayout) findViewById(R.id.customButtonLayout3);
		 TextView firstTextView3 = (TextView) findViewById(R.id.firstTextView3);
		 LetterSpacingTextView secondTextView3 = (LetterSpacingTextView) findViewById(R.id.secondTextView3);
		 firstTextView3.setTypeface(font);		 
		 firstTextView3.setText(R.string.ficono_publish);
		 secondTextView3.setTypeface(font2);		
		 secondTextView3.setText(R.string.upload_photo);
		 secondTextView3.setLetterSpacing(6);
		 btnLayout3.setTag("3");		 		
		 
		 LinearLayout btnLayout4 = (LinearLayout) findViewById(R.id.customButtonLayout4);
		 TextView firstTextView4 = (TextView) findViewById(R.id.firstTextView4);
		 LetterSpacingTextView secondTextView4 = (LetterSpacingTextView) findViewById(R.id.secondTextView4);		
		 firstTextView4.setTypeface(font);
		 firstTextView4.setText(R.string.ficono_photo);
		 secondTextView4.setTypeface(font2);		
		 secondTextView4.setText(R.string.take_photo);
		 secondTextView4.setLetterSpacing(6);
		 btnLayout4.setTag("4");
		 

			 
		 LinearLayout btnLayout5 = (LinearLayout) findViewById(R.id.customButtonLayout5);
		 TextView firstTextView5 = (TextView) findViewById(R.id.firstTextView5);
		 LetterSpacingTextView secondTextView5 = (LetterSpacingTextView) findViewById(R.id.secondTextView5);		
		 firstTextView5.setTypeface(font);
		 firstTextView5.setText(R.string.ficono_settings);
		 secondTextView5.setTypeface(font2);		
		 secondTextView5.setText(R.string.action_settings);
		 secondTextView5.setLetterSpacing(6);
		 btnLayout5.setTag("5");
		 
			// Back and outside touches are ignored, so only a row or cancel closes the dialog.
			setCanceledOnTouchOutside(false);
			setCancelable(false);

				btnLayout1.setOnClickListener(this);
				btnLayout2.setOnClickListener(this);
				btnLayout3.setOnClickListener(this);
				btnLayout4.setOnClickListener(this);
				btnLayout5.setOnClickListener(this);
				botoncancel.setOnClickListener(this);

	}


	/**
	 * Receives the chosen row's tag string, from "1" to "5".
	 */
	public interface onProfileDialogSelection {
		public void onProfileSelection(String selection);	
	}

	@Override
	public void onClick(View v) {
		this.dismiss();

		// Tapping the third row dismisses the dialog and sends "3"; tapping cancel only dismisses
		// it.
		String tagPulsado = v.getTag().toString();  
		Log.i("miApp", "tagPulsado en lista profile " + tagPulsado);
		if (_listenerSelecion != null && tagPulsado != "0") {
			_listenerSelecion.onProfileSelection(tagPulsado);
		}
	}
	
	

}
