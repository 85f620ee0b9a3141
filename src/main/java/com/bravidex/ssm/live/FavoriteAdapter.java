/*
 * Binds FavoriteData rows to list items and keeps a per-row delete check flag. The adapter holds
 * the caller's list by reference, so changes made by the owner show up after notifyDataSetChanged.
 * Two flags shape each row: edit mode shows the sort handle and tints the comment, and delete mode
 * shows a non-interactive check box that reflects delCheckBox. Tapping a thumbnail opens
 * ThumbnailActivity for that row's database id, read back from the view tag set in getView.
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidex.ssm.R;

import java.util.ArrayList;

class FavoriteAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<FavoriteData> mFavoriteList;
    private boolean mEditMode;
    private boolean mDeleteMode;

    /**
     * The list is stored without copying and all its delete flags are reset to false, so creating
     * an adapter clears any earlier selection.
     */
    public FavoriteAdapter(Context c, ArrayList<FavoriteData> favoriteList) {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        mFavoriteList = favoriteList;
        setAllChecked(false);
    }

    /**
     * Both mode setters redraw the rows right away because visibility and colors are decided in
     * getView.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        this.notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public boolean isDeleteMode() {
        return mDeleteMode;
    }

    /**
     * Does not redraw; callers that need the check boxes updated must call notifyDataSetChanged.
     */
    public void setAllChecked(boolean ischeked) {
        int tempSize = mFavoriteList.size();
        for (int i = 0; i < tempSize; i++) {
            FavoriteData favoriteData = mFavoriteList.get(i);
            favoriteData.delCheckBox = ischeked;
        }
    }

    /**
     * Flips the flag, for example true becomes false, then redraws.
     */
    public void setChecked(int position) {
        FavoriteData favoriteData = mFavoriteList.get(position);
        favoriteData.delCheckBox = !mFavoriteList.get(position).delCheckBox;
        this.notifyDataSetChanged();
    }

    public boolean getChecked(int position) {
        FavoriteData favoriteData = mFavoriteList.get(position);
        return favoriteData.delCheckBox;
    }

    /**
     * Returns list positions in ascending order, not database row ids.
     */
    public ArrayList<Integer> getCheckedList() {
        ArrayList<Integer> checkedList = new ArrayList<Integer>();
        for (int i = 0; i < mFavoriteList.size(); i++) {
            if (mFavoriteList.get(i).delCheckBox) {
                checkedList.add(i);
            }
        }
        return checkedList;
    }

    /**
     * An empty list counts as all checked here, and also as all unchecked in isAllCheckedFalse.
     */
    public boolean isAllCheckedTrue() {
        boolean isAllCheckTrue = true;
        for (int i = 0; i < mFavoriteList.size(); i++) {
            if (mFavoriteList.get(i).delCheckBox == false) {
                isAllCheckTrue = false;
                break;
            }
        }
        return isAllCheckTrue;
    }

    public boolean isAllCheckedFalse() {
        boolean isAllCheckFalse = true;
        for (int i = 0; i < mFavoriteList.size(); i++) {
            if (mFavoriteList.get(i).delCheckBox == true) {
                isAllCheckFalse = false;
                break;
            }
        }
        return isAllCheckFalse;
    }

    @Override
    public int getCount() {
        return mFavoriteList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mFavoriteList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are recycled: a new row inflates the layout and caches its child views in a
        // ViewHolder tag, and a reused row reads them back, so every field must be reset on each
        // bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.favorite_row, null);
            holder = new ViewHolder();
            holder.ThumnailImage = (ImageView) convertView.findViewById(R.id.ThumnailImage);
            holder.CommentText = (TextView) convertView.findViewById(R.id.CommentText);
            holder.SortImage = (ImageView) convertView.findViewById(R.id.SortImage);
            holder.DeleteCheck = (CheckBox) convertView.findViewById(R.id.DeleteCheck);
            // The listener is attached once per inflated row; the row id it needs comes from the
            // tag that is set again on every bind.
            holder.ThumnailImage.setOnClickListener(mOnClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavoriteData data = mFavoriteList.get(position);
        // The thumbnail is decoded from its stored bytes on every bind.
        Bitmap thumbnail = BitmapFactory.decodeByteArray(data.thumbnail, 0, data.thumbnail.length);
        holder.ThumnailImage.setImageBitmap(thumbnail);
        holder.ThumnailImage.setTag(data.rowId);
        holder.CommentText.setText(data.comment);

        if (mDeleteMode == true) {
            holder.DeleteCheck.setVisibility(View.VISIBLE);
            holder.DeleteCheck.setChecked(mFavoriteList.get(position).delCheckBox);
            // Made neither focusable nor clickable so taps reach the list's row click handling
            // instead of the box.
            holder.DeleteCheck.setFocusable(false);
            holder.DeleteCheck.setClickable(false);
        } else {
            holder.DeleteCheck.setVisibility(View.GONE);
        }

        if (mEditMode == true) {
            holder.SortImage.setVisibility(View.VISIBLE);
            // Edit mode tints the comment light blue; otherwise the comment is white.
            holder.CommentText.setTextColor(Color.rgb(73, 175, 255));
        } else {
            holder.SortImage.setVisibility(View.GONE);
            holder.CommentText.setTextColor(Color.WHITE);
        }

        return convertView;
    }


    // The thumbnail's tag holds the favorite's row id
    final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer boxed from the row id set in getView.
            int rowId = (Integer) view.getTag();
            Intent intent = new Intent(mContext, ThumbnailActivity.class);
            intent.putExtra("rowId", rowId);
            mContext.startActivity(intent);
        }
    };

    private static class ViewHolder {
        private ImageView ThumnailImage;
        private TextView CommentText;
        private ImageView SortImage;
        private CheckBox DeleteCheck;
    }
}
