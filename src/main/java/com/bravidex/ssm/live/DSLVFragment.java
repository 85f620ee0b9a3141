/*
 * Shows the current server's favorites as a drag-sortable list whose rows can be reordered and
 * renamed. onCreateView loads the rows from the database into mFavoriteList and wraps that same
 * list in a FavoriteAdapter, so later reloads and edits change the list in place and then only
 * need notifyDataSetChanged. A drop reorders the list and writes the new position of every row
 * back to the database. Tapping a row opens a dialog that saves a new comment for that row.
 * onActivityCreated attaches the click and drop listeners once the list view exists.
 */
package com.bravidex.ssm.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class DSLVFragment extends ListFragment {
    /**
     * Set in onCreateView and then set again in onActivityCreated from getListView.
     */
    private DragSortListView mDslv;
    private DragSortController mController;

    public DragSortController getController() {
        return mController;
    }

    private FavoriteAdapter adapter;

    protected int getLayout() {
        return R.layout.dslv_fragment_main;
    }

    protected int getItemLayout() {
        return R.layout.favorite_row;
    }

    public static DSLVFragment newInstance() {
        return new DSLVFragment();
    }

    private ArrayList<FavoriteData> mFavoriteList = new ArrayList<FavoriteData>();

    /**
     * Read once when the fragment is constructed, so this fragment keeps loading favorites for
     * that server for its whole lifetime.
     */
    private ServerInfo mServerInfo = LoginInfo.getServerInfo();

    /**
     * Builds the adapter in edit mode so each row shows its drag handle; the call inside resolves
     * to the ListFragment overload that takes an adapter, not to this no-argument method.
     */
    public void setListAdapter() {
        adapter = new FavoriteAdapter(getActivity(), mFavoriteList);
        adapter.setEditMode(true);
        this.setListAdapter(adapter);
    }

    /**
     * Refills mFavoriteList in place rather than replacing it, because the adapter holds a
     * reference to this same list; a null cursor or zero rows leaves the list empty.
     */
    private void getFavoriteList() {
        Cursor c;
        FavoriteData data;
        mFavoriteList.clear();

        c = DbManager.selectFavoriteList(mServerInfo.mRowId);

        if (c != null) {
            // The count check makes sure moveToFirst lands on a row before the do-while reads it.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    data = new FavoriteData();
                    data.rowId = c.getInt(c.getColumnIndex("rowid"));

                    data.thumbnail = c.getBlob(c.getColumnIndex("thumbnail"));

                    byte[] cam_uid = c.getBlob(c.getColumnIndex("camera_uid"));
                    // The stored camera_uid blob is turned back into an object by
                    // Tools.byteArrayToObject and cast to an int array.
                    data.cameraUid = (int[]) Tools.byteArrayToObject(cam_uid);

                    data.comment = c.getString(c.getColumnIndex("comment"));
                    mFavoriteList.add(data);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * Builds the comment dialog for the row at position, prefilled with the stored comment and
     * with the cursor placed at its end.
     */
    private void editComment(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity().getParent());

        final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.bookmark_add, null);
        final EditText memoEdit = (EditText) textEntryView.findViewById(R.id.Memo_EditText);
        memoEdit.setText(mFavoriteList.get(position).comment);
        memoEdit.setSelection(memoEdit.getText().length());

        // Row id is captured now so the OK handler updates the same database row the dialog was
        // opened for.
        final int rowId = mFavoriteList.get(position).rowId;
        alert.setView(textEntryView);

        alert.setTitle(R.string.Edit_Favorite);

        alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (memoEdit.getText().toString().length() < 1) {
                    // An empty memo is rejected; reopen the dialog
                    Toast.makeText(getActivity().getParent(), R.string.Enter_Memo, Toast.LENGTH_SHORT).show();
                    // The reopened dialog is rebuilt from the stored comment, so the field shows
                    // the last saved value, not the empty entry.
                    editComment(position);
                } else {
                    // The database is updated first, then the in-memory row, then the list is
                    // redrawn.
                    DbManager.updateFavoriteComment(rowId, memoEdit.getText().toString());
                    mFavoriteList.get(position).comment = memoEdit.getText().toString();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        alert.setNegativeButton(R.string.Cancel, null);
        // Soft input mode is set on the shown dialog's window so the keyboard opens together with
        // it.
        alert.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    // Moves the dropped item and stores the new order of all favorites
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        // Example: with rows [A, B, C], drop(0, 2) removes A to give [B, C] and
                        // inserts it at index 2 for [B, C, A]; the map then holds B→0, C→1, A→2,
                        // so every row's sequence is rewritten, not only the moved one.
                        FavoriteData data = mFavoriteList.remove(from);
                        mFavoriteList.add(to, data);
                        SparseIntArray sequenceMap = new SparseIntArray();

                        int size = mFavoriteList.size();

                        for (int i = 0; i < size; i++) {
                            FavoriteData favoriteData = mFavoriteList.get(i);
                            sequenceMap.put(favoriteData.rowId, i);
                        }

                        DbManager.updateFavoriteSequence(sequenceMap);

                        adapter.notifyDataSetChanged();
                    }
                }
            };


    /**
     * Drags start only from the view with id SortImage in a row, which FavoriteAdapter shows only
     * in edit mode.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.SortImage);
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDslv = (DragSortListView) inflater.inflate(getLayout(), container, false);
        mController = buildController(mDslv);
        // The controller serves both as the floating drag view manager and as the touch listener
        // that detects drag starts on the handle.
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);

        // Rows are loaded before the adapter is set so the first draw already has data.
        getFavoriteList();
        setListAdapter();

        return mDslv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made elsewhere show up; the adapter created in
        // onCreateView already holds the refilled list.
        getFavoriteList();

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns 0 when the list is null.
     */
    public int getFavoriteCount() {
        int count = 0;

        if (mFavoriteList != null) {
            count = mFavoriteList.size();
        }

        return count;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDslv = (DragSortListView) getListView();

        // Tapping a row opens the comment editor for that position.
        mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editComment(position);
            }
        });

        mDslv.setDropListener(onDrop);
    }
}
