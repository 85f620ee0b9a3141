/*
 * Builds the main screen after login as four tabs (Live, Search, Bookmark, Setup). Each tab has an
 * indicator inflated from the shared custom_tab layout and an intent that hosts the tab's
 * activity. onCreate first requires LoginInfo to be initialised; otherwise the activity finishes
 * without building anything. It then reads the logged-in user group's permission value to decide
 * which indicators are disabled and which tab is shown. It also posts a delayed task that stores
 * the status bar height in TheApp. Each tab switch clears the history of whichever of the Search
 * and Bookmark activity groups is not the selected tab.
 */
package com.bravidex.ssm.common;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.bookmark.BookmarkActivityGroup;
import com.bravidex.ssm.live.LiveActivityGroup;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.search.SearchActivityGroup;
import com.bravidex.ssm.setup.SetupPreferenceActivity;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.domain.USERGROUP;

public class HomeActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private static final String TAG = "HomeActivity";
	private static final String LIVE = "Live";
	private static final String SEARCH = "Search";
	private static final String BOOKMARK = "Bookmark";
	private static final String SETUP = "Setup";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		TheApp.setRequestedOrientation(this);
		TheApp.chooseLocale();
        
    	// Nothing below runs when login data is missing; the activity only finishes, so no tab is
    	// ever added in that case.
    	if(!LoginInfo.isInit()) {
    		TheApp.ShowLog("d", TAG, "############ onCreate() LoginInfo not Init. finish Activity!");
    		finish();
    	}
    	else {
			String strLive = getString(R.string.Live);
			String strSearch = getString(R.string.Search);
			String strBookmark = getString(R.string.Bookmark);
			String strSetup = getString(R.string.Setup);
			
			// When Tools.isXlargeMdpi is true, each indicator gets its tab_ drawable selector;
			// every other screen gets the menu_ selector.
			boolean isXlargeMdpi = Tools.isXlargeMdpi(this);
			
			LayoutInflater vi1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View View_1 = ((View)vi1.inflate(R.layout.custom_tab, null));
			final ImageView liveTab = (ImageView) View_1.findViewById(R.id.Custom_Tab_ImageView);
			final TextView liveText = (TextView) View_1.findViewById(R.id.Custom_Tab_TextView);
			ImageView liveBar = (ImageView) View_1.findViewById(R.id.Custom_Tab_Bar);
			// Only the Live indicator hides its bar view; the other three keep the bar as
			// inflated.
			liveBar.setVisibility(View.GONE);
			if(isXlargeMdpi) {
				liveTab.setBackgroundResource(R.drawable.tab_menu_live_selector);
			}
			else {
				liveTab.setBackgroundResource(R.drawable.menu_live_selector);
			}
			liveText.setText(strLive);
			
			LayoutInflater vi2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View View_2 = ((View)vi2.inflate(R.layout.custom_tab, null));
			final ImageView searchTab = (ImageView) View_2.findViewById(R.id.Custom_Tab_ImageView);
			final TextView searchText = (TextView) View_2.findViewById(R.id.Custom_Tab_TextView);
			if(isXlargeMdpi) {
				searchTab.setBackgroundResource(R.drawable.tab_menu_search_selector);
			}
			else {
				searchTab.setBackgroundResource(R.drawable.menu_search_selector);
			}
			searchText.setText(strSearch);
			
			LayoutInflater vi3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View View_3 = ((View)vi3.inflate(R.layout.custom_tab, null));
			final ImageView bookmarkTab = (ImageView) View_3.findViewById(R.id.Custom_Tab_ImageView);
			final TextView bookmarkText = (TextView) View_3.findViewById(R.id.Custom_Tab_TextView);
			if(isXlargeMdpi) {
				bookmarkTab.setBackgroundResource(R.drawable.tab_menu_bookmark_selector);
			}
			else {
				bookmarkTab.setBackgroundResource(R.drawable.menu_bookmark_selector);
			}
			bookmarkText.setText(strBookmark);
			
			LayoutInflater vi4 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View View_4 = ((View)vi4.inflate(R.layout.custom_tab, null));
			final ImageView setupTab = (ImageView) View_4.findViewById(R.id.Custom_Tab_ImageView);
			final TextView setupText = (TextView) View_4.findViewById(R.id.Custom_Tab_TextView);
			if(isXlargeMdpi) {
				setupTab.setBackgroundResource(R.drawable.tab_menu_setup_selector);
			}
			else {
				setupTab.setBackgroundResource(R.drawable.menu_setup_selector);
			}
			setupText.setText(strSetup);
	
			// Tabs are added in Live, Search, Bookmark, Setup order, but setCurrentTabByTag and
			// onTabChanged match them by the tag constants, not by position.
			TabHost tabHost = getTabHost();
			
			// Tab for 1
			Intent intent1 = new Intent(this, LiveActivityGroup.class);

			TabSpec liveSpec = tabHost.newTabSpec(LIVE)
					.setIndicator(View_1)
					.setContent(intent1);
			tabHost.addTab(liveSpec);

			// Tab for 2
			Intent intent2 = new Intent(this,SearchActivityGroup.class);
			TabSpec searchSpec = tabHost.newTabSpec(SEARCH)
					.setIndicator(View_2)
					.setContent(intent2);
			tabHost.addTab(searchSpec);
			
			// Tab for 3
			Intent intent3 = new Intent(this,BookmarkActivityGroup.class);
			TabSpec bookmarkSpec = tabHost.newTabSpec(BOOKMARK)
					.setIndicator(View_3)
					.setContent(intent3);
			tabHost.addTab(bookmarkSpec);

			// Tab for 4
			Intent intent4 = new Intent(this, SetupPreferenceActivity.class);
			TabSpec setupSpec = tabHost.newTabSpec(SETUP)
					.setIndicator(View_4)
					.setContent(intent4);
			tabHost.addTab(setupSpec);
			
			// The listener is set before the permission check, so the switch to Setup below also
			// reaches onTabChanged.
			tabHost.setOnTabChangedListener(this);
			
			// 상태표시줄의 높이를 알기 위해서 initialize timer !!!
			Window w = getWindow();
			// The height is read 700 ms later rather than now; the top edge of the window's
			// visible display frame is stored as the status bar height.
			w.getDecorView().postDelayed(new Runnable() {
				public void run() {
					Rect r = getWindowRect();
					int StatusBarHeight = r.top;
					TheApp.setStatusBarHeight(StatusBarHeight);
					TheApp.ShowLog("d", TAG, "onCreate() StatusBarHeight : " + StatusBarHeight);
				}
			}, 700);
			
			// 유저 그룹 정보를 읽지 못하면 Setup 메뉴만 사용가능하게한다.
			int permission = getUserGroupPermission();
			
			// -1 means the user group could not be read. Live, Search and Bookmark are disabled,
			// and Setup stays usable and is the tab shown.
			if(permission == -1)
			{
				tabHost.setCurrentTabByTag(SETUP);
				// Each disabled tab has its container, icon and label disabled; the Setup
				// indicator is never changed.
				View_1.setEnabled(false);
				liveTab.setEnabled(false);
				liveText.setEnabled(false);			
				
				View_2.setEnabled(false);
				searchTab.setEnabled(false);
				searchText.setEnabled(false);
				
				View_3.setEnabled(false);
				bookmarkTab.setEnabled(false);
				bookmarkText.setEnabled(false);	
			
			}
			else
			{	

				// Any value other than -1 lands here, 0 included; the single result of
				// checkSearchAuth controls both the Search and the Bookmark indicators.
				boolean searchPermission = checkSearchAuth();

				if(!searchPermission)
				{

					View_2.setEnabled(false);
					searchTab.setEnabled(false);
					searchText.setEnabled(false);
				}
				
				if(!searchPermission)
				{
					View_3.setEnabled(false);
					bookmarkTab.setEnabled(false);
					bookmarkText.setEnabled(false);
				}
			}
			
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TheApp.ShowLog("d", TAG, "onResume()");
	}
	
	private void initMenu() {
	}
	
	/**
	 * Fills a Rect with the decor view's visible display frame; the delayed task in onCreate uses
	 * its top as the status bar height.
	 */
	private Rect getWindowRect() {
		Rect rc = new Rect();

		Window wnd = getWindow();
		View v = wnd.getDecorView();
		v.getWindowVisibleDisplayFrame(rc);

		return rc;
	}
	/**
	 * Returns whether bit 0x100 of the user group's permission is set; for example, 0x1FF gives
	 * true and 0x0FF gives false. Any exception while reading, such as calling getPermission on a
	 * null group, returns true instead. onCreate only calls this after getUserGroupPermission has
	 * returned a value other than -1.
	 */
	private boolean checkSearchAuth() {
		//로그인 유저 그룹 정보를 받아온다 
		int permission;
		boolean searchAuth = true;
		try {
			
			USERGROUP userGroup = LoginInfo.getUserGroup();
			 permission = userGroup.getPermission();	
			if((permission & 0x100) != 0) {
				searchAuth = true;
			} else {
				searchAuth = false;
			}
			TheApp.ShowLog("d", TAG, "checkSearchAuth() permission : "  + permission + ", searchAuth : " + searchAuth);
		}
		
		catch(Exception e){
				TheApp.ShowLog("d", TAG, "checkSearchAuth() Exception : "  + e);
				return true;	
		}
		
		return searchAuth;
		
	}
	
	/**
	 * Returns the raw permission value, or -1 when reading the user group throws; onCreate treats
	 * -1 as access to Setup only.
	 */
	private int getUserGroupPermission() {
		//로그인 유저 그룹 정보를 받아온다 
		int permission;
		try {
			
			USERGROUP userGroup = LoginInfo.getUserGroup();
			 permission = userGroup.getPermission();	

		}
		catch(Exception e){
				TheApp.ShowLog("d", TAG, "getUserGroupPermission() Exception : "  + e);
				return -1;
		}
		
		return permission;
		
	}

	@Override
	public void onTabChanged(String tagId) {
		if( ! tagId.equals(SEARCH) ) {
			if ( SearchActivityGroup.searchTabHGroup != null ) {
				SearchActivityGroup.searchTabHGroup.clearHistory();
			}
		}
		
		if( ! tagId.equals(BOOKMARK) ) {
			if ( BookmarkActivityGroup.bookmarkTabHGroup != null ) {
				BookmarkActivityGroup.bookmarkTabHGroup.clearHistory();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		TheApp.ShowLog("d", TAG, "onDestroy()");
	}
}
