/*
 * Shows a short, vertically centred toast with a custom error layout: an icon text view set in an
 * icon font and a message with letter spacing in a light Roboto font. createToast does all of the
 * setup and shows the toast, inflating a new layout on each call.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solledor.solledor.R;

public class Toast_error extends Toast {

	public Toast_error(Context context) {
		super(context);


	}

	
	    public void createToast(Activity act, String error_message) {
	        // Get the layout inflater
	        LayoutInflater inflater = act.getLayoutInflater();

	        // Inflate the Layout
	        final View layout = inflater.inflate(R.layout.toasterror,
	                (ViewGroup) act.findViewById(R.id.toast_layout_error));
	        
	        // The icon's text comes from the layout; only its font is set here.
	        Typeface font = Typeface.createFromAsset(act.getAssets(),"icoaq.ttf");
	        // error icon
	        TextView text1 = (TextView) layout.findViewById(R.id.textoiconoerror);
	        text1.setTypeface(font);
	        
	        Typeface font2 = Typeface.createFromAsset(act.getAssets(),"Roboto-Light.ttf");

	        LetterSpacingTextView text2 = (LetterSpacingTextView) layout.findViewById(R.id.textomensajeerror);
	        text2.setText(error_message);
	        text2.setTypeface(font2);
	        // The spacing value goes to LetterSpacingTextView's own setter.
	        text2.setLetterSpacing(6.0f);
	        
	        // Centred vertically with no x or y offset.
	        this.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        this.setDuration(Toast.LENGTH_SHORT);
	        this.setView(layout);
	        this.show();
	    }


}
