/*
 * Adapter that renders BookmarkData rows, with each row's look driven by two flags: delete mode
 * shows a per-row checkbox and edit mode recolors the text. Check state lives in each item's
 * checkBox field of the list passed to the constructor. The adapter keeps that list by reference,
 * so setCheck, setAllChecked, isChecked and getCheckedList read and change the caller's own items.
 * getView prefers current device and camera names from LoginInfo over the stored ones and, in
 * normal mode, greys rows whose channel is deactivated, disconnected or not found.
 */
package com.bravidex.ssm.bookmark;

import android.content.Context;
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
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Delete mode is fixed by the constructor; edit mode starts false and changes only through
     * setEditMode.
     */
    private boolean mEditMode;
    private boolean mDeleteMode;
    private ArrayList<BookmarkData> mBookmarkList;

    public BookmarkAdapter(Context context, ArrayList<BookmarkData> BookmarkList, boolean delete)
    {
        mInflater = LayoutInflater.from(context);
        mBookmarkList = BookmarkList;
        mDeleteMode = delete;
    }

    public void setEditMode(boolean editMode)
    {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Toggles rather than sets, so two calls on the same position cancel out; notifyDataSetChanged
     * redraws the checkbox.
     */
    public void setCheck(int position)
    {
        mBookmarkList.get(position).checkBox = !mBookmarkList.get(position).checkBox;
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean isCheck)
    {
        for(BookmarkData item : mBookmarkList)
        {
            item.checkBox = isCheck;
        }
        this.notifyDataSetChanged();
    }

    public boolean isChecked()
    {
        boolean isCheck = false;

        for(BookmarkData data : mBookmarkList)
        {
            if(data.checkBox == true)
            {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    /**
     * Returns positions in ascending order, so checks on rows 0 and 2 give [0, 2]. These index the
     * shared list and stay meaningful only while it is unchanged.
     */
    public ArrayList<Integer> getCheckedList()
    {
        ArrayList<Integer> checkedList = new ArrayList<Integer>();
        for(int i = 0; i < mBookmarkList.size(); i++)
        {
            if(mBookmarkList.get(i).checkBox == true)
                checkedList.add(i);
        }
        return checkedList;
    }

    @Override
    public int getCount()
    {
        return mBookmarkList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mBookmarkList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Rows are inflated once and reused through the ViewHolder tag. Every property set below
        // must therefore be set on each call, or a reused row keeps the previous item's look.
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.bookmark_row, null);

            holder = new ViewHolder();

            holder.ThumnailImage = (ImageView)convertView.findViewById(R.id.ThumnailImage);
            holder.NameText   = (TextView)convertView.findViewById(R.id.NameText);
            holder.ChannelText = (TextView)convertView.findViewById(R.id.ChannelText);
            holder.TimeText = (TextView)convertView.findViewById(R.id.TimeText);
            holder.CommentText = (TextView)convertView.findViewById(R.id.CommentText);
            holder.DeleteCheck  = (CheckBox)convertView.findViewById(R.id.DeleteCheck);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        BookmarkData data = mBookmarkList.get(position);

        //잘못된 이미지 형식인 경우에처리 해야하는 부분
        Bitmap bp = BitmapFactory.decodeByteArray(data.thumbnail, 0, data.thumbnail.length);
        // decodeByteArray returns null for bytes it cannot decode, which leaves this image view
        // empty.
        holder.ThumnailImage.setImageBitmap(bp);

        String deviceName = data.deviceName;
        // Live names from LoginInfo win; the names saved with the bookmark are used only when the
        // device or camera is not found.
        DEVICE device = LoginInfo.getDevice(data.deviceUid);
        if(device != null)
            deviceName = device.getName();

        String cameraName = data.cameraName;
        CAMERA camera = LoginInfo.getCamera(data.deviceUid, data.cameraUid);
        if(camera != null)
            cameraName = camera.getName();

        holder.NameText.setText(deviceName);
        holder.ChannelText.setText(cameraName);
        holder.TimeText.setText(Tools.getDateTime(data.time));
        holder.CommentText.setText(data.comment);

        //삭제모드
        if (mDeleteMode)
        {
            holder.DeleteCheck.setVisibility(View.VISIBLE);
            boolean isVisivle = (holder.DeleteCheck.getVisibility() == View.VISIBLE);
            if (isVisivle)
            {
                holder.DeleteCheck.setChecked(mBookmarkList.get(position).checkBox);
                // The checkbox is made unfocusable and unclickable so a tap reaches the list's
                // item click, which toggles checkBox through setCheck; the box only mirrors that
                // field.
                holder.DeleteCheck.setFocusable(false);
                holder.DeleteCheck.setClickable(false);
            }
        }

        //수정모드
        if(mEditMode)
        {
            // In edit mode every text is blue. Otherwise the comment is white and the rest mid
            // gray, and the status check below may override both.
            int color = Color.rgb(73, 175, 255);
            holder.CommentText.setTextColor(color);
            holder.NameText.setTextColor(color);
            holder.ChannelText.setTextColor(color);
            holder.TimeText.setTextColor(color);
        }
        else
        {
            int middleGray = Color.rgb(190, 190, 190);
            holder.CommentText.setTextColor(Color.WHITE);
            holder.NameText.setTextColor(middleGray);
            holder.ChannelText.setTextColor(middleGray);
            holder.TimeText.setTextColor(middleGray);
        }


        //삭제모드인 경우에는 상태가 반영되지 않음. 수정 모드인 경우에도 반영되지 않음.
        //일반모드일 때에만이 적용되도록 확인.
        if(!mDeleteMode && !mEditMode)
        {
            int channelUid = data.cameraUid;
            // Status is looked up by this bookmark's camera uid.
            SYSTEMINFO systemInfo = LoginInfo.getSystemInfo(channelUid);

            //장치 상태를 고려하여 문자열 표시를 비활성화.
            if(systemInfo != null && camera != null)
            {
                // With STATUS_CONNECT set and STATUS_DEACTIVATED clear, the row keeps its colors.
                // A set deactivated bit or a clear connect bit greys all four texts.
                int status = systemInfo.getStatus();
                boolean isDeactive = ((status & SYSTEMINFO.STATUS_DEACTIVATED) != 0);
                boolean isDisconnected = ((status & SYSTEMINFO.STATUS_CONNECT) == 0);
                if(isDeactive || isDisconnected)
                {
                    holder.NameText.setTextColor(Color.GRAY);
                    holder.TimeText.setTextColor(Color.GRAY);
                    holder.ChannelText.setTextColor(Color.GRAY);
                    holder.CommentText.setTextColor(Color.GRAY);
                }
            }
            else {
                // A missing system info or camera is treated like an unavailable channel and
                // greyed the same way.
                holder.NameText.setTextColor(Color.GRAY);
                holder.TimeText.setTextColor(Color.GRAY);
                holder.ChannelText.setTextColor(Color.GRAY);
                holder.CommentText.setTextColor(Color.GRAY);
            }
        }

        return convertView;
    }

    static private class ViewHolder
    {
        private ImageView ThumnailImage;
        private TextView NameText;
        private TextView ChannelText;
        private TextView TimeText;
        private TextView CommentText;
        private CheckBox DeleteCheck;
    }
}
