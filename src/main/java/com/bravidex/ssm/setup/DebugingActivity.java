/*
 * Debug screen with three buttons that each clear one shared LinearLayout and refill it. One lists
 * the stored server fields, one lists every media gateway held by LoginInfo, and one only clears
 * the layout. Each field gets its own TextView and is added only when it holds a value, so empty
 * fields leave no line. onClick routes by view ID, and initalize runs in onCreate after
 * setContentView so the buttons and layout exist before any click.
 */
package com.bravidex.ssm.setup;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAYLIST;

/*******************************************************************************
 * @ Class name : DebugingActivity
 * @ Description: The debugging activity to check server/mediagateway info 
 ******************************************************************************/
public class DebugingActivity extends Activity implements
        View.OnClickListener {

    /**
     * Views are found once in initalize; mDebuggingLayout is the single container all three
     * actions write into.
     */
    private Button mServerButton, mMediagatewayButton, mDebugButton;
    private LinearLayout mDebuggingLayout;
    /**
     * Snapshots read from LoginInfo; each click reads them again, so they hold only what was
     * current at the last click.
     */
    private ServerInfo mServerInfo;
    private MEDIAGATEWAYLIST mMediagatewayList;
    
    /*********************************************************************************
     * Override Methods
     ********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debugging);
        initalize();
    }

    /*********************************************************************************
     * Define Methods
     ********************************************************************************/
    private void initalize() {
        mServerButton = (Button)findViewById(R.id.debuggingServerButton);
        mServerButton.setOnClickListener(this);
        
        mMediagatewayButton = (Button)findViewById(R.id.debuggingMediagatewayButton);
        mMediagatewayButton.setOnClickListener(this);
        
        mDebugButton = (Button)findViewById(R.id.debuggingButton);
        mDebugButton.setOnClickListener(this);
        
        mDebuggingLayout = (LinearLayout)findViewById(R.id.debuggingLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in initalize reach here; any other ID matches no case
        // and does nothing.
        switch(v.getId()) {
        case R.id.debuggingServerButton:
            showServerInfo();
            break;
        case R.id.debuggingMediagatewayButton:
            showMediagatewayInfo();
            break;
        case R.id.debuggingButton:
            showDebuggingText();
            break;
        }
    }
    
    private void showServerInfo() {
        // Clearing first keeps repeated clicks from stacking old lines under the new ones.
        mDebuggingLayout.removeAllViews();
        mServerInfo = LoginInfo.getServerInfo();
        // A null field is skipped, so a server with only a host and a login ID shows two lines;
        // the trailing newline leaves a blank gap after each line.
        if(mServerInfo.mName != null) {
            TextView text = new TextView(this);
            text.setText("Server ID : " + mServerInfo.mName + "\n");
            mDebuggingLayout.addView(text);
        }
        if(mServerInfo.mHost != null) {
            TextView text = new TextView(this);
            text.setText("Server Host : " + mServerInfo.mHost + "\n");
            mDebuggingLayout.addView(text);
        }
        if(mServerInfo.mId != null) {
            TextView text = new TextView(this);
            text.setText("Server Login ID : " + mServerInfo.mId + "\n");
            mDebuggingLayout.addView(text);
        }
        if(mServerInfo.mDdnsId != null) {
            TextView text = new TextView(this);
            text.setText("Server DDNS : " + mServerInfo.mDdnsId + "\n");
            mDebuggingLayout.addView(text);
        }
    }
    
    private void showMediagatewayInfo() {
        mDebuggingLayout.removeAllViews();
        mMediagatewayList = LoginInfo.getMediaGatewayList();
        SparseArray<MEDIAGATEWAY> MediagatewayList = mMediagatewayList.getMediaGatewayArray();
        // A null array or one of size zero gives a short toast and leaves the layout empty, since
        // it was cleared above.
        if(MediagatewayList == null || MediagatewayList.size() == 0) {
            Toast toast = Toast.makeText(this, "Mediagateway is not exist", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            TextView text = null;
            // valueAt walks the sparse array by position in ascending key order, not by key, so
            // count runs from 0 to size minus one whatever keys are stored.
            for(int count = 0; count < MediagatewayList.size(); count++) {
                MEDIAGATEWAY MediagatewayInfo = MediagatewayList.valueAt(count);
                if(MediagatewayInfo != null) {
                    // A value of -1 for the UID or the HTTP port counts as unset and is skipped,
                    // the same way null is for the string fields.
                    if(MediagatewayInfo.getUid() != -1) {
                        text = new TextView(this);
                        text.setText("MG Uid : " + MediagatewayInfo.getUid());
                        mDebuggingLayout.addView(text);
                    }
                    if(MediagatewayInfo.getAddress() != null) {
                        text = new TextView(this);
                        text.setText("MG Address : " + MediagatewayInfo.getAddress());
                        mDebuggingLayout.addView(text);
                    }
                    if(MediagatewayInfo.getHttpPort() != -1) {
                        text = new TextView(this);
                        text.setText("MG Port : " + MediagatewayInfo.getHttpPort());
                        mDebuggingLayout.addView(text);
                    }
                    if(MediagatewayInfo.getDdnsId() != null) {
                        text = new TextView(this);
                        text.setText("MG DDNS ID : " + MediagatewayInfo.getDdnsId());
                        mDebuggingLayout.addView(text);
                    }
                    if(MediagatewayInfo.getLanAddress() != null) {
                        text = new TextView(this);
                        text.setText("MG LocalAddress : " + MediagatewayInfo.getLanAddress());
                        mDebuggingLayout.addView(text);
                    }
                    if(MediagatewayInfo.getWanAddress() != null) {
                        text = new TextView(this);
                        text.setText("MG WanAddress : " + MediagatewayInfo.getWanAddress());
                        mDebuggingLayout.addView(text);
                    }
                }
                // separator between gateways
                text = new TextView(this);
                // The blank separator is added after every entry, including a null one, so two
                // gateways end with two gaps.
                text.setText("\n\n\n");
                mDebuggingLayout.addView(text);
            }
        }
    }
    

    private void showDebuggingText() {
        // Clears the layout and adds nothing, so the debug button leaves the area empty.
        mDebuggingLayout.removeAllViews();
    }

}
