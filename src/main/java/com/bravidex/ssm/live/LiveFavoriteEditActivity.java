/*
 * Hosts the drag-sort favorite editor, a DSLVFragment, in the test_bed container as a child of
 * LiveActivityGroup, with all three tabs disabled. The fragment is added only on first creation
 * and found again by tag after recreation, so mDslvFragment always refers to the fragment in use.
 * onNewIntent redraws the fragment's list, getFavoriteCount counts the saved favorites for the
 * current server, and back is handed to the group.
 */
package com.bravidex.ssm.live;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.information.management.LAYOUT;

import java.util.ArrayList;

public class LiveFavoriteEditActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Also serves as the fragment tag used both to add and to find DSLVFragment, so changing it
	 * affects the lookup after recreation.
	 */
	private String TAG = "LiveFavoriteEditActivity";
	private DSLVFragment mDslvFragment;
	private ServerInfo mServerInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApp.ShowLog( "d", TAG, "############ onCreate()" );
		setContentView(R.layout.favoritelist_edit);
		
		((TextView)findViewById(R.id.left_text)).setText(R.string.Edit_Favorite);
		
		mServerInfo = LoginInfo.getServerInfo();
		
		ImageButton favoriteButton = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		
		ImageButton siteButton = (ImageButton) findViewById(R.id.Site_Tab_Button);
		siteButton.setOnClickListener(this);
		ImageButton layoutButton = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		layoutButton.setOnClickListener(this);
		favoriteButton.setEnabled(false);
		siteButton.setEnabled(false);
		layoutButton.setEnabled(false);
		
		ArrayList<LAYOUT> layoutFavoArray = LoginInfo.getLayoutArray(1);
		if (layoutFavoArray == null || layoutFavoArray.isEmpty()) {
			layoutButton.setEnabled(false);
		}		

		if (savedInstanceState == null) {
			// Only creating the fragment the first time through
			// If we don't do this, our fragment would be created a new every
			// time the orientation changed
			getSupportFragmentManager().beginTransaction()
					.add(R.id.test_bed, getNewDslvFragment(), TAG).commit();
		} else {
			// Recreated: the fragment manager has restored the fragment under its tag.
			mDslvFragment = (DSLVFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		}
	}

	private Fragment getNewDslvFragment() {
		// mDslvFragment is assigned here when the fragment is first added, and in onCreate after recreation.
		mDslvFragment = DSLVFragment.newInstance();
		return mDslvFragment;
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Log.d(TAG, "############ onNewIntent()");
		// Relies on mDslvFragment being set on either branch of onCreate; only the fragment's
		// visible rows are redrawn.
		mDslvFragment.getListView().invalidateViews();
	}

	private int getFavoriteCount()
	{
		// Returns 0 when the query gives no cursor; otherwise it takes the row count and closes
		// the cursor before returning it.
		Cursor cursor = DbManager.selectFavoriteList(mServerInfo.mRowId);
        
        if(cursor == null)
        	return 0;
        
        int count = cursor.getCount();
        cursor.close();
        return count;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
	        case R.id.Site_Tab_Button:
	        	LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_SITE);
	    	    break;
	        case R.id.Layout_Tab_Button:
	        	LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_LAYOUT);
	    	    break;
	        default:
	        	break;
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back is handled by the parent LiveActivityGroup that this activity is cast to.
		LiveActivityGroup parentA = (LiveActivityGroup)getParent();
	    parentA.onBackPressed();
	}
}
