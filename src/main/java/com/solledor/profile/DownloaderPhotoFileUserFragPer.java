package com.solledor.profile;

import android.content.Context;

import com.solledor.login.SolleDorSessionUtils;
import com.solledor.solledor.SolleDorMenuParentActivity;
import com.solledor.solledor.TabFragment4;

/**
 * DownloaderPhotoFileUserTask for TabFragment4, which shows the logged-in user: the photo goes to
 * <pathSD>/<logged user id>.jpg and the path to the fragment's setUserPhoto. Params: [0] photo URL,
 * [1] the activity, [2] the TabFragment4.
 */
public class DownloaderPhotoFileUserFragPer extends DownloaderPhotoFileUserTask {

	private TabFragment4 _myfrag;

	@Override
	protected String doInBackground(Object... params) {
		SolleDorMenuParentActivity act = (SolleDorMenuParentActivity) params[1];
		_myfrag = (TabFragment4) params[2];
		SolleDorSessionUtils cuaqRetrieverData = new SolleDorSessionUtils(act.getSharedPreferences("SolleDorPrefs", Context.MODE_PRIVATE));

		return downloadPhoto((String) params[0], act.getPathSD() + "/" + cuaqRetrieverData.getUserIdFromSolledor() + ".jpg");
	}

	@Override
	protected void onPostExecute(String pathFile) {
		if (pathFile != null && _myfrag != null) {
			_myfrag.setUserPhoto(pathFile);
		}
	}

}
