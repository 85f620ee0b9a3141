/*
 * Shows the favorites saved for the current server in a multi-select list and deletes the checked
 * ones. getFavoriteList fills mFavoriteList from DbManager, and FavoriteAdapter, in delete mode,
 * shares that list and keeps the checked positions. Delete is enabled only while something is
 * checked. It opens a confirm dialog, and OK shows a non-cancelable progress dialog while a worker
 * thread deletes each checked row and its thumbnail. The thread then signals mHandler, which
 * closes the progress dialog and goes back. When there are no favorites the screen leaves at once,
 * and back clears all checks before handing control to LiveActivityGroup.
 */
package com.bravidex.ssm.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.management.LAYOUT;

import java.util.ArrayList;

public class LiveFavoriteDeleteActivity extends ListActivity implements View.OnClickListener {

	private static final String TAG = "LiveFavoriteDeleteActivity";
	
	/**
	 * Dialog ids passed to showDialog and removeDialog and handled in onCreateDialog.
	 */
	private static final int DELETE_ALERT_ID = 0;
	private static final int DELETE_PROGRESS_ID = 1;
	
	private ServerInfo mServerInfo;
	/**
	 * Positions in this list match adapter positions and checked indexes, so deletion maps a
	 * checked index to its database row id through it.
	 */
	private ArrayList<FavoriteData> mFavoriteList = new ArrayList<FavoriteData>();
	private FavoriteAdapter mFavoriteListAdapter;
	private Button mDeleteButton;
	private Button mCancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApp.ShowLog( "d", TAG, "############ onCreate()" );
		setContentView(R.layout.favorite_del);

		mServerInfo = LoginInfo.getServerInfo();
		
		((TextView)findViewById(R.id.left_text)).setText(R.string.Delete_Favorite);
		
		mDeleteButton = (Button)findViewById(R.id.Delete_Button);
		mCancelButton = (Button)findViewById(R.id.Cancel_Button);
		mDeleteButton.setEnabled(false);
		mDeleteButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		
		ImageButton favoriteButton = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		ImageButton siteButton = (ImageButton) findViewById(R.id.Site_Tab_Button);
		siteButton.setOnClickListener(this);
		ImageButton layoutButton = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		layoutButton.setOnClickListener(this);
		
		// All three tabs are disabled on this screen, so the listeners set above do not fire here,
		// whatever the layout check below finds.
		favoriteButton.setEnabled(false);
		siteButton.setEnabled(false);
		layoutButton.setEnabled(false);
		
		ArrayList<LAYOUT> layoutArray = LoginInfo.getLayoutArray(1);
		if (layoutArray == null || layoutArray.isEmpty()) {
			layoutButton.setEnabled(false);
		}	
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter shares mFavoriteList; getFavoriteList refills it in place with clear and
		// add, so the adapter sees the new contents without being rebuilt.
		mFavoriteListAdapter = new FavoriteAdapter(this, mFavoriteList );
		mFavoriteListAdapter.setDeleteMode(true);
		setListAdapter(mFavoriteListAdapter);
		
		// The load runs after the adapter and the Delete button exist, because a single favorite
		// is checked at once and Delete is enabled.
		getFavoriteList();
	
		mFavoriteListAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
		
