/*
 * Fills rows of a push-notification list. Each row gets a background showing whether the
 * notification is old or new, a text built from its type and user name, an icon-font glyph chosen
 * by type, and a date formatted from its stored milliseconds. getView recycles rows through a
 * PushNotificationViewHolder kept in the row's tag and records the position there; getViewHolder
 * and getPosition let click code map a tapped view back to its item. Type strings are matched
 * exactly against newLike, newCuaq, newRecuaq, newFollower and newComment. The context must be an
 * Activity, since rows are inflated with its inflater.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledor.solledor.R;
import com.solledor.model.PushNotification;
import com.solledor.utils.DateAndTimeUtils;

import java.util.List;

public class PushNotification_item_adapter extends ArrayAdapter<PushNotification>{

	Context _context;
    int _layoutResourceId;  
    List<PushNotification> _dataList = null;
	Typeface _font_Icuaq;
    Typeface _font_Roboto_Medium;
    Typeface _font_Roboto;

    
	

	public PushNotification_item_adapter(Context context, int layoutResourceId, List<PushNotification> data) {
		super(context, layoutResourceId, data);
        this._context = context;
        this._layoutResourceId = layoutResourceId;
        this._dataList = data;
        // Typefaces are loaded once here so rows don't reload the font assets.
        _font_Roboto = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
        _font_Icuaq = Typeface.createFromAsset(getContext().getAssets(), "icoaq.ttf");
        _font_Roboto_Medium = Typeface.createFromAsset(getContext().getAssets(),"Roboto-Medium.ttf");
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PushNotificationViewHolder holder = null;
       
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
            row = inflater.inflate(_layoutResourceId, parent, false);
            
            holder = new PushNotificationViewHolder();
            holder.tvNotification_text = (TextView)row.findViewById(R.id.tv_push_item_list_text);
            holder.tvNotification_text.setTypeface(_font_Roboto_Medium);
            holder.tvNotification_icon = (TextView) row.findViewById(R.id.tv_push_item_list_icon);
            holder.tvNotification_icon.setTypeface(_font_Icuaq);
            holder.tvNotification_date = (TextView) row.findViewById(R.id.tv_push_item_date);
            holder.tvNotification_date.setTypeface(_font_Roboto_Medium);
            holder.ll_push_item = (RelativeLayout) row.findViewById(R.id.rl_push_not_item);
            row.setTag(holder);
        }
        else
        {
            holder = (PushNotificationViewHolder)row.getTag();
        }
        
        // Both branches set the background, so a recycled row never keeps the old or new look of
        // its previous item.
        if (_dataList.get(position).get_isOld()){
        	holder.ll_push_item.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.push_old_selector));
        }else{
        	holder.ll_push_item.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.push_new_selector));
        }
        String notificationText = getTitleForNotificationType(_dataList.get(position).get_TypeOfNotification(),_dataList.get(position).get_userName());
        int resourceStringIcon = getDrawableForNotification(_dataList.get(position).get_TypeOfNotification());

		DateAndTimeUtils datePushUtils = new DateAndTimeUtils();
    	// The milliseconds are passed as their decimal string; for example, 1500 becomes "1500".
    	String dateText =  datePushUtils.getStringDate(_context, String.valueOf(_dataList.get(position).get_currentMilis()));

        holder.tvNotification_text.setText(notificationText);
        // The icon is a string resource shown in the icon font, which is why it is read with
        // getString rather than as a drawable.
        holder.tvNotification_icon.setText(_context.getResources().getString(resourceStringIcon));
        holder.tvNotification_date.setText(dateText);
          
        
        //We have to set the position to know in the controller which follow who press the user.
        holder.position = position;

        return row;
    }




	

	/**
	 * Returns a string resource id, not a drawable. newLike, newRecuaq and newFollower each get
	 * their own glyph, newCuaq and newComment share the comment glyph, and any other type falls
	 * back to the people glyph.
	 */
	private int getDrawableForNotification(String typeNotification){
		int drawableR = R.string.ficono_comment;
		if (typeNotification.equals("newLike")){
			drawableR = R.string.ficono_like;
		}else if (typeNotification.equals("newCuaq")){
			drawableR = R.string.ficono_comment;
		}else if (typeNotification.equals("newRecuaq")){
			drawableR = R.string.ficono_recuaq;
		}else if (typeNotification.equals("newFollower")){
			drawableR = R.string.ficono_people;
		}else if (typeNotification.equals("newComment")){
			drawableR = R.string.ficono_comment;
		}else {
			drawableR = R.string.ficono_people;
		}

		
		return drawableR;
	}
	
	
	
	/**
	 * Builds the text by type. newLike puts the preposiciona string before the user name, then a
	 * space and notificationlike. The other four types put the user name first, then a space and
	 * their own string, so newFollower with user name u1 gives "u1 " followed by
	 * notificationfollow. An unknown type gives an empty string, while its icon still falls back
	 * to people.
	 */
	private String getTitleForNotificationType(String typeNotification, String username){
		String title = "";
		if (typeNotification.equals("newLike")){
			 title =  getContext().getResources().getString(R.string.preposiciona) + username +" " +
					 		getContext().getResources().getString(R.string.notificationlike);
		}else if (typeNotification.equals("newComment")){
			 title =  username+" " + getContext().getResources().getString(R.string.notificationcomment);
		}else if (typeNotification.equals("newRecuaq")){
			 title =  username+" " + getContext().getResources().getString(R.string.notificationrecuaq);
		}else if (typeNotification.equals("newFollower")){
			 title =  username+" " + getContext().getResources().getString(R.string.notificationfollow);
		}else if (typeNotification.equals("newCuaq")){
			 title =  username+" " + getContext().getResources().getString(R.string.notificationcuaq);
		}
		
		
		return title;
	}
	
	

    /**
     * Holder for one row's views, stored in the row's tag; position is refreshed on each bind.
     */
    public static class PushNotificationViewHolder
    {
    	int position;
        TextView  tvNotification_text;
        TextView  tvNotification_icon;
        TextView tvNotification_date;
        RelativeLayout ll_push_item;
    }
    
    public int getPosition(PushNotificationViewHolder fh){
    	return (fh.position);
    }

    
    /**
     * Walks up from v to the nearest view with a tag and returns that tag as the holder.
     */
    public PushNotificationViewHolder getViewHolder (View v){
    	if (v.getTag() == null){
    		return getViewHolder((View)v.getParent());
    	}else{
    		return (PushNotificationViewHolder) v.getTag();
    	}
    	
    }
	

}
