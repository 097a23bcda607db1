/*
 * Runs the PUT from UpdateSettingsInfoParentTask, then closes the EditSettingsActivity passed as
 * params[2], with true only for status 200 with a non-null body.
 */
package com.solledor.settings;

import android.util.Log;

import com.solledor.solledor.EditSettingsActivity;

public class UpdateSettingsInfo extends UpdateSettingsInfoParentTask {

	EditSettingsActivity _act;

	@Override
	protected void onPostExecute(String results) {
		Log.i("miApp","_resultCode " + _resultCode);
		// _resultCode stays at 500 when no response arrives, so a failed request also closes with
		// false.
		if (_resultCode != 200){
			_act.closeEditSettings(false);
		}
		else {
			if (results != null && _act!=null){
				_act.closeEditSettings(true);
			}
			else {
				if (_act!=null){
					_act.closeEditSettings(false);
				}
			}
		}
	}

	@Override
	protected String doInBackground(Object... params){
		_act = (EditSettingsActivity)params[2];
		return super.doInBackground(params);
	}
}
