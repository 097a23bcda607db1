/*
 * Shows a long, vertically centred toast with a custom information layout: an icon text view set
 * in an icon font and a message with letter spacing in a light Roboto font. createToast does all
 * of the setup and shows the toast, inflating a new layout on each call.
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

public class Toast_info extends Toast {

	public Toast_info(Context context) {
		super(context);


	}

	
	    public void createToast(Activity act, String info_message) {
	        // Get the layout inflater
	        LayoutInflater inflater = act.getLayoutInflater();

	        // Inflate the Layout
	        final View layout = inflater.inflate(R.layout.toastinformation,
	                (ViewGroup) act.findViewById(R.id.toast_layout_informacion));
	        
	        Typeface font = Typeface.createFromAsset(act.getAssets(),"icoaq.ttf");
	        // information icon
	        TextView text1 = (TextView) layout.findViewById(R.id.textoiconoinformacion);
	        text1.setTypeface(font);
	        // Unlike the error toast, the icon text is set here from a string resource.
	        text1.setText(R.string.ficono_profile);
	        
	        Typeface font2 = Typeface.createFromAsset(act.getAssets(),"Roboto-Light.ttf");

	        LetterSpacingTextView text2 = (LetterSpacingTextView) layout.findViewById(R.id.textomensajeinformacion);
	        text2.setText(info_message);
	        text2.setTypeface(font2);
	        text2.setLetterSpacing(6.0f);
	        
	        this.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        // Information messages stay on screen for LENGTH_LONG, against LENGTH_SHORT for
	        // errors.
	        this.setDuration(Toast.LENGTH_LONG);
	        this.setView(layout);
	        this.show();
	    }


}
