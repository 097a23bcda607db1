package com.solledor.profile;

import android.os.AsyncTask;
import android.util.Log;

import com.solledor.solledor.SolleDorMenuParentActivity;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the photo of the profile shown into the cache file that the profile screen checks,
 * <pathSD>/<userId>.jpg, and hands that path to setUserPhoto. Params: [0] photo URL, [1] the
 * profile activity, whose intent extra "userid" names the user shown. On failure nothing is
 * called and the screen keeps its silhouette.
 */
public class DownloaderPhotoFileUserTask extends AsyncTask<Object, Void, String> {

	private SolleDorMenuParentActivity _act;

	@Override
	protected String doInBackground(Object... params) {
		_act = (SolleDorMenuParentActivity) params[1];
		String userId = _act.getIntent().getStringExtra("userid");

		return downloadPhoto((String) params[0], _act.getPathSD() + "/" + userId + ".jpg");
	}

	/**
	 * Copies the file at urlPhoto to pathFile. Returns pathFile, or null when the download fails.
	 */
	protected String downloadPhoto(String urlPhoto, String pathFile) {
		try {
			InputStream input = new BufferedInputStream(new URL(urlPhoto).openStream());
			OutputStream output = new FileOutputStream(pathFile);
			byte data[] = new byte[1024];
			int count;

			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			Log.i("miApp", "Finalizo la descarga de la foto del usuario en " + pathFile);
			return pathFile;
		} catch (Exception e) {
			Log.e("miApp", "Da un error al descargar la foto del usuario " + urlPhoto + " -> error: " + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String pathFile) {
		if (pathFile != null && _act != null) {
			_act.setUserPhoto(pathFile);
		}
	}

}
