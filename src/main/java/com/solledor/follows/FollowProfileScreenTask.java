/*
 * Follow or unfollow task that reports its result to a PerfilActivity, taken from index 4 of the
 * parameters before the shared POST runs.
 */
package com.solledor.follows;

import com.solledor.solledor.PerfilActivity;

public class FollowProfileScreenTask extends FollowParentTask {

    PerfilActivity _act;

    @Override
    protected void onPostExecute(String resultado) {
        if (resultado != null) {
            if (_act != null) {
                // Failed requests produce no callback, so the activity hears only of status-200
                // outcomes, and the flag it receives is always true.
                if (_resultSuccessful) {
                    //Metodo tipo OnActivityResult hacia la actividad padre
                    if (_followOperation) {
                        _act.user_Followed(_resultSuccessful,_userId, _resultFollowManagement);
                    } else {
                        _act.user_Unfollowed(_resultSuccessful, _userId, _resultFollowManagement);
                    }


                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

         _act = (PerfilActivity) params[4];
        return super.doInBackground(params);
    }

}
