/*
 * Hosts the search tab's screens as embedded activities and keeps a static stack of their intents
 * so the back key can step through them. onCreate registers the instance and reshows the top of
 * the stack if one survives. onResume starts the site list when the stack is empty. replaceView
 * pushes and shows a screen, and back pops it and either shows the one below or sends the task to
 * the background.
 */
package com.bravidex.ssm.search;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravidex.ssm.TheApp;

import java.util.ArrayList;

public class SearchActivityGroup  extends ActivityGroup{
    
	private static final String TAG = "SearchActivityGroup";
	/**
	 * Static, so it outlives a recreated group within the same process; onCreate relies on that to
	 * restore the last screen.
	 */
	private static ArrayList<Intent> history;
	public static SearchActivityGroup searchTabHGroup;	
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TheApp.ShowLog("d", TAG, "############ onCreate()");
        
        SearchActivityGroup.setActivityGroup(this);
        
        if(history == null) {
        	history = new ArrayList<Intent>();
        }
        else if(!history.isEmpty()){
        	TheApp.ShowLog("d", TAG, "onCreate() history size : " + history.size());
            Intent intent = history.get(history.size()-1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            setView(intent);
        }
    }
    
    private static void setActivityGroup(Context act){
    	searchTabHGroup = (SearchActivityGroup)act;
    }
    
    protected void onResume() {
    	
    	TheApp.ShowLog("d", TAG, "############ onResume()");
    	
    	// history에 정보가 없다면 SearchSiteListActivity를 화면에 표시하고 history에 넣어줌 
    	if( history.isEmpty() ){
        	Intent intent = new Intent(this, SearchSiteListActivity.class);
        	replaceView(intent);	
        }
    	super.onResume();
    }
    
    void replaceView(Intent intent) {
        history.add(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setView(intent);
    }
    
    /**
     * Without SINGLE_TOP, LocalActivityManager destroys and recreates an activity already running
     * under the same id instead of handing it the new intent.
     */
    void replaceViewByClearTop(Intent intent) {
        history.add(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setView(intent);
    	
    }
    
    
    private void setView(Intent intent) {
        // The id comes from the component, so each activity class has one embedded instance, and
        // every intent must name its component explicitly.
        String handle = "SearchTab"+ intent.getComponent().toString();

        View view = getLocalActivityManager().startActivity(handle,
                intent).getDecorView();
        setContentView(view);
    }
    
    
    public void clearHistory() {
    	if(history != null) {
    		history.clear();
    	}
    }
    
    private void back() {
        if (history.size() > 0) {
        	history.remove(history.size() - 1);
            
        	if(history.size() == 0) {
        		// 탭의 최상위 액티비티까지 기록된 history가 다 지워짐.
        		this.getParent().moveTaskToBack(true);
            }
            else {
            	Intent i = history.get(history.size()- 1);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                setView(i);
            }
        }
        else {
        	this.getParent().moveTaskToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes to the most recently created group held in the static field.
        searchTabHGroup.back();
    }
}
