/*
 * Tab view that inflates its layout into itself and holds a text label and an icon glyph. The
 * constructor runs init, which loads Roboto-Light for the label and the icoaq.ttf icon font for
 * the icon, both from assets. setTexts later fills both views, which keep those typefaces.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledor.solledor.R;

public class Button_two_texts extends LinearLayout
{

    public Button_two_texts(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // init casts the context to Activity for its inflater, so a non-Activity context throws
        // here.
        init(context);
    }

    private void init(Context context)
    {
    
    	((Activity) context).getLayoutInflater().inflate(R.layout.tab_searchcuaq_layout, this , true);
    	
    	// para las fuentes de android.
        Typeface _font_Roboto = Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf");
        // para las fuentes de iconoaq
        Typeface font = Typeface.createFromAsset(getResources().getAssets(),"icoaq.ttf");
        
		// seteo las fuentes del tab Buscador...
        TextView _tv_text = (TextView) findViewById(R.id.tv_tab_buscador);        
        TextView _tv_icon = (TextView) findViewById(R.id.tv_img_tab_buscador);
        _tv_text.setTypeface(_font_Roboto);
        _tv_icon.setTypeface(font);     
    }

    /**
     * The first argument goes to the label and the second to the icon glyph.
     */
    public void setTexts(String text_buscador, String text_icon) { 

		// seteo los textos del tab Buscador...
        TextView _tv_text = (TextView) findViewById(R.id.tv_tab_buscador);        
        TextView _tv_icon = (TextView) findViewById(R.id.tv_img_tab_buscador);
        _tv_text.setText(text_buscador);
        _tv_icon.setText(text_icon);	
    }    
}
