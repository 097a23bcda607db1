/*
 * Shows a profile description form with name, about-me and info fields and an options menu. The
 * accept handler reads the current text of each field.
 */
package com.solledor.solledor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

public class DescriptionActivity extends Activity {
	
	EditText eT_profileName;
	EditText eT_aboutMe;
	EditText eT_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
	
		// These lookups must come after setContentView, or findViewById finds nothing.
		eT_profileName = (EditText) findViewById(R.id.eT_ProfileName);
		eT_aboutMe = (EditText) findViewById(R.id.eT_about_me);
		eT_info = (EditText) findViewById(R.id.eT_info);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.description, menu);
		return true;
	}
	
	/**
	 * Each getText() is converted to a String snapshot of the field's current contents.
	 */
	public void acceptButtonClick(View v){
		String profileName = eT_profileName.getText().toString();
		String aboutMe = eT_aboutMe.getText().toString();
		String info = eT_info.getText().toString();
		
		
	}


}
