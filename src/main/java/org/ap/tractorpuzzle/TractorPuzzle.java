package org.ap.tractorpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdView;

/**
 * Checks the display size, then sets up a title-less main layout and asks its AdView for an ad. A
 * display under 400 px high and under 800 px wide gets a dialog that cannot be cancelled, whose OK
 * button finishes the activity. Any exception during setup is logged with its message.
 */
public class TractorPuzzle extends Activity {
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try
		{
        Display display = ((WindowManager) getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();

        
        //Check screen width
        if (screenHeight<400 && screenWidth<800)
        {
        	 AlertDialog alertDialog;
             alertDialog = new AlertDialog.Builder(this).create();
             alertDialog.setCancelable(false); // This blocks the 'BACK' button
             alertDialog.setMessage("Sorry. This program requires higher density resolution. Minimum is 800x480");
             alertDialog.setButton("OK", new FinishOnClickListener(this));
             alertDialog.show();
        }
		Log.v("TractorPuzzle","Init");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the platform requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        AdView adView = this.findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        adView.a(new com.google.ads.c());
        Log.v("TractorPuzzle","Init complete");
		}catch(Exception ex )
		{
			Log.v("TractorPuzzle","Init failed:" + ex.getMessage());
			
		}
    }
	
}
