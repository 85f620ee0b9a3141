/*
 * Delete screen for bookmarks, run as a child of BookmarkActivityGroup. It loads the current
 * server's bookmarks from DbManager into a list shared with a delete-mode BookmarkAdapter. Taps
 * toggle checks, and Delete is enabled only while something is checked. Delete asks for
 * confirmation, then a background thread removes the checked rows by rowId while a spinner blocks
 * the screen. When it finishes, mHandler closes the spinner and returns through the group's back
 * stack.
 */
package com.bravidex.ssm.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;

import java.util.ArrayList;

public class BookmarkDeleteActivity extends ListActivity implements View.OnClickListener
{
	private static final String TAG = "BookmarkDeleteActivity";

	private static final int DELETE_ALERT_ID = 0;
	private static final int DELETE_PROGRESS_ID = 1;
	
	private BookmarkAdapter mBookmarkAdapter;
	private ArrayList<BookmarkData> mBookmarkList = new ArrayList<BookmarkData>();
	private Button mDeleteButton;
	private Button mCancelButton;
	
	private ServerInfo mServerInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		TheApp.ShowLog("d", TAG, "############ onCreate()");
		
		setContentView(R.layout.list_del);

        TextView Name = (TextView)findViewById(R.id.left_text);
        Name.setText(R.string.Delete_Bookmark);
		
		// Read once here; getBookmarkList filters by this server, so it must be set before that
		// call.
		mServerInfo = LoginInfo.getServerInfo();
		
		mDeleteButton = (Button)findViewById(R.id.Delete_Button);
		mCancelButton = (Button)findViewById(R.id.Cancel_Button);

		mDeleteButton.setEnabled(false);

		mDeleteButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	
		getBookmarkList();
		
		mBookmarkAdapter = new BookmarkAdapter(this, mBookmarkList, true);
		// Clears any checkBox left on the loaded items so the screen opens with nothing selected.
		mBookmarkAdapter.setAllChecked(false);
		setListAdapter(mBookmarkAdapter);
		
		//남은 아이템이 한개인 경우
		if(mBookmarkList.size() == 1)
		{
			// With only one bookmark there is nothing to choose, so it is preselected and Delete
			// is enabled at once.
			mBookmarkAdapter.setCheck(0);
			mDeleteButton.setEnabled(true);
		}

		getListView().invalidateViews();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        // Returns true without adding items; the group forwards its own onPrepareOptionsMenu here.
        return true;
	}
		
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.Delete_Button:
				showDialog(DELETE_ALERT_ID);
				break;
			case R.id.Cancel_Button:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
    {
		mBookmarkAdapter.setCheck(position);

		// Re-evaluated after each toggle, so unchecking the last checked row disables Delete
		// again.
		if(mBookmarkAdapter.isChecked())
			mDeleteButton.setEnabled(true);
		else
			mDeleteButton.setEnabled(false);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder build = null;
		Dialog dialog = null;
		
		switch(id)
		{
			case DELETE_ALERT_ID:
				// Dialogs use the parent activity as context because this activity lives inside
				// the group's window.
				build = new AlertDialog.Builder(getParent());
				build.setIcon(android.R.drawable.ic_menu_delete);
				build.setTitle(R.string.Delete_Bookmark);
				build.setMessage(R.string.Select_Delete_List);
				build.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						deleteBookmarkItem();
					}
				});

				build.setNegativeButton(R.string.Cancel, null).create();
				dialog = build.create();
				break;
			case DELETE_PROGRESS_ID:
				ProgressDialog progress = new ProgressDialog(getParent());
				dialog = progress;
				progress.setMessage(getText(R.string.Deleting));
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				break;
		    default:
		    	dialog = super.onCreateDialog(id);
	    }
		return dialog;
	}

	private void deleteBookmarkItem()
	{
		showDialog(DELETE_PROGRESS_ID);
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Positions from the adapter index mBookmarkList, the same list the adapter draws,
				// and the list is not changed while the loop runs. Positions [0, 2] therefore
				// delete the rowIds of items 0 and 2.
				ArrayList<Integer> deleteList = mBookmarkAdapter.getCheckedList();
				
				for(int i = 0; i < deleteList.size(); i ++)
				{
					int position = deleteList.get(i);

					DbManager.deleteBookmarkItem(mBookmarkList.get(position).rowId);
				}
				
				// Deletion runs off the main thread; this message hands completion back to
				// mHandler.
				mHandler.sendEmptyMessage(0);
			}
		});

		thread.start();
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread, where dialogs may be
	 * touched; it ignores the message contents.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			removeDialog(DELETE_PROGRESS_ID);
			onBackPressed();
		}
	};
	
	public void onBackPressed()
	{
		// Cancel and finished deletion both end here, and the group's onBackPressed delegates here
		// too, so each pops this screen from the group's history.
		BookmarkActivityGroup parentGroup = (BookmarkActivityGroup)getParent();
		parentGroup.back();
	}
	
	private void getBookmarkList()
	{
		// Clears and refills in place rather than replacing the list, so the adapter keeps
		// pointing at the same list.
		mBookmarkList.clear();
		mBookmarkList.addAll(DbManager.selectBookmarkList(mServerInfo.mRowId));
	}
}
