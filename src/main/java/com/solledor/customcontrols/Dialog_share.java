/*
 * Builds a dialog with no title that can't be cancelled, offering share options, and reports which
 * option was tapped to an optional listener. The constructor inflates the layout and styles each
 * option row with an icon font and a letter-spaced text font. It tags the clickable rows "1", "2"
 * and "3" and the cancel button "0", and sends every click to onClick. onClick dismisses first,
 * then passes the tag string and the stored question id to the listener set through
 * set_listenerSelecion. The second row is hidden, so only rows "1" and "3" and cancel can be
 * tapped.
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

public class Dialog_share extends Dialog implements View.OnClickListener{

	/**
	 * Callback that receives the dialog's question id and the tapped row's tag ("1", "2" or "3")
	 * as opc.
	 */
	public interface onProfileDialogSelectionShare{
		public void onProfileSelectionShare(int questionId,String opc);

	}


	private onProfileDialogSelectionShare _listenerSelecion;
	/**
	 * Question id passed back unchanged in every callback; it stays at its default of 0 unless
	 * code in the package assigns it.
	 */
	int _idQuestion;

	public onProfileDialogSelectionShare get_listenerSelecion() {
		return _listenerSelecion;
	}

	public void set_listenerSelecion(
			onProfileDialogSelectionShare _listenerSelecion) {
		this._listenerSelecion = _listenerSelecion;
	}
	
	
	//constructor
	@SuppressWarnings("deprecation")
	public Dialog_share(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toastlistshare);   //xml generado
		// The icon strings set below only render as glyphs when shown in this typeface.
		Typeface font_Icuaq = Typeface.createFromAsset(context.getAssets(), "icoaq.ttf");
		Typeface font_Roboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		
		
		Button botoncancel = (Button) findViewById(R.id.customButtonCancelS);
		botoncancel.setTypeface(font_Icuaq);
		// Tag "0" marks cancel; onClick tells the buttons apart by their tags, so this tag must
		// differ from the three option tags.
		botoncancel.setTag("0");
		
		final LinearLayout btnLayout1 = (LinearLayout) findViewById(R.id.customButtonLayout1S);
		final TextView firstTextView1 = (TextView) findViewById(R.id.firstTextView1S);
		final LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) findViewById(R.id.secondTextView1S);		
		firstTextView1.setTypeface(font_Icuaq);
		firstTextView1.setText(R.string.ficono_share);
		secondTextView1.setTypeface(font_Roboto);
		secondTextView1.setText(R.string.tit_share);
		secondTextView1.setLetterSpacing(6f);
					
		btnLayout1.setTag("1"); //Tag of the whole button
		
		
		final LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.customButtonLayout2S);
		final TextView firstTextView2 = (TextView) findViewById(R.id.firstTextView2S);
		final LetterSpacingTextView secondTextView2 = (LetterSpacingTextView) findViewById(R.id.secondTextView2S);
		firstTextView2.setTypeface(font_Icuaq);
		firstTextView2.setText(R.string.ficono_facebook);
		secondTextView2.setTypeface(font_Roboto);
		secondTextView2.setText(R.string.share_facebook);
		secondTextView2.setLetterSpacing(6f);
					
		btnLayout2.setTag("2"); //Tag of the whole button
		// The second option is hidden, though it still gets a listener below; it can't be tapped
		// while GONE.
		btnLayout2.setVisibility(View.GONE);
		
		final LinearLayout btnLayout3 = (LinearLayout) findViewById(R.id.customButtonLayout3S);
		final TextView firstTextView3 = (TextView) findViewById(R.id.firstTextView3S);
		final LetterSpacingTextView secondTextView3 = (LetterSpacingTextView) findViewById(R.id.secondTextView3S);
		firstTextView3.setTypeface(font_Icuaq);
		firstTextView3.setText(R.string.ficono_mail);
		secondTextView3.setTypeface(font_Roboto);
		secondTextView3.setText(R.string.report_cuaq);
		secondTextView3.setLetterSpacing(6f);
					
		btnLayout3.setTag("3"); //Tag of the whole button
		
				

		// Make sure we're not cancelable when touched outside of the
		// dialog
		setCanceledOnTouchOutside(false);
		// With both of these off, neither an outside touch nor the back key closes the dialog;
		// only the cancel button or a tapped option does.
		setCancelable(false);

		// Add onClickListener to call the listener when clicked
		btnLayout1.setOnClickListener(this);
		btnLayout2.setOnClickListener(this);
		btnLayout3.setOnClickListener(this);
		botoncancel.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Dismissing before notifying means the listener runs with the dialog already closed, for
		// every button, cancel included.
		dismiss();
		String tagPulsado = v.getTag().toString();
		Log.i( "miApp", "tagPulsado en lista profile "+tagPulsado);
		// Cancel's tag "0" is excluded here, so cancel only closes the dialog; with no listener
		// set, the options also just close it.
		if (_listenerSelecion!=null && tagPulsado!="0"){
			_listenerSelecion.onProfileSelectionShare(_idQuestion, tagPulsado);
		}
	}
}
