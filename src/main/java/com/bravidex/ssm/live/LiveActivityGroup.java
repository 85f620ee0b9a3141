/*
 * Hosts three embedded screens, favorites, sites and layouts, each with its own back stack of
 * intents, and shows one at a time through the local activity manager. The history field aliases
 * whichever stack is active, so pushes and pops through it change that stack directly. changeView
 * switches stacks and shows the top intent, replaceView pushes a new intent, and back pops one,
 * sending the task to the background once the active stack is empty. Menu calls are forwarded to
 * the embedded activity that is currently shown.
 */
package com.bravidex.ssm.live;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.bravidex.ssm.TheApp;

import java.util.ArrayList;

public class LiveActivityGroup extends ActivityGroup {

    private static final String TAG = "LiveActivityGroup";

    /**
     * Set in onCreate to the latest instance and used by onBackPressed.
     */
    public static LiveActivityGroup liveTabHGroup;

    /**
     * Starts as its own empty list so the first onResume seeds all three stacks; after any
     * changeView or replaceView it refers to one of the other three.
     */
    private ArrayList<Intent> history = new ArrayList<Intent>();
    private ArrayList<Intent> favoriteHistory = new ArrayList<Intent>();
    private ArrayList<Intent> siteHistory = new ArrayList<Intent>();
    private ArrayList<Intent> layoutHistory = new ArrayList<Intent>();

    public static final int TYPE_FAVORITE = 0;
    public static final int TYPE_SITE = 1;
    public static final int TYPE_LAYOUT = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApp.ShowLog("d", TAG, "############ onCreate()");

        setActivityGroup(this);
    }

    private static void setActivityGroup(Context context) {
        liveTabHGroup = (LiveActivityGroup) context;
    }

    @Override
    protected void onResume() {
        TheApp.ShowLog("d", TAG, "############ onResume()");
        // Only empty stacks are seeded, and nothing is seeded once history has entries; site, then
        // layout, then favorites are each shown in turn, leaving favorites on screen and history
        // pointing at favoriteHistory.
        if (history.isEmpty()) {
            if (siteHistory.isEmpty()) {
                Intent intent = new Intent(this, LiveSiteListActivity.class);
                siteHistory.add(intent);
                changeView(TYPE_SITE);
            }

            if (layoutHistory.isEmpty()) {
                Intent intent = new Intent(this, LiveLayoutListActivity.class);
                layoutHistory.add(intent);
                changeView(TYPE_LAYOUT);
            }

            if (favoriteHistory.isEmpty()) {
                Intent intent = new Intent(this, LiveFavoriteListActivity.class);
                favoriteHistory.add(intent);
                changeView(TYPE_FAVORITE);
            }
        }

        super.onResume();
    }

    /**
     * The chosen stack must not be empty, since its last intent is read; an unknown type keeps the
     * current stack.
     */
    public void changeView(int type)
    {
        TheApp.ShowLog("d", TAG, "############ changeView() type : " + type);

        switch (type) {
            case TYPE_FAVORITE:
                history = favoriteHistory;
                break;
            case TYPE_SITE:
                history = siteHistory;
                break;
            case TYPE_LAYOUT:
                history = layoutHistory;
                break;
        }

        Intent intent = history.get(history.size() - 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setView(intent);
    }

    /**
     * Pushes the intent on the stack for type and shows it; an unknown type pushes nothing but
     * still shows the intent, without the added flags.
     */
    public void replaceView(Intent intent, int type) {
    	TheApp.ShowLog("d", TAG, "############ replaceView() type : " + type);
    	
        switch (type) {
            case TYPE_FAVORITE:
            {
                favoriteHistory.add(intent);
                history = favoriteHistory;
                // With SINGLE_TOP, a running favorites screen gets the new intent instead of
                // being restarted by the local activity manager.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            break;
            case TYPE_SITE:
            {
                siteHistory.add(intent);
                history = siteHistory;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            break;
            case TYPE_LAYOUT:
            {
                layoutHistory.add(intent);
                history = layoutHistory;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            break;
        }
        
        setView(intent);
    }

    private void setView(Intent intent) {
        // The id is built from the component, so every intent for the same activity class maps to
        // one embedded activity; that activity's decor view becomes this group's content.
        String id = "LiveTab" + intent.getComponent().toString();
        Window window = getLocalActivityManager().startActivity(id, intent);
        View view = window.getDecorView();
        setContentView(view);
    }

    /**
     * Empties all three stacks and the current history list, so the next onResume seeds the stacks
     * again.
     */
    public void clearHistory() {
        if (history != null) {
            history.clear();
        }
        if (favoriteHistory != null) {
            favoriteHistory.clear();
        }
        if (siteHistory != null) {
            siteHistory.clear();
        }
        if (layoutHistory != null) {
            layoutHistory.clear();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delegates menu handling to the embedded activity currently shown.
        return getLocalActivityManager().getCurrentActivity().onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getLocalActivityManager().getCurrentActivity().onOptionsItemSelected(item);
    }

    // Pops the current screen; sends the task to the background when nothing is left
    private void back() {
        // Example: with the stack [list, detail], back removes detail and shows list again; a
        // second back empties the stack and moves the parent's task to the back.
        if (history.size() > 0) {
            history.remove(history.size() - 1);
            if (history.size() == 0) {
                this.getParent().moveTaskToBack(true);
            } else {
                Intent intent = history.get(history.size() - 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                setView(intent);
            }
        } else {
            this.getParent().moveTaskToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through the static reference to the latest group rather than this instance.
        liveTabHGroup.back();
    }

    @Override
    protected void onDestroy() {
        TheApp.ShowLog("d", TAG, "############ onDestroy()");
        // Stacks are cleared so no stale intents outlive this instance.
        clearHistory();
        super.onDestroy();
    }
}
