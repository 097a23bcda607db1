package com.solledor.settings;

import com.solledor.solledor.SolleDorMenuParentActivity;

/**
 * Success is judged only by a non-null result. The status code is not checked here, unlike in
 * UpdateSettingsInfo.
 */
public class UpdateSettingsPhotoTask extends UpdateSettingsInfoParentTask {

	SolleDorMenuParentActivity _act;
	

	@Override
	protected void onPostExecute(String results) {
		if (results != null && _act!=null){
			_act.closeEditSettings(true);
		}
		else {
			if (_act!=null){
				_act.closeEditSettings(false);
			}
		}
	}
	@Override
	protected String doInBackground(Object... params){
		// params[2] must be a SolleDorMenuParentActivity.
		_act = (SolleDorMenuParentActivity)params[2];
		return super.doInBackground(params);
	}
	
}
