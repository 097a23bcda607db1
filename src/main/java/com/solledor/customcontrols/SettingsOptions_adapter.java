/*
 * Backs a settings list with rows of text, where each row is a plain item, a separator, a
 * social-network item or a button, depending on which add method appended it. Each add method
 * appends the text to mData, records its index in the matching TreeSet and notifies observers.
 * getItemViewType reads those sets so that getView can inflate a different layout per type and
 * reuse recycled rows through a ViewHolder kept as the view's tag. Network rows at positions 4 and
 * 5 get icon text and colours each time they are bound.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solledor.solledor.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class SettingsOptions_adapter extends BaseAdapter   {

	/**
	 * Row texts in insertion order; an index here is the position the list shows, so the index
	 * sets below stay valid only while items are appended and never removed or reordered.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
    private LayoutInflater mInflater;
    /**
     * Indexes of separator rows; mButtonSet and mNetworkSet hold the indexes of button and network
     * rows in the same way.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private TreeSet<Integer> mButtonSet = new TreeSet<Integer>(); 
    private TreeSet<Integer> mNetworkSet = new TreeSet<Integer>(); 

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;
    private final static int TYPE_NETWORK = 2;
    private final static int TYPE_BUTTON = 3;
    /**
     * Equals the number of distinct types (4); the list sizes its view-recycling pools with it, so
     * it must stay above the largest TYPE_ value.
     */
    private final static int TYPE_MAX_COUNT = TYPE_BUTTON + 1;

    int _layoutResourceId;    
    Context _context;
    Typeface _font_Roboto;

	
	public SettingsOptions_adapter(Context context) {
        _context = context;
        // The font is loaded once here and is applied to each row's main text in getView.
        _font_Roboto= Typeface.createFromAsset(_context.getAssets(),"Roboto-Medium.ttf");
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }
    
    public void addSeparatorItem(final String item) {
        mData.add(item);
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }
    
    public void addNetworkItem(final String item) {
        mData.add(item);
        // save network item position
        mNetworkSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void addButtonItem(final String item) {
        mData.add(item);
        // save button position
        mButtonSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Sets are checked in the order separator, button, network; an index in more than one set
        // takes the first match, and an index in none is a plain item.
        return 	mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : mButtonSet.contains(position) ? TYPE_BUTTON : 
        		mNetworkSet.contains(position) ? TYPE_NETWORK : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are unique but change if rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // A row is built only when no recycled view is passed; the list hands back recycled views
        // of the same type only, so the tag read below matches this layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.settings_list_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.text);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.settings_list_separator, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                    break;
                case TYPE_NETWORK:
                    holder.textView = (TextView)mInflater.inflate(R.layout.settings_list_item, null).findViewById(R.id.text);
                    convertView = mInflater.inflate(R.layout.settings_list_social_network_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textName);
                    holder.textViewImg = (TextView)convertView.findViewById(R.id.textImg);
                    break;
                case TYPE_BUTTON:
                    convertView = mInflater.inflate(R.layout.settings_list_button_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textButton);
                    break;
            }
            // Storing the holder as the tag lets later binds skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so every property that varies between rows
        // has to be set here.
        holder.textView.setTypeface(_font_Roboto);
        holder.textView.setText(mData.get(position));
        if (type==TYPE_NETWORK) {
        	// The icon-font asset is loaded again on every network-row bind.
        	Typeface font = Typeface.createFromAsset(_context.getAssets(),"icoaq.ttf");
            holder.textViewImg.setTypeface(font);
        	// Only positions 4 and 5 get icon text and colour here; other network positions get
        	// neither set in this block.
        	if (position == 4){
        		holder.textViewImg.setText(_context.getResources().getString(R.string.ficono_facebook));
        		holder.textViewImg.setTextColor(_context.getResources().getColor(R.color.selector_text_color_facebook_settings));
        		holder.textView.setTextColor(_context.getResources().getColor(R.color.selector_text_color_facebook_settings));
        	} else if (position == 5){
        		holder.textViewImg.setText(_context.getResources().getString(R.string.ficono_twitter));
        		holder.textViewImg.setTextColor(_context.getResources().getColor(R.color.selector_text_color_twitter_settings));
        		holder.textView.setTextColor(_context.getResources().getColor(R.color.selector_text_color_twitter_settings));
        	}
        }
        return convertView;
    }

    /**
     * Caches a row's text views; textViewImg is filled in only for network rows.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView textViewImg;
    }
}
