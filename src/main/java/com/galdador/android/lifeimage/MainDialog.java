/*
 * Dialog for the Main screen that clears App.dataCache.albumSet whenever it is cancelled or
 * dismissed; cancelling also hides the layout controller's view before the base cancel runs.
 */
package com.galdador.android.lifeimage;

import android.app.Dialog;
import android.content.Context;

class MainDialog extends Dialog {
    final Main owner;

    MainDialog(Main owner, Context context, int theme)
    {
        super(context,theme);        
        
        this.owner = owner;
    }
        
    @Override
    public void cancel(){
	    App.dataCache.albumSet = false;        	    
    	App.layoutController.setVisible(false);
	    super.cancel();
    }

    @Override
    public void dismiss(){
    	App.dataCache.albumSet = false;    	
    	super.dismiss();
    }
}
