/*
 * Builds a title-less list dialog that cannot be cancelled, entirely in the constructor. It has
 * four rows, each an icon glyph in icoaq.ttf beside a Roboto Light label spaced by 6, plus a
 * cancel button. Every row and the cancel button share one click handler that only dismisses the
 * dialog, so no choice is reported to any caller. showDialog just calls show.
 */
package com.solledor.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledor.solledor.R;

public class Dialog_cuaq extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Protected, so only code in this package or a subclass can create the dialog.
	 */
	protected Dialog_cuaq(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toastlistshare);


		// Both fonts are loaded from the app assets each time a dialog is built; the icon glyphs
		// come from string resources drawn in icoaq.ttf.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "icoaq.ttf");
		Typeface font2 = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		
		Button botoncancel =(Button)findViewById(R.id.customButtonCancel);
		botoncancel.setTypeface(font);		

		// Each row repeats one pattern: find the row layout, its icon TextView and its
		// LetterSpacingTextView, then set fonts, texts and spacing.
		LinearLayout btnLayout1 = (LinearLayout) findViewById(R.id.customButtonLayout1);
		TextView firstTextView1 = (TextView) findViewById(R.id.firstTextView1);
		LetterSpacingTextView secondTextView1 = (LetterSpacingTextView) findViewById(R.id.secondTextView1);		
		firstTextView1.setTypeface(font);		
		firstTextView1.setText(R.string.ficono_notification);
		secondTextView1.setTypeface(font2);		
		secondTextView1.setText(R.string.activate_notifications);
		secondTextView1.setLetterSpacing(6);
		
		LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.customButtonLayout2);
		TextView firstTextView2 = (TextView) findViewById(R.id.firstTextView2);
		LetterSpacingTextView secondTextView2 = (LetterSpacingTextView) findViewById(R.id.secondTextView2);
		 firstTextView2.setTypeface(font);		 
		 firstTextView2.setText(R.string.ficono_cancel);
		 secondTextView2.setTypeface(font2);		
		 secondTextView2.setText(R.string.disable_recuaqs);		
		 secondTextView2.setLetterSpacing(6);
		
		 LinearLayout btnLayout3 = (LinearLayout) findViewById(R.id.customButtonLayout3);
		 TextView firstTextView3 = (TextView) findViewById(R.id.firstTextView3);
		 LetterSpacingTextView secondTextView3 = (LetterSpacingTextView) findViewById(R.id.secondTextView3);
		 firstTextView3.setTypeface(font);		 
		 firstTextView3.setText(R.string.ficono_mail);
		 secondTextView3.setTypeface(font2);		
		 secondTextView3.setText(R.string.activate_notifications);
		 secondTextView3.setLetterSpacing(6);
				
		 LinearLayout layout = (LinearLayout) findViewById(R.id.customButtonLayout4);
		 TextView firstTextView4 = (TextView) findViewById(R.id.firstTextView4);
		 LetterSpacingTextView secondTextView4 = (LetterSpacingTextView) findViewById(R.id.secondTextView4);

		 firstTextView4.setTypeface(font);
		 firstTextView4.setText(R.string.ficono_password);
		 secondTextView4.setTypeface(font2);		
		 secondTextView4.setText(R.string.block);		
		 secondTextView4.setLetterSpacing(6);
		 
		 
			// Back and outside touches are ignored, so only a tap on a row or on cancel closes the
			// dialog.
			setCanceledOnTouchOutside(false);
			setCancelable(false);

				btnLayout1.setOnClickListener(this);
				btnLayout2.setOnClickListener(this);
				btnLayout3.setOnClickListener(this);
				layout.setOnClickListener(this);
				botoncancel.setOnClickListener(this);




	}
	public void showDialog(){
		this.show();
	}



	@Override
	public void onClick(View v) {
		// The clicked view is never inspected; rows and cancel all behave the same.
		dismiss();		
	}

}
