package com.solledor.settings;

import com.solledor.solledor.SolleDorMenuParentActivity;

/**
 * Only a 200 status with a non-null body counts as success, as in UpdateSettingsInfo.
 */
public class UpdateSettingsPhotoTask extends UpdateSettingsInfoParentTask {

	SolleDorMenuParentActivity _act;
	

	@Override
	protected void onPostExecute(String results) {
		if (_resultCode == 200 && results != null && _act!=null){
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
