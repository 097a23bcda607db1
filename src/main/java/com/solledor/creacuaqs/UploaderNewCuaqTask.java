/*
 * Posts a new cuaq through the parent task and reports to the sending activity given as argument
 * 2: status 200 sends the response body to CuaqUploadSuccess; any other code, including the
 * default 500 after a failed request, calls CuaqUploadError with an empty message.
 */
package com.solledor.creacuaqs;

import android.util.Log;

import com.solledor.solledor.EnviaCuaqActivity;

public class UploaderNewCuaqTask extends UploaderCuaqParentTask
{

    //ACTIVITIES MANAGEMENT
    EnviaCuaqActivity _act;

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        Log.i("miApp", "result de uploadCuaq es " + result);

        if (_resultCode == 200 && _act != null)
        {
            _act.CuaqUploadSuccess(result);
        }
        else if (_act != null)
        {
            //Aqui me meto seguramente por error con imposible conexión
            _act.CuaqUploadError("");
        }
    }
    @Override
    protected String doInBackground(Object... aobjects)
    {
        _act = (EnviaCuaqActivity)aobjects[2];
        return super.doInBackground(aobjects);
    }
}
