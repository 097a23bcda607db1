/*
 * Follow or unfollow task for a TabFragment1. Parameters 4 and 5 give an activity and the
 * fragment, and a successful reply is reported to the fragment.
 */
package com.solledor.follows;

import com.solledor.solledor.SolleDorMenuParentActivity;
import com.solledor.solledor.TabFragment1;

public class FollowSuggFrag1 extends FollowParentTask {

    SolleDorMenuParentActivity _act;
    TabFragment1 _myfrag;

    @Override
    protected void onPostExecute(String resultado) {
        if (resultado != null) {
            if (_act != null) {
                if (_resultSuccessful) {
                    //Metodo tipo OnActivityResult hacia la actividad padre
                    if (_followOperation) {
                        _myfrag.user_Followed(_resultSuccessful,_userId, _resultFollowManagement);
                    } else {
                        _myfrag.user_Unfollowed(_resultSuccessful, _userId, _resultFollowManagement);
                    }


                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // Set before calling super, so both targets are in place by the time onPostExecute reads
        // them.
        _act = (SolleDorMenuParentActivity) params[4];
        _myfrag = (TabFragment1) params[5];
        return super.doInBackground(params);
    }

}
