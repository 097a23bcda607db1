/*
 * Fills rows of a notification-settings list: each row shows a setting's text and a checkbox set
 * from its enabled flag. Rows are recycled through a FileHolder stored in the row's tag, which
 * also records the row position. getViewHolder, getPosition, getNotificationText and
 * isNotificationEnabled let click code go from a tapped view to its holder and read the position,
 * the text and the checkbox state from the views. The context must be an Activity, because rows
 * are inflated with its layout inflater.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solledor.solledor.R;
import com.solledor.model.Notification_Setting;

import java.util.List;

public class Notification_Settings_List_adapter extends ArrayAdapter<Notification_Setting>{

	Context _context;
    int _layoutResourceId;    
    List<Notification_Setting> _dataList = null;
    float _xPosPressend = 0;
    Typeface _fontRobotoMedium;

    

	public Notification_Settings_List_adapter(Context context, int layoutResourceId, List<Notification_Setting> data) {
		super(context, layoutResourceId, data);
        this._context = context;
        this._layoutResourceId = layoutResourceId;
        this._dataList = data;
        _fontRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FileHolder holder = null;
       
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
            row = inflater.inflate(_layoutResourceId, parent, false);
            
            holder = new FileHolder();
            holder.tvNotification = (TextView)row.findViewById(R.id.tv_notification);
            holder.checkBoxNotification = (CheckBox) row.findViewById(R.id.checkBox_notification);
            row.setTag(holder);
        }
        else
        {
            holder = (FileHolder)row.getTag();
        }
        holder.tvNotification.setText(_dataList.get(position).get_textNotification());
        // The checkbox is set on every bind, so a recycled row doesn't keep the previous item's
        // checked state.
        holder.checkBoxNotification.setChecked(_dataList.get(position).get_isNotificationEnabled());
        holder.tvNotification.setTypeface(_fontRobotoMedium);

        //We have to set the position to know in the controller which follow who press the user.
        holder.position = position;

        return row;
    }


    public static class FileHolder
    {
    	int position;
        TextView tvNotification;
        CheckBox checkBoxNotification;
        
    }

    public int getPosition(FileHolder fh){
    	return (fh.position);
    }
    
    public String getNotificationText (FileHolder fh){
    	return fh.tvNotification.getText().toString();
    }
    
    /**
     * Reads the checkbox as it stands in the view, which can differ from the model's flag after
     * the user taps it, until the row is bound again.
     */
    public Boolean isNotificationEnabled (FileHolder fh){
    	return fh.checkBoxNotification.isChecked();
    }
    
    /**
     * Climbs the parents from v to the first view that has a tag and returns that tag as the
     * holder, so a tapped checkbox or text view resolves to its row.
     */
    public FileHolder getViewHolder (View v){
    	if (v.getTag() == null){
    		return getViewHolder((View)v.getParent());
    	}else{
    		return (FileHolder) v.getTag();
    	}
    	
    }
}
