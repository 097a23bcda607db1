/*
 * Tab view that inflates its layout into itself and shows an icon-font glyph in one TextView. The
 * constructor runs init, which inflates the layout and sets the icoaq.ttf typeface, and setTexts
 * only changes the text. The glyph therefore relies on the typeface that init already set.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledor.solledor.R;

public class Button_tab_cuaqs extends LinearLayout
{

    public Button_tab_cuaqs(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be an Activity, because init casts it to reach the layout inflater.
        init(context);
    }

    private void init(Context context)
    {
    
    	((Activity) context).getLayoutInflater().inflate(R.layout.tab_cuaqs_layout, this , true);
    	
    	// para las fuentes de iconoaq
    	Typeface font = Typeface.createFromAsset(getResources().getAssets(),"icoaq.ttf");
    	
		// seteo la fuente del tab Cuaqs Seguidos
        TextView _tv_icon = (TextView) findViewById(R.id.tv_img_tab_cuaqs_seguidos);
        _tv_icon.setTypeface(font);
		
    }

    public void setTexts(String text_icon) { 

        // seteo el texto del tab Cuaqs Seguidos
        TextView _tv_icon = (TextView) findViewById(R.id.tv_img_tab_cuaqs_seguidos);
        _tv_icon.setText(text_icon);
    }
    
}
