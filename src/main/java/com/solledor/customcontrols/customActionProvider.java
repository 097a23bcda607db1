/*
 * Supplies an ActionBarSherlock action provider whose action view is the friend_item layout,
 * inflated anew from the constructor's context each time the action bar asks for it.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.solledor.solledor.R;

public class customActionProvider extends ActionProvider {
	Context _context;
	
	public customActionProvider(Context context) {
        super(context);
		_context = context;
	}

	@Override
    public View onCreateActionView() {
        // Inflate the action view to be shown on the action bar.
        LayoutInflater layoutInflater = LayoutInflater.from(_context);
        // With a null root the layout's own root layout parameters are not applied.
        View view = layoutInflater.inflate(R.layout.friend_item, null);
        return view;
    }
    
}
