/*
 * Supplies list items for an array of SoundEffect objects, each shown as a title in a text font
 * and an icon in an icon font, and marked selected when its effect is flagged.
 * updateSelectedPosition keeps at most one effect flagged by clearing the previously selected
 * index before flagging the new one. The flag only shows on views drawn after the change.
 */
package com.solledor.customcontrols;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solledor.solledor.R;
import com.solledor.model.SoundEffect;

public class HAdapter extends BaseAdapter {

    private SoundEffect[] dataObjects;
    Typeface _font_Icuaq;
    Typeface _font_Roboto;
    /**
     * -1 means nothing has been selected yet.
     */
    int _lastPositionSelected = -1;
    
    public HAdapter (SoundEffect[] d, Typeface font_icons, Typeface font_text) {
    	dataObjects = d;
    	_font_Icuaq = font_icons;
    	_font_Roboto = font_text;
    }
    
    /**
     * Example: selecting 2 and then 5 clears index 2, flags index 5 and stores 5. A negative
     * position clears the old flag but keeps the old index stored.
     */
    public void updateSelectedPosition(int position){
    	
    	if (_lastPositionSelected > -1){
    		dataObjects[_lastPositionSelected].setSelectedEffect(false);
    	}
    	
    	if (position > -1){
    		dataObjects[position].setSelectedEffect(true);
    		_lastPositionSelected = position;
    	}
    }

    @Override
    public int getCount() {
    	return dataObjects.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no recycled state
        // needs resetting; that is why only the selected case is set below.
        View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_effect_list_item, null);
        
        TextView title_effect = (TextView) retval.findViewById(R.id.title_effect);                
        title_effect.setTypeface(_font_Roboto);
        title_effect.setText(dataObjects[position].getTitulo());

        TextView img_effect = (TextView) retval.findViewById(R.id.icono_effect);
        img_effect.setTypeface(_font_Icuaq);
        img_effect.setText(dataObjects[position].getIcono());
        
        if (dataObjects[position].getSelectedEffect()){
        	retval.setSelected(true);        	
        }
        
        return retval;
    }


}
