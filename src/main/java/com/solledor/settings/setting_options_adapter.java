/*
 * Feeds a settings ListView with rows of four kinds (plain, separator, social network and button),
 * all kept as strings in one list. Each add method appends the text and, for the special kinds,
 * records its index in a TreeSet, then calls notifyDataSetChanged so the list redraws.
 * getItemViewType looks the position up in those sets. getView inflates the matching layout, keeps
 * its TextViews in a ViewHolder tag, and fills in the text, the Roboto font and, for network rows,
 * an icon glyph and color.
 */
package com.solledor.settings;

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

public class setting_options_adapter extends BaseAdapter {
	
	Typeface _font_Roboto;
	Context _context;
    private ArrayList<String> mData = new ArrayList<String>();
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private TreeSet<Integer> mButtonSet = new TreeSet<Integer>();
    private TreeSet<Integer> mNetworkSet = new TreeSet<Integer>();
    private LayoutInflater mInflater;
    
  
    /**
     * Type values 0 to 3 must stay below getViewTypeCount, which is why TYPE_MAX_COUNT is 4 even
     * though it sits among the type constants.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = 4;
    private static final int TYPE_NETWORK = 2;
    private static final int TYPE_BUTTON = 3;
    int _layoutResourceId;
    

    public setting_options_adapter(Context context) {
        _context = context;
        _font_Roboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSeparatorItem(final String item) {
        mData.add(item);
        // The index is taken after the add, so the first item added sits at 0; nothing removes
        // items, so recorded indices stay valid.
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }
    
    public void addNetworkItem(final String item) {
        mData.add(item);
        mNetworkSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }
    
    public void addButtonItem(final String item) {
        mData.add(item);
        mButtonSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A position found in several sets resolves in the order separator, button, network, then
        // plain item.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : (mButtonSet.contains(position) ? TYPE_BUTTON : (mNetworkSet.contains(position) ? TYPE_NETWORK : TYPE_ITEM));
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
        return position;
    }
    
    public static class ViewHolder {
        public TextView textView;
        public TextView textViewImg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        int type = getItemViewType(position);
        
        // ListView passes back only views of the same type as this position, so a recycled view's
        // tag holds a ViewHolder with the fields this type needs.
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
                	View itemView = mInflater.inflate(R.layout.settings_list_item, null);
                	holder.textView = (TextView) itemView.findViewById(R.id.text);
                    convertView = mInflater.inflate(R.layout.settings_list_social_network_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textName);
                    holder.textViewImg = (TextView)convertView.findViewById(R.id.textImg);
                	break;
                case TYPE_BUTTON:
                	convertView = mInflater.inflate(R.layout.settings_list_button_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textButton);
                	break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Font and text are set on every bind because a recycled row still shows the last
        // position's values.
        holder.textView.setTypeface(_font_Roboto);

        holder.textView.setText(mData.get(position));
         if (type == TYPE_NETWORK){
        	Typeface font = Typeface.createFromAsset(_context.getAssets(), "icoaq.ttf");
        	holder.textViewImg.setTypeface(font);
    		// Icons depend on absolute position, so network rows get a glyph and color only when
    		// added at indices 4 and 5, for example after four earlier rows; any other network
    		// position gets the icon font but no glyph or color here.
    		if (position == 4){
    			holder.textViewImg.setText(_context.getResources().getString(R.string.ficono_facebook));
    			holder.textViewImg.setTextColor(_context.getResources().getColor(R.color.selector_text_color_facebook_settings));
    			holder.textView.setTextColor(_context.getResources().getColor(R.color.selector_text_color_facebook_settings));    			
    		}
    		else {
    			if (position == 5){
    				holder.textViewImg.setText(_context.getResources().getString(R.string.ficono_twitter));
    				holder.textViewImg.setTextColor(_context.getResources().getColor(R.color.selector_text_color_twitter_settings));
    				holder.textView.setTextColor(_context.getResources().getColor(R.color.selector_text_color_twitter_settings));
    			}
    		}
        }

        return convertView;
    }

}
