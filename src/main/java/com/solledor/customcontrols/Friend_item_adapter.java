/*
 * Fills list rows for a list of Friend objects: each row shows "@" plus the username, an info
 * line, a round photo loaded from external storage and a follow button. getView reuses recycled
 * rows through a FileHolder kept in the row's tag and records the row position in it.
 * getViewHolder, getPosition and getUsername let click code map a tapped view back to that holder,
 * its position and the shown name. The follow button's text comes from the friend's followed flag,
 * and the button is hidden for the user whose id is stored in the session preferences. The context
 * must be an Activity, because rows are inflated with its layout inflater.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solledor.solledor.Constants;
import com.solledor.solledor.R;
import com.solledor.login.SolleDorSessionUtils;
import com.solledor.model.Friend;
import com.solledor.utils.BitmapCacheUtils;
import com.solledor.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class Friend_item_adapter extends ArrayAdapter<Friend>{

	Context _context;
    int _layoutResourceId;    
    /**
     * Rows are read from this list; set_dataList replaces only this reference and not the list
     * held by the ArrayAdapter superclass, so getCount still follows the list given to the
     * constructor.
     */
    List<Friend> _dataList = null;
    Typeface _fontRoboto;
    Typeface _fontRobotoMedium;

    
	public List<Friend> get_dataList() {
		return _dataList;
	}

	public void set_dataList(List<Friend> _dataList) {
		this._dataList = _dataList;
	}

	public Friend_item_adapter(Context context, int layoutResourceId, List<Friend> data) {
		super(context, layoutResourceId, data);
        this._context = context;
        this._layoutResourceId = layoutResourceId;
        this._dataList = data;
        // Typefaces are loaded once here so getView doesn't reload the font assets for every row.
        _fontRoboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        _fontRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FileHolder holder = null;
       
        // A null convertView means there is no recycled row: inflate one, look up its views, set
        // their fonts once and keep them in a holder. Recycled rows reuse the holder from their
        // tag.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
            row = inflater.inflate(_layoutResourceId, parent, false);
            
            holder = new FileHolder();
            holder.tvName = (TextView)row.findViewById(R.id.tvFriendName);
            holder.tvName.setTypeface(_fontRobotoMedium);
            holder.tvInfo1 = (TextView)row.findViewById(R.id.tv_friend_info);
            holder.tvInfo1.setTypeface(_fontRobotoMedium);
            holder.imgPhoto = (ImageView)row.findViewById(R.id.imgFriendPhoto);
            holder.buttonFollow = (Button) row.findViewById(R.id.bt_follow_friend);
            holder.buttonFollow.setTypeface(_fontRobotoMedium);
            
            row.setTag(holder);
        }
        else
        {
            holder = (FileHolder)row.getTag();
        }
        holder.tvName.setText("@"+_dataList.get(position).getUsername());
        holder.tvInfo1.setText(_dataList.get(position).getInfo1());

		ImageUtils imageUrlGetter = new ImageUtils();
    	
		// With a URL, the photo file name is the friend id followed by the string ImageUtils
		// derives from that URL. Without one it is the id alone, so id "42" looks for
		// PATH_SD/42.jpg.
		if (_dataList.get(position).getUrl() != null){
	    	String urlNeeded =  imageUrlGetter.getStringUrlImage(_dataList.get(position).getUrl());
	    	urlNeeded = _dataList.get(position).getId() + urlNeeded;
	    	getPhotoUser(holder,urlNeeded);
		}else{
			getPhotoUser(holder,_dataList.get(position).getId());
		}

        
        //We have to set the position to know in the controller which follow who press the user.
        holder.position = position;
        
        // The session read and the id comparison sit in this try. If either throws, for example
        // when getId() returns null, the catch still gives the button the follow text but leaves
        // its visibility as the recycled row had it.
        try {
        	SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils ( _context.getSharedPreferences(
                    "SolleDorPrefs", Context.MODE_PRIVATE));
        	String userIdLogged = cuaqRetrieverData.getUserIdFromSolledor();
        	// Hide the follow button on the logged-in user's own row; the else branch must show it
        	// again because a recycled row may still be GONE from an earlier item.
        	if (_dataList.get(position).getId().equals(userIdLogged)){
        		holder.buttonFollow.setVisibility(View.GONE);
        	}else{
        		holder.buttonFollow.setVisibility(View.VISIBLE);
        	}
        	
	        // Followed friends get the noseguir text and all others get the follow text.
	        if (!_dataList.get(position).get_isFollowed() ) {
	        	holder.buttonFollow.setText(getContext().getResources().getString(R.string.follow));
	        }else{
	        	holder.buttonFollow.setText(getContext().getResources().getString(R.string.noseguir));
	        }	
        }
        catch (Exception e) {
        	Log.i( "miApp","Da error" );
        	holder.buttonFollow.setText(getContext().getResources().getString(R.string.follow));
        }
        
        
        return row;
    }
    
    /**
     * Looks up PATH_SD/<userIdList>.jpg. If the file exists, a bitmap from BitmapCacheUtils for
     * that key is preferred; otherwise the file is decoded and rounded. If the file is missing or
     * no bitmap results, silueta_mini is shown, so a recycled row never keeps the previous
     * friend's photo.
     */
    private void getPhotoUser(FileHolder fh, String userIdList){
		//First we try to load the user's image from sd card
		String pathFile = Constants.PATH_SD+"/" + userIdList +".jpg";
		File file = new File(pathFile);
		
		if (file.exists()) {
			Log.i( "miApp","" );
			//Try to get the user's image from memory cache,
			//otherwise decode it from the file
			BitmapCacheUtils bmUtils = new BitmapCacheUtils();
			Bitmap escaledAndRoundedBitmap = bmUtils.getBitmapImage(userIdList);
				
			if (escaledAndRoundedBitmap == null){
				ImageUtils imageScaler = new ImageUtils();
				escaledAndRoundedBitmap = imageScaler.createRoundBitmap(BitmapFactory.decodeFile(
						new String (pathFile)));			
			}
							
			if (escaledAndRoundedBitmap != null){
				fh.imgPhoto.setImageBitmap(escaledAndRoundedBitmap);
		
			}else{
				//fail again so use default image
				fh.imgPhoto.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.silueta_mini));
			}
			
		} else {					
			//fail again so we set the image to the drawable anonymous
			fh.imgPhoto.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.silueta_mini));
		}
	}
    /**
     * Holder for one row's views, stored in the row's tag; position is rewritten on each getView
     * so a reused row reports its current item.
     */
    public static class FileHolder
    {
    	int position;
        TextView tvName;
        TextView tvInfo1;
        ImageView imgPhoto;
        Button buttonFollow;
    }

    /**
     * Returns the text as shown, including the leading "@".
     */
    public String getUsername (FileHolder fh){
    	return fh.tvName.getText().toString();
    }
    
    public int getPosition(FileHolder fh){
    	return (fh.position);
    }

    /**
     * Walks up the parent chain from v to the first view with a non-null tag and returns that tag
     * as the holder, so a click on an untagged child view finds its row.
     */
    public FileHolder getViewHolder (View v){
    	if (v.getTag() == null){
    		return getViewHolder((View)v.getParent());
    	}else{
    		return (FileHolder) v.getTag();
    	}
    	
    }
}
