/*
 * Setup menu built from a preference XML resource, with the normal or debug resource chosen by
 * TheApp.CHANGE_APP_MODE. Each entry either carries an intent that the preference framework
 * launches on click or, for logout, is handled in onPreferenceClick. Logout runs LogoutActivity
 * for a result with request code 99. When that activity reports success, onActivityResult clears
 * the login state and closes this screen.
 */
package com.bravidex.ssm.setup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.LogoutActivity;
import com.bravidex.ssm.login.ServerInfo;

/*******************************************************************************
 * @ Class name : SetupPreferenceActivity
 * @ Description: This class shows setup menu 
 ******************************************************************************/
public class SetupPreferenceActivity extends PreferenceActivity
        implements
            Preference.OnPreferenceClickListener {

    /***************************************************************************
     * Declare Constants
     **************************************************************************/
    private static final String TAG = "SetupPreferenceActivity";
    /**
     * Opened by the help entry through an ACTION_VIEW intent, so whichever app handles web links
     * shows it.
     */
    private static final String HELP_URL = "http://help.example/mobile/SSM_mobile_Android_Help.html";
   
    private static final String PREF_LOGOUT = "logout";
    private static final String PREF_ABOUT = "about";
    private static final String PREF_HELP = "help";
    private static final String PREF_DEBUG = "debug";

    /***************************************************************************
     * Override Methods
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApp.ShowLog("d", TAG, "############ onCreate()");
        setContentView(R.layout.list);
        ((TextView)findViewById(R.id.left_text)).setText(R.string.Setup);
        
        // Only the mode value 900504 loads setup_debug; the same test below decides whether the
        // debug entry is wired, because that key is looked up only in that case.
        if(TheApp.CHANGE_APP_MODE != 900504){
        	addPreferencesFromResource(R.xml.setup);
        }
        else {
        	addPreferencesFromResource(R.xml.setup_debug);
        }
        // These casts expect both resources to declare logout, about and help as PreferenceScreen
        // entries under these keys.
        PreferenceScreen logoutPref = (PreferenceScreen)findPreference(PREF_LOGOUT);
        PreferenceScreen aboutPref = (PreferenceScreen)findPreference(PREF_ABOUT);
        PreferenceScreen helpPref = (PreferenceScreen)findPreference(PREF_HELP);

        logoutPref.setOnPreferenceClickListener(this);

        ServerInfo serverInfo = LoginInfo.getServerInfo();
        // The summary under the logout entry shows the login ID from the current server info.
        logoutPref.setSummary("ID : " + serverInfo.mId);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(HELP_URL));
        helpPref.setIntent(intent);

        Intent aboutIntent = new Intent();
        aboutIntent.setClass(this, AboutActivity.class);
        aboutPref.setIntent(aboutIntent);
        
        if(TheApp.CHANGE_APP_MODE == 900504){
        	PreferenceScreen debugPref = (PreferenceScreen)findPreference(PREF_DEBUG);
	        Intent debugIntent = new Intent();
	        debugIntent.setClass(this, DebugingActivity.class);
	        debugPref.setIntent(debugIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TheApp.ShowLog("d", TAG, "############ onActivityResult()");
        
        // Code 99 pairs with the startActivityForResult call in onPreferenceClick; any other
        // result, including a cancelled logout, leaves this screen open.
        if(requestCode == 99 && resultCode == LogoutActivity.RESULT_LOGOUT_OK) {
            LoginInfo.setInit(false);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean result = false;
        // Returning false for other keys lets the framework fall back to the preference's own
        // intent.
        if (PREF_LOGOUT.equals(preference.getKey())) {
            startActivityForResult(
                    new Intent(this, LogoutActivity.class),
                    99
            );
            result = true;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen; it sends the parent activity's task to the background,
        // so the menu stays as it was.
        getParent().moveTaskToBack(true);
    }
}
