/*
 * Shows the About screen. onCreate fills three text views, each with a localized label, " : ", and
 * a value; the value comes from string resources, or from TheApp.getBuildDate for the creation
 * date. A touch anywhere closes the screen.
 */
package com.bravidex.ssm.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;

/***************************************************************************************************
 * @ Class name : AboutActivity
 * @ Description: This class shows about menu
 **************************************************************************************************/
public class AboutActivity extends Activity {
    /***********************************************************************************************
     * Declare Constants
     **********************************************************************************************/
    private static final String TAG = "AboutActivity";
    
    /***********************************************************************************************
     * Override Methods
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TheApp.setRequestedOrientation(this);
        TheApp.ShowLog("d", TAG, "############ onCreate()");
        ((TextView)findViewById(R.id.left_text)).setText(R.string.About);
        TextView tvVer = (TextView)findViewById(R.id.tvVersion);
        TextView tvDate = (TextView)findViewById(R.id.tvCreateDate);
        TextView tvCopy = (TextView)findViewById(R.id.tvCopyright);
        
        // Each line joins a label resource to its value with " : ", so the version line reads as
        // the Version label, a colon, then the Version_num resource.
        String strData =  getString(R.string.Version);
        strData += " : " + getString(R.string.Version_num);       
        tvVer.setText(strData);
        
        strData =  getString(R.string.Created_Date);
        strData += " : " + TheApp.getBuildDate(this);
        tvDate.setText(strData);
        
        strData =  getString(R.string.Copyright);
        strData += " : " + getString(R.string.Techwin);
        tvCopy.setText(strData);
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity closes the screen, including the first down
        // event; returning true marks the event consumed.
        finish();
        return true;
    }
}
