/*
 * Image helpers that work only on their arguments and keep no state between calls. To make a round
 * avatar, a bitmap is cropped to a centred square, scaled to 100x100 and masked to a circle.
 * Saving writes a bitmap as JPEG and re-encodes it at falling quality until the file is 70 KB or
 * less. Other helpers read a file into Base64Coder.encodeLines text, decode a file with a sample
 * size derived from its bounds, and delete a user's <userId>.jpg from a folder.
 */
package com.solledor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.solledor.creacuaqs.Base64Coder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	public ImageUtils() {

	}

	/**
	 * Returns null if the input is null, if cropping yields null, or if scaling or masking throws.
	 * The 100 passed to getRoundedRectBitmap must match the scaled size so that the circle mask
	 * covers the whole image.
	 */
	public Bitmap createRoundBitmap(Bitmap bmOriginal) {
		// 100x100
		Bitmap bitmap = null;
		if (bmOriginal != null) {
			Bitmap bm = createRectCroppedImage(bmOriginal);
			if (bm != null) {
				try {
					Bitmap resized = Bitmap.createScaledBitmap(bm, 100, 100,
							true);
					bitmap = getRoundedRectBitmap(resized, 100);
				} catch (Exception ex) {
					Log.e("miApp",
							"Error en la escalada de imagen " + ex.getMessage());
				}
			}
		}
		return bitmap;
	}

	// Recorta la imagen a un cuadrado centrado
	private Bitmap createRectCroppedImage(Bitmap sourceBitmap) {
		int x = 0;
		int y = 0;
		int heightImage = sourceBitmap.getHeight();
		int widthImage = sourceBitmap.getWidth();
		// Trims the longer side equally from both ends. For example, 400x300 gives minDimension
		// 300 and cropFromWidht 100, so the crop starts at x=50, y=0 and is 300x300. With an odd
		// excess such as 401x300, the extra pixel is lost on the right.
		int minDimension = Math.min(widthImage, heightImage);
		int cropFromWidht = widthImage - minDimension;
		int cropFromHeight = heightImage - minDimension;
		Bitmap cropped = Bitmap.createBitmap(sourceBitmap, x + cropFromWidht
				/ 2, y + cropFromHeight / 2, widthImage - cropFromWidht,
				heightImage - cropFromHeight);
		return cropped;
	}

	// Crea la imagen redondeada
	private Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
		// Draws a filled circle on a transparent pixels x pixels canvas, then draws the bitmap
		// over it. The method returns null on NullPointerException or OutOfMemoryError instead of
		// throwing.
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			int color = 0xff424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, pixels, pixels);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawCircle(pixels / 2, pixels / 2, pixels / 2, paint);

			// SRC_IN keeps the bitmap's pixels only where the circle already has alpha, so the
			// corners outside the circle stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The same rect serves as source and destination, so the top-left pixels x pixels area
			// is copied unscaled. createRoundBitmap passes a bitmap of exactly that size.
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (NullPointerException e) {
			result = null;
		} catch (OutOfMemoryError o) {
			result = null;
		}

		return result;
	}

	public void writeExternalToCache(Bitmap bitmap, String pathFoto) {
		File file;
		if (bitmap == null)
			Log.e("miApp", "El bitmap es nulo");
		try {

			file = new File(pathFoto);

			final int BUFFER_SIZE = 8192;
			// FileOutputStream truncates an existing file, so old contents never remain after a
			// rewrite.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos,
					BUFFER_SIZE);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			fos.close();

			// Baja la calidad hasta que la foto ocupe 70 Kb o menos
			int i = 100;
			// Size is rounded up to whole KB, so 70.1 KB counts as 71 and keeps looping. Each pass
			// rewrites the whole file at quality i, then lowers i by one. There are at most 101
			// passes, and the loop stops at i < 0 even if the file is still over 70 KB.
			while (Math.round(Math.ceil(file.length() / 1024.d)) > 70 && i >= 0) {
				File auxfile = new File(pathFoto);
				FileOutputStream auxfos = new FileOutputStream(auxfile);
				BufferedOutputStream auxbos = new BufferedOutputStream(auxfos,
						BUFFER_SIZE);

				bitmap.compress(Bitmap.CompressFormat.JPEG, i, auxbos);
				auxbos.flush();
				auxbos.close();
				auxfos.close();
				i--;
				file = auxfile;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
		// The final size is re-read from disk, so the log shows whatever the last successful write
		// left there.
		file = new File(pathFoto);
		// Obtener el tamaño en Kb.
		Log.e("foto",
				"tamanio foto "
						+ Math.round(Math.ceil(file.length() / 1024.d)));

	}

	/**
	 * Returns the whole file's bytes run through Base64Coder.encodeLines, or "" if opening,
	 * closing or encoding throws, for example when the path does not exist.
	 */
	public String encodePhotoContent(String direccion) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		File aFile = new File(direccion);
		InputStream is;
		String s;
		try {
			is = new FileInputStream(aFile);
			int nRead;
			byte[] temp = new byte[1024];
			try {
				// Reads in 1024-byte chunks until read returns -1. An IOException here ends
				// reading, but the bytes already buffered are still encoded.
				while ((nRead = is.read(temp)) >= 0) {
					buffer.write(temp, 0, nRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			is.close();
			byte[] data = buffer.toByteArray();
			s = Base64Coder.encodeLines(data);
		} catch (Exception e) {
			Log.i("miApp", "Error en el encoder " + e.getMessage());
			s = "";
		}
		return s;

	}

	public Bitmap scaleBitMap(String image_Path, int maxDimension) {
		// Carga las medidas originales
		BitmapFactory.Options op = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight without
		// allocating pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image_Path, op);

		// Calcula la escalada en relacion a la dimension maxima
		if (maxDimension < op.outHeight || maxDimension < op.outWidth) {
			// The sample size is the larger side ratio, rounded. For example, 4000x3000 with
			// maxDimension 1000 gives max(3, 4) = 4, and 1500x1000 gives round(1.5) = 2. Images
			// already within the limit keep the default of 1.
			op.inSampleSize = Math.round(Math.max((float) op.outHeight
					/ maxDimension, (float) op.outWidth / maxDimension));
		}

		op.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(image_Path, op);
	}

	public void deleteOldUserFoto(String pathFolderSolledor, String userId) {
		// The name is <userId>.jpg, the same form PathFolderUtils.getUserIdFromPhotoName splits
		// back into a user id.
		String pathFoto = pathFolderSolledor + "/" + userId + ".jpg";

		File file = new File(pathFoto);

		if (file.exists())
			file.delete();

	}

	public String getStringUrlImage(String urlComplete) {
		return "";
	}

}
