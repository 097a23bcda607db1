/*
 * Shows one cuaq and its comments in a list with two row layouts. Element 0 of the list fills a
 * header with the cuaq's title, user, age, photo, like colour and comment count. Every later
 * element is a comment row with a user, age, photo and chronometer. The view-type methods keep the
 * two layouts from being recycled into each other, so each reused row's FileHolder has the fields
 * its branch needs. Callers resolve a holder with getViewHolder and control comment playback with
 * startChrono/stopChrono.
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
import android.widget.TextView;

import com.solledor.solledor.Constants;
import com.solledor.solledor.R;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.utils.BitmapCacheUtils;
import com.solledor.utils.DateAndTimeUtils;
import com.solledor.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class Cuaq_item_comment_adapter extends ArrayAdapter<CommentCuaQPacket> {

    Context _context;
    int _layoutResourceId;

    Typeface _fontIcaq = null ;
    Typeface _font_Roboto = null;
    List<CommentCuaQPacket> _dataList = null;

    float _xPosPressend = 0;

    public List<CommentCuaQPacket> get_dataList() {
        return _dataList;
    }

    /**
     * Replaces only the list this class reads. The count ArrayAdapter reports still comes from the
     * list given to the constructor.
     */
    public void set_dataList(List<CommentCuaQPacket> _dataList) {
        this._dataList = _dataList;
    }

    public Cuaq_item_comment_adapter(Context context, int textViewResourceId,
                                     List<CommentCuaQPacket> objects) {
        super(context, textViewResourceId, objects);
        _context = context;
        _layoutResourceId = textViewResourceId;
        _dataList = objects;

        _fontIcaq = Typeface.createFromAsset(_context.getAssets(),
                "icoaq.ttf");

        this._font_Roboto = Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf");
    }

    // La posición 0 es la cabecera del cuaq; el resto son comentarios
    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 1 (the header). Every other position, negative ones included,
        // gives type 0 (a comment).
        return (position <= 0) ? ((position == 0) ? 1 : 0) : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType, 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        FileHolder holder = null;

        // The layout is chosen by position. Thanks to the view types, a recycled convertView
        // always matches its position's kind.
        if (row == null) {

            Log.w("miApp", "position de la lista  "  + position);

            // The header holder fills only the header fields, and its crPlay stays null.
            if (position == 0)
            {

                Log.w("miApp", "inflo el main header " );
                row = ((Activity) _context).getLayoutInflater().inflate(R.layout.cuaq_main_header, parent, false);

                holder = new FileHolder();
                holder.tv_menu_1 = (TextView) row.findViewById(R.id.tv_repr_cuaq_menu_1);
                holder.tv_menu_2 = (TextView) row.findViewById(R.id.tv_repr_cuaq_menu_2);
                holder.tv_menu_3 = (TextView) row.findViewById(R.id.tv_repr_cuaq_menu_3);
                holder.tv_menu_4 = (TextView) row.findViewById(R.id.tv_repr_cuaq_menu_4);
                holder.tv_titulocuaq = (TextView) row.findViewById(R.id.tv_titulo_cuaq);
                holder.tv_username = (TextView) row.findViewById(R.id.tv_repr_cuaq_username);
                holder.tv_datecuaq = (TextView) row.findViewById(R.id.tv_time_cuaq);
                holder.tv_imgcuaq = (TextView) row.findViewById(R.id.tv_icon_cuaq);

                holder.tv_username.setTypeface(_font_Roboto);
                holder.tv_datecuaq.setTypeface(_font_Roboto);
                holder.tv_imgcuaq.setTypeface(_font_Roboto);
                holder.tv_titulocuaq.setTypeface(_font_Roboto);

                holder.tv_menu_1.setTypeface(_fontIcaq);
                holder.tv_menu_2.setTypeface(_fontIcaq);
                holder.tv_menu_3.setTypeface(_fontIcaq);
                holder.tv_menu_4.setTypeface(_fontIcaq);

                holder.tv_menu_1.setText(_context.getResources().getString(R.string.ficono_recuaq_circle));
                holder.tv_menu_2.setText(_context.getResources().getString(R.string.ficono_cuaq_circle));
                holder.tv_menu_3.setText(_context.getResources().getString(R.string.ficono_like_circle));
                holder.tv_menu_4.setText(_context.getResources().getString(R.string.ficono_share_circle));

                holder.imgPhoto = (ImageView) row.findViewById(R.id.img_repro_cuaq_silueta);

                holder.tv_img_comment = (TextView) row.findViewById(R.id.tv_img_comments_header);
                holder.tv_text_comment = (TextView) row.findViewById(R.id.tv_text_comments_header);
                row.setTag(holder);


            } else {

                Log.w("miApp", "inflo el comentario "  );
                LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
                row = inflater.inflate(_layoutResourceId, parent, false);

                holder = new FileHolder();

                holder.tvTag = (TextView) row.findViewById(R.id.tvTag_comment);
                holder.tvDuracion = (TextView) row.findViewById(R.id.tvFecha_comment);
                holder.crPlay = (ChronometerCuaqAdapter) row.findViewById(R.id.chronometerCuaqAdapter_comment_list);
                holder.imgPhoto = (ImageView) row.findViewById(R.id.img_comment_cuaq_silueta);

                row.setTag(holder);
            }

        } else {
            Log.w("miApp", "inflo la fila ya hecha con posicion " + position );
            holder = (FileHolder) row.getTag();
        }

        // Comment rows only: crPlay must be set, which the type split guarantees.
        if (position > 0) {

            // Set on every bind so a recycled row does not keep another comment's Playing state.
            if (holder.crPlay.get_idCuaqPlayed().equals(_dataList.get(position).getId())) {
                holder.crPlay.setStateChrono(ChronometerCuaqAdapter.StateChronometer.Playing);
            } else {
                holder.crPlay.setStateChrono(ChronometerCuaqAdapter.StateChronometer.StoppedToPlay);
            }

            holder.tvTag.setText(_dataList.get(position).getUsername());
            holder.tvDuracion.setText(getStringDate(_dataList.get(position).getTime()));

            ImageUtils imageUrlGetter = new ImageUtils();
            // The photo key is the user id plus the string derived from getUserImageURL when a URL
            // exists, and the bare user id otherwise.
            if (_dataList.get(position).getUrl() != null) {
                String urlNeeded = imageUrlGetter.getStringUrlImage(_dataList.get(position).getUserImageURL());
                urlNeeded = _dataList.get(position).getUserId() + urlNeeded;
                getPhotoUser(holder, urlNeeded);
            } else {
                getPhotoUser(holder, _dataList.get(position).getUserId());
            }

            holder.position = position;
        } else if (position == 0)
        {


                // The header's binding reads fields that exist only in the header layout.
                holder.tv_img_comment.setTypeface(_fontIcaq);
            holder.tv_img_comment.setText(_context.getResources().getString(R.string.ficono_comment));

            // Element 0 is the cuaq itself, so a list of 5 gives "(4)" comments.
            int numComments = _dataList.size() - 1;

            holder.tv_text_comment.setText(_context.getResources().getString(R.string.comments) + " " + "(" + numComments + ")");

            holder.position = position;

            holder.tv_username.setText(_dataList.get(0).getUsername());
            // position is 0 here, so this also reads the header element.
            holder.tv_datecuaq.setText(getStringDate(_dataList.get(position).getTime()));
            holder.tv_imgcuaq.setTypeface(_fontIcaq);
            holder.tv_titulocuaq.setText(_dataList.get(0).getContentText());


                holder.tv_imgcuaq.setText(_context.getResources().getString(R.string.ficono_time));



            ImageUtils imageUrlGetter = new ImageUtils();
            if (_dataList.get(0).getUrl() != null) {
                String urlNeeded = imageUrlGetter.getStringUrlImage(_dataList.get(0).getUserImageURL());
                urlNeeded = _dataList.get(0).getUserId() + urlNeeded;
                Log.w("miApp" ," urlNeeded 2 : " + urlNeeded);
                getPhotoUser(holder, urlNeeded);
            } else {
                Log.w("miApp" ," Position 0 - 2 ");
                getPhotoUser(holder, _dataList.get(0).getUserId());
            }

            // A liked cuaq shows its like icon in yellow, otherwise in blue.
            if (_dataList.get(0).getIsLiked())
            {
                holder.tv_menu_3.setTextColor(_context.getResources().getColor(R.color.yellow_level_1));
            }
            else
            {
                holder.tv_menu_3.setTextColor(_context.getResources().getColor(R.color.blue_level_1));
            }
        }

        Log.w("miApp", "Devuelve fila" );

        return row;

    }

    /**
     * Builds PATH_SD + "/" + key + ".jpg" and uses the cached bitmap, or else a decoded and
     * rounded one. A missing file or a null bitmap falls back to the silhouette.
     */
    private void getPhotoUser(FileHolder fh, String userIdList) {

        String pathFile = Constants.PATH_SD + "" + "/" + userIdList + ".jpg";
        Log.w("miApp", "pathFile " + pathFile);
        if (fh.imgPhoto == null)
        {
            Log.w("miApp", "fh.imgPhoto es null");
        }

        File file = new File(pathFile);

        if (file.exists()) {

            Log.i("miApp", "");

            BitmapCacheUtils bmUtils = new BitmapCacheUtils();

            // Se busca la imagen en cache y, si no está, se escala y redondea
            Bitmap escaledAndRoundedBitmap = bmUtils.getBitmapImage(userIdList);
            if (escaledAndRoundedBitmap == null) {

                ImageUtils imageScaler = new ImageUtils();
                escaledAndRoundedBitmap = imageScaler.createRoundBitmap(BitmapFactory.decodeFile(new String(pathFile)));

            }

            if (escaledAndRoundedBitmap != null) {
                fh.imgPhoto.setImageBitmap(escaledAndRoundedBitmap);
            } else {
                fh.imgPhoto.setImageDrawable(this.getContext().getResources()
                        .getDrawable(R.drawable.silueta_mini));
            }

        } else {
            fh.imgPhoto.setImageDrawable(this.getContext().getResources()
                    .getDrawable(R.drawable.silueta_mini));
        }

    }

    private String getStringDate(String miliSecondsString) {

        DateAndTimeUtils stringDateCalculator = new DateAndTimeUtils();
        // A null time shows as an empty string instead of reaching the date utility.
        if (miliSecondsString == null)
            return "";

        return stringDateCalculator.getStringDate(_context, miliSecondsString);

    }

    public int getPosition(FileHolder fh)
    {
        return fh.position;
    }

    public Boolean isChronoStopped(FileHolder fh)
    {
        return fh.crPlay.isChronoStopped();
    }

    /**
     * Sets the duration before starting. Unlike the cuaq list, no play count is changed here.
     */
    public void startChrono(FileHolder fh, int totalSeconds, String idCommentCuaqList)
    {

        fh.crPlay.set_totalSeconds(totalSeconds);
        fh.crPlay.StartChronoFromExt(idCommentCuaqList);

    }

    public void stopChrono(FileHolder fh)
    {
        fh.crPlay.StopChronoFromExt();
    }

    /**
     * Climbs the parents from a child view to the first tagged ancestor, which is taken to be the
     * row's FileHolder.
     */
    public FileHolder getViewHolder(View v)
    {
        if (v.getTag() == null)
            return getViewHolder((View)v.getParent());
        return (FileHolder)v.getTag();
    }

    /**
     * One holder type serves both layouts: comment rows fill the first group of fields and the
     * header fills the rest.
     */
    public static class FileHolder {
        TextView tvTag;
        TextView tvDuracion;
        ChronometerCuaqAdapter crPlay;
        ImageView imgPhoto;
        int position;

        TextView tv_menu_1;
        TextView tv_menu_2;
        TextView tv_menu_3;
        TextView tv_menu_4;
        TextView tv_titulocuaq;
        TextView tv_username;
        TextView tv_datecuaq;
        TextView tv_imgcuaq;
        
        TextView tv_img_comment;
        TextView tv_text_comment;
    }



}