		// With nothing to delete, the screen goes straight back.
		if(mFavoriteList != null
				&& mFavoriteList.isEmpty())
			onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TheApp.ShowLog( "d", TAG, "############ onResume()" );
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		TheApp.ShowLog( "d", TAG, "############ onNewIntent()" );
		getFavoriteList();
		// An empty reload leaves the screen without refreshing the list; otherwise the adapter and
		// the visible rows are refreshed.
		if(mFavoriteList != null
				&& mFavoriteList.isEmpty())
			onBackPressed();
		else
		{
			mFavoriteListAdapter.notifyDataSetChanged();
			getListView().invalidateViews();
			
			super.onNewIntent(intent);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// After the adapter updates the tapped row's check state, Delete stays enabled only while
		// at least one row is checked.
		mFavoriteListAdapter.setChecked(position);
		
		if(mFavoriteListAdapter.isAllCheckedFalse())
			mDeleteButton.setEnabled(false);
		else
			mDeleteButton.setEnabled(true);
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DELETE_ALERT_ID:
                {
                    // Both dialogs use the parent activity as their context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setIcon(android.R.drawable.ic_menu_delete);    
                    builder.setTitle(R.string.Delete_Favorite);
                    builder.setMessage(R.string.Select_Delete_Favorite);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	deleteFavoriteItem();
                        }
                    });
                    builder.setNegativeButton(R.string.Cancel, null).create();
                    dialog = builder.create();
                }  
                break;
            case DELETE_PROGRESS_ID:
            	ProgressDialog pDialog = new ProgressDialog(getParent());
            	dialog = pDialog;
                pDialog.setMessage(getText(R.string.Deleting));
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The progress dialog cannot be cancelled by the user; it stays until mHandler
                // removes it, and removeDialog makes the next showDialog build a fresh one.
                pDialog.setCancelable(false);
				break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
	        case R.id.Delete_Button:
	        	showDialog(DELETE_ALERT_ID);
	    	    break;
	        case R.id.Cancel_Button:
	        	this.onBackPressed();
	        	break;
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
    public void onBackPressed() 
    {
		// Checks are cleared and Delete is disabled before leaving, so a later visit starts with
		// no selection unless exactly one favorite exists.
		mFavoriteListAdapter.setAllChecked(false);
		mDeleteButton.setEnabled(false);
		LiveActivityGroup parentA = (LiveActivityGroup)getParent();
        parentA.onBackPressed();
    }
	
	/**
	 * Reads every favorite row for the current server's row id; the camera_uid blob is turned into
	 * an int[] by Tools.byteArrayToObject.
	 */
	private void getFavoriteList()
	{
		int serverRowId;
		
		TheApp.ShowLog( "d", TAG, "############ getFavoriteList()" );
		if(mFavoriteList == null)
			mFavoriteList = new ArrayList<FavoriteData>();
		mFavoriteList.clear();
		
		serverRowId = mServerInfo.mRowId;
		
        Cursor cursor = DbManager.selectFavoriteList(serverRowId);
        
        if(cursor != null)
        {
        	// moveToFirst runs only when rows exist, because the do-while reads a row before it
        	// checks moveToNext.
        	if(cursor.getCount() > 0)
        	{
        		cursor.moveToFirst();
        		
        		do{
        			FavoriteData item = new FavoriteData();
        			item.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
        			item.thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
        			byte[] arrayByte = cursor.getBlob(cursor.getColumnIndex("camera_uid"));
        			item.cameraUid = (int[])Tools.byteArrayToObject(arrayByte);
        			item.comment = cursor.getString(cursor.getColumnIndex("comment"));
        			item.sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        			
        			mFavoriteList.add(item);
        		}while(cursor.moveToNext());
        	}
        	cursor.close();
        	
        	// Example: a server with exactly one favorite gets position 0 checked and Delete
        	// enabled, so the user only has to confirm.
        	if(mFavoriteList.size() == 1)	// Select One item
        	{
        		mFavoriteListAdapter.setChecked(0);
        		mDeleteButton.setEnabled(true);
        	}
        }
	}
	
	private void deleteFavoriteItem()
	{
		showDialog(DELETE_PROGRESS_ID);
		
		// The database and file deletes run off the main thread. The checked positions are read
		// inside the thread; for checked positions 0 and 2, the rows and thumbnails of items 0 and
		// 2 are removed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Integer> checkedList = mFavoriteListAdapter.getCheckedList();
				for(int i = 0; i < checkedList.size(); i++)
				{
					int index = checkedList.get(i);
					int serverRowId = mServerInfo.mRowId;
					int rowId = mFavoriteList.get(index).rowId;
					
					DbManager.deleteFavoriteItem(rowId);
					Tools.deleteThumbnailFile(LiveFavoriteDeleteActivity.this, serverRowId, rowId);
				}
				
				// The worker does not touch the dialogs itself; it posts to mHandler, which was
				// created with the activity on the main thread, after a 500 ms delay.
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
			
		}).start();
	}
	
	/**
	 * Any message closes the progress dialog and runs onBackPressed, which also clears the checks.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeDialog(DELETE_PROGRESS_ID);
			LiveFavoriteDeleteActivity.this.onBackPressed();
		}
	};
}
