/*
 * Binds a list of CuaQPacket items to recycled list rows using a view-holder. Each row shows the
 * title, user, age, like/play/comment counts, a chronometer and the user's photo. Fonts are loaded
 * once per adapter, and the icon glyphs are set only when a row is inflated. Callers get a row's
 * FileHolder from any child view with getViewHolder and then drive its chronometer through
 * startChrono/stopChrono. startChrono also bumps the item's play count in the shared data list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledor.solledor.Constants;
import com.solledor.solledor.R;
import com.solledor.model.CuaQPacket;
import com.solledor.utils.BitmapCacheUtils;
import com.solledor.utils.DateAndTimeUtils;
import com.solledor.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class Cuaq_item_adapter extends ArrayAdapter<CuaQPacket> {

    Context _context;
    int _layoutResourceId;
    /**
     * The three typefaces are loaded once in the constructor and shared by every row.
     */
    Typeface _font_Icuaq = null;
    Typeface _font_Roboto_Medium = null;
    Typeface _font_Roboto = null;
    /**
     * The same list handed to ArrayAdapter. startChrono changes its elements directly.
     */
    List<CuaQPacket> _dataList = null;

    float _xPosPressend = 0;

    public Cuaq_item_adapter(Context context, int textViewResourceId,
                             List<CuaQPacket> objects) {
        super(context, textViewResourceId, objects);
        _context = context;
        _layoutResourceId = textViewResourceId;
        _dataList = objects;

        this._font_Roboto = Typeface.createFromAsset(getContext().getAssets(),
                "Roboto-Light.ttf");

        this._font_Icuaq = Typeface.createFromAsset(getContext().getAssets(),
                "icoaq.ttf");

        this._font_Roboto_Medium = Typeface.createFromAsset(getContext().getAssets(),
                "Roboto-Medium.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        FileHolder holder = null;

        // Only a new row is inflated and styled. Fonts and icon glyphs do not vary per item, so
        // recycled rows keep them.
        if (row == null) {
            // The context must be an Activity or this cast throws.
            LayoutInflater inflater = ((Activity) _context)
                    .getLayoutInflater();
            row = inflater.inflate(_layoutResourceId, parent, false);

            holder = new FileHolder();

            holder.linearLayoutCuaq = (LinearLayout) row.findViewById(R.id.rl_cuaq);
            holder.tvTag = (TextView) row.findViewById(R.id.tvTag_comment);
            holder.tvUser = (TextView) row.findViewById(R.id.tvUsuario);
            holder.tvDuracion = (TextView) row
                    .findViewById(R.id.tvFecha_comment);

            holder.tvNumLikes = (TextView) row.findViewById(R.id.tvNumeroLikes);
            holder.tvNumPlays = (TextView) row.findViewById(R.id.tv_numero_plays);
            holder.tvNumMsgs = (TextView) row.findViewById(R.id.tv_numero_msgs);

            holder.tvImgLikes = (TextView) row.findViewById(R.id.tv_img_likes);
            holder.tvImgPlays = (TextView) row.findViewById(R.id.tv_img_plays);
            holder.tvImgMsgs = (TextView) row.findViewById(R.id.tv_img_msgs);

            holder.chronoAdapter = (ChronometerCuaqAdapter) row.findViewById(R.id.chronometerCuaqAdapter_1);
            holder.imgPhoto = (ImageView) row.findViewById(R.id.cuaq_item_image_user_desp);

            holder.tvImgLikes.setTypeface(this._font_Icuaq);
            holder.tvImgPlays.setTypeface(_font_Icuaq);
            holder.tvImgMsgs.setTypeface(_font_Icuaq);

            holder.tvImgLikes.setText(getContext().getResources().getString(R.string.ficono_like));
            holder.tvImgPlays.setText(getContext().getResources().getString(R.string.ficono_play));
            holder.tvImgMsgs.setText(getContext().getResources().getString(R.string.ficono_mail));

            holder.tvTag.setTypeface(_font_Roboto_Medium);
            holder.tvUser.setTypeface(_font_Roboto);
            holder.tvNumLikes.setTypeface(_font_Roboto_Medium);
            holder.tvDuracion.setTypeface(this._font_Roboto_Medium);
            holder.tvNumPlays.setTypeface(_font_Roboto_Medium);
            holder.tvNumMsgs.setTypeface(_font_Roboto_Medium);


            // The holder is stored as the row's tag so recycling and getViewHolder can find it
            // again.
            row.setTag(holder);
        } else {
            holder = (FileHolder) row.getTag();
        }

        // Everything from here runs for new and recycled rows alike, because a recycled row still
        // shows the previous item's data.
        holder.tvTag.setText(_dataList.get(position).getTitle());
        holder.tvUser.setText("@" + _dataList.get(position).getUsername());

        int numViews = _dataList.get(position).getNumViews();

        // A null comment or like array counts as 0.
        int numMsgs = 0;
        if (_dataList.get(position).getCommentsCuaqs() != null) {
            numMsgs = _dataList.get(position).getCommentsCuaqs().length;
        }
        int numLikes = 0;
        if (_dataList.get(position).getLikes() != null) {
            numLikes = _dataList.get(position).getLikes().length;
        }

        holder.tvNumLikes.setText(String.valueOf(numLikes));
        holder.tvDuracion.setText(getStringDate(_dataList.get(position).getTime()));
        holder.tvNumPlays.setText(String.valueOf(numViews));
        holder.tvNumMsgs.setText(String.valueOf(numMsgs));

        // The state is set on every bind so a recycled row does not keep Playing for another item.
        // get_idCuaqPlayed must not return null here.
        if (holder.chronoAdapter.get_idCuaqPlayed().equals(_dataList.get(position).getId())) {
            holder.chronoAdapter.setStateChrono(ChronometerCuaqAdapter.StateChronometer.Playing);
        } else {
            holder.chronoAdapter
                    .setStateChrono(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay);
        }

        ImageUtils imageUrlGetter = new ImageUtils();
        // The check is on getUrl, but the photo key is built from the user id plus the string
        // derived from getUserImageURL. Without a URL the key is just the user id.
        if (_dataList.get(position).getUrl() != null) {
            String urlNeeded = imageUrlGetter.getStringUrlImage(_dataList.get(position).getUserImageURL());
            urlNeeded = _dataList.get(position).getUserId() + urlNeeded;
            getPhotoUser(holder, urlNeeded);
        } else {
            getPhotoUser(holder, _dataList.get(position).getUserId());
        }


        // Lets startChrono and getPosition map the holder back to its data item.
        holder.position = position;

        return row;

    }

    /**
     * Looks for PATH_SD + "/" + key + ".jpg"; for key "42" that is PATH_SD/42.jpg. If the file
     * exists, it takes the bitmap from the cache or else decodes and rounds it. A missing file or
     * a null bitmap shows the silhouette drawable.
     */
    private void getPhotoUser(FileHolder fh, String userIdList) {

        String pathFile = Constants.PATH_SD + "" + "/" + userIdList + ".jpg";

        File file = new File(pathFile);

        if (file.exists()) {

            Log.i("miApp", "");

            ImageUtils imageScaler = new ImageUtils();

            BitmapCacheUtils bmUtils = new BitmapCacheUtils();

            // Se busca la imagen en cache y, si no está, se escala y redondea
            Bitmap escaledAndRoundedBitmap = bmUtils.getBitmapImage(userIdList);
            if (escaledAndRoundedBitmap == null) {

                escaledAndRoundedBitmap = imageScaler.createRoundBitmap(BitmapFactory.decodeFile(new String(pathFile)));

            }

            if (escaledAndRoundedBitmap != null) {
                fh.imgPhoto.setImageBitmap(escaledAndRoundedBitmap);
            } else {
                fh.imgPhoto.setImageDrawable(getContext().getResources()
                        .getDrawable(R.drawable.silueta_mini));
            }

        } else {
            fh.imgPhoto.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.silueta_mini));
        }

    }

    /**
     * Holds a row's child views so they are looked up once. position is rewritten on each bind.
     */
    public static class FileHolder {
        TextView tvImgLikes;
        TextView tvImgPlays;
        TextView tvImgMsgs;
        int position;
        TextView tvDuracion;
        TextView tvTag;
        TextView tvUser;
        TextView tvNumLikes;
        TextView tvNumPlays;
        TextView tvNumMsgs;
        LinearLayout linearLayoutCuaq;
        ChronometerCuaqAdapter chronoAdapter;
        ImageView imgPhoto;
    }

    private String getStringDate(String miliSecondsString) {

        DateAndTimeUtils stringDateCalculator = new DateAndTimeUtils();
        return stringDateCalculator.getStringDate(_context, miliSecondsString);

    }

    public Boolean isChronoStopped(FileHolder fh)
    {
        return fh.chronoAdapter.isChronoStopped();
    }

    public void stopChrono(FileHolder fh)
    {
        fh.chronoAdapter.StopChronoFromExt();
    }

    /**
     * Sets the duration before starting, then adds one to the item's view count and shows it at
     * once. For example, 7 plays becomes 8 without a rebind.
     */
    public void startChrono(FileHolder fh, int totalSeconds, String idCuaqList)
    {
        fh.chronoAdapter.set_totalSeconds(totalSeconds);
        fh.chronoAdapter.StartChronoFromExt(idCuaqList);

        // Se incrementa el contador de reproducciones de la fila
        int position = fh.position;
        int numPlays = _dataList.get(position).getNumViews();
        _dataList.get(position).setNumViews(numPlays + 1);
        fh.tvNumPlays.setText(String.valueOf(_dataList.get(position).getNumViews()));

    }

    public int getPosition(FileHolder fh)
    {
        return fh.position;
    }

    public void changeVisibility(FileHolder fh)
    {
    }

    /**
     * Walks up the parents from a clicked child until it finds a tagged view, which is taken to be
     * the row holding a FileHolder.
     */
    public FileHolder getViewHolder(View v)
    {
        if (v.getTag() == null)
            return getViewHolder((View)v.getParent());
        return (FileHolder)v.getTag();
    }

}
