/*
 * Hosts the bookmark screens as child activities inside one window. replaceView starts an intent
 * through the LocalActivityManager and shows its decor view. A history list of intents acts as a
 * stack that back pops and clearHistory trims to its root. The static bookmarkTabHGroup is set to
 * each instance on creation so children can reach it, and back, menu and option events are handed
 * to whichever child is current.
 */
package com.bravidex.ssm.bookmark;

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

public class BookmarkActivityGroup extends ActivityGroup
{
    private static final String TAG = "BookmarkActivityGroup";

    /**
     * Stack of shown intents with the last element on screen; it is created in onCreate, so it is
     * null before that.
     */
    private ArrayList<Intent> history;

    public static BookmarkActivityGroup bookmarkTabHGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TheApp.ShowLog("d", TAG, "############ onCreate()");

        setActivityGroup(this);
        history = new ArrayList<Intent>();
    }

    @Override
    protected void onResume()
    {
        TheApp.ShowLog("d", TAG, "############ onResume()");

        // Only an empty history loads the list screen, so returning to this group keeps whatever
        // child was already showing.
        if(history.isEmpty())
        {
            Intent i = new Intent(this, BookmarkListActivity.class);
            replaceView(i);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        getLocalActivityManager().getCurrentActivity().onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return getLocalActivityManager().getCurrentActivity().onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return  getLocalActivityManager().getCurrentActivity().onOptionsItemSelected(item);
    }

    private static void setActivityGroup(Context context)
    {
        bookmarkTabHGroup = (BookmarkActivityGroup)context;
    }

    private void setView(Intent i)
    {
        // The id comes from the component, so starting the same activity class again reuses that
        // manager slot instead of adding another. The flags on the intent decide whether the
        // existing child is reused or recreated.
        String name = "BookmarkTab"+i.getComponent().toString();
        Window w = getLocalActivityManager().startActivity(name, i);
        View v = w.getDecorView();

        setContentView(v);
    }

    void replaceView(Intent i)
    {
        history.add(i);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setView(i);
    }

    public void clearHistory()
    {
        if(history != null)
        {
            int listSize = history.size();
            // Removes entries from the end down to index 1, so the first intent always survives.
            // For example, a history of three keeps only entry 0, which is then shown again.
            for(int i = listSize - 1; i >= 1; i--)
            {
                history.remove(i);
            }
            if (history.size() == 1)
            {
                Intent i = history.get(0);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setView(i);
            }
        }
    }

    public void back()
    {
        if (history.size() > 0)
        {
            history.remove(history.size() - 1);
            // Popping the last entry leaves nothing to show, so the parent's task goes to the
            // background instead, as it also does when the history is already empty.
            if (history.size() == 0)
            {
                getParent().moveTaskToBack(true);
            }
            else
            {
                Intent i = history.get(history.size() - 1);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //set activity view
                setView(i);
            }
        }
        else
        {
            getParent().moveTaskToBack(true);
        }
    }
}
