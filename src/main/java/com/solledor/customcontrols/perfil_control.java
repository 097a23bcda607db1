/*
 * Compound profile header that inflates perfil_main_item into itself and has setters for the
 * photo, user name, two info lines and location text. Construction fills in defaults: a location
 * marker and location text, a bundled drawable as the photo, and icon-font glyphs on the play and
 * lists buttons. Every photo takes the same path: scaled to 200 by 200, then masked to a circle by
 * getRoundedRectBitmap.
 */
package com.solledor.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledor.solledor.R;

public class perfil_control extends RelativeLayout implements
		View.OnClickListener, DialogInterface.OnCancelListener {

	private onProfileControlInterface _listenerProfileControl;

	TextView tvImgLocation;
	TextView tvTextLocation;
	Button imgButtonPlay;
	Button imgButtonLists;
	ImageView imgPhoto;
	TextView tvUserName;
	TextView tvInfo1;
	TextView tvInfo2;
	Button btFollow;
	Context _contexto;

	public perfil_control(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, because init casts it to get the inflater; any other
		// context throws ClassCastException.
		_contexto = context;
		init();
	}

	/**
	 * attachToRoot true makes this view the parent of the inflated layout, so the findViewById
	 * calls below find its children.
	 */
	private void init() {
		((Activity) _contexto).getLayoutInflater().inflate(
				R.layout.perfil_main_item, this, true);
		tvImgLocation = (TextView) findViewById(R.id.tv_img_location_profile_item);
		tvTextLocation = (TextView) findViewById(R.id.tv_text_location_profile_item);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvInfo1 = (TextView) findViewById(R.id.tvInfo1);
		tvInfo2 = (TextView) findViewById(R.id.tvInfo2);
		btFollow = (Button) findViewById(R.id.btFollower);
		// Clicks on the follow button go to onClick, which only writes a log line.
		btFollow.setOnClickListener(this);
		imgButtonPlay = (Button) findViewById(R.id.bt_img_play_main_profile);
		imgButtonLists = (Button) findViewById(R.id.bt_img_lists_main_profile);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

		Typeface font = Typeface.createFromAsset(getResources().getAssets(),
				"icoaq.ttf");
		tvImgLocation.setTypeface(font);
		tvImgLocation.setText(getResources().getString(R.string.ficono_location));
		tvTextLocation.setText("Castellon");
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.img_victor);
		// Scaling to exactly 200 by 200 matches the fixed canvas in getRoundedRectBitmap; a source
		// that is not square is stretched.
		Bitmap resized = Bitmap.createScaledBitmap(bm, 200, 200, true);
		Bitmap conv_bm = getRoundedRectBitmap(resized, 200);
		imgPhoto.setImageBitmap(conv_bm);

		cargaIconosFuente();
	}

	/**
	 * Uses the same path as init, so every photo set here comes out as a 200 px circle.
	 */
	public void setImagePhoto(Bitmap bm) {
		Bitmap resized = Bitmap.createScaledBitmap(bm, 200, 200, true);
		Bitmap conv_bm = getRoundedRectBitmap(resized, 200);
		imgPhoto.setImageBitmap(conv_bm);
	}

	public void setTextUsername(String textUser) {
		tvUserName.setText(textUser);
	}

	public void setTextInfo1(String textUser) {
		tvInfo1.setText(textUser);
	}

	public void setTextInfo2(String textUser) {
		tvInfo2.setText(textUser);
	}

	public void setTextLocation(String textUser) {
		tvTextLocation.setText(textUser);
	}

	public interface onProfileControlInterface {
		void onListMenuClicked();

		void onVoiceNickClicked();
	}

	private void cargaIconosFuente() {
		Typeface font = Typeface.createFromAsset(getResources().getAssets(),
				"icoaq.ttf");

		imgButtonPlay.setTypeface(font);
		imgButtonLists.setTypeface(font);

		imgButtonPlay.setText(getResources().getString(R.string.ficono_play));
		imgButtonLists.setText(getResources().getString(R.string.ficono_menu));
	}

	@Override
	public void onClick(View v) {
		Log.i("miApp", "Pulsado follow");
	}

	/**
	 * Draws an opaque circle of radius 100 at (100, 100) on a 200 px square bitmap, then draws the
	 * source over it so that only the part inside the circle remains.
	 */
	private Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			int color = 0xff424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, 200, 200);
			paint.setAntiAlias(true);
			// Clearing to fully transparent leaves the corners outside the circle transparent in
			// the result.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawCircle(100, 100, 100, paint);
			// SRC_IN keeps source pixels only where the destination, here the circle, already has
			// alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (NullPointerException | OutOfMemoryError e) {

		}
		// If createBitmap itself throws, null is returned; a throw after it returns the partly
		// drawn bitmap.
		return result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
