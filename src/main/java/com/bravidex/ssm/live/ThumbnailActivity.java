/*
 * Shows one saved favorite thumbnail and closes on any tap. The image is first read from a file in
 * the app's private favorite directory, filed under the current server's row id and the row id
 * passed in the intent. If no bitmap decodes from that file, the thumbnail blob stored in the
 * database is used instead.
 */
package com.bravidex.ssm.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;

import java.io.File;

public class ThumbnailActivity extends Activity implements OnClickListener {
	private final static String TAG = "ThumbnailActivity";
	private int mRowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumbnail);
		TheApp.setRequestedOrientation(this);
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra, the row id defaults to 0.
			mRowId = intent.getIntExtra("rowId",0);
		}
		
		// setup UI
		ImageView imgTbnail = (ImageView) findViewById(R.id.thumbnail);
		Button btnClose = (Button) findViewById(R.id.close);
		imgTbnail.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		int serverRowId = LoginInfo.getServerInfo().mRowId;
		// The file path is the favorite directory, then the server row id, then the row id, e.g.
		// server 4 and row 12 give favorite/4/12.
		String savedThumbFile = getDir("favorite", Context.MODE_PRIVATE).toString()
				+ File.separator + serverRowId;
		String saveFileName = String.valueOf(mRowId);
		Bitmap thumbnail = BitmapFactory.decodeFile(savedThumbFile + File.separator + saveFileName);
		
		if (thumbnail == null) {
			thumbnail = getThumnailFromDB(mRowId);
		}
		
		if (thumbnail != null) {
			imgTbnail.setImageBitmap(thumbnail);
		}
	}
	
	private Bitmap getThumnailFromDB(int thumbnailId){
		Cursor c = DbManager.selectFavoriteItem(thumbnailId);
		
		if (c == null) {
			return null;
		} else {
			Bitmap thumnailBitmap = null;
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				byte[] byteThumbnail = c.getBlob(c.getColumnIndex("thumbnail"));
				thumnailBitmap = BitmapFactory.decodeByteArray(byteThumbnail, 0, byteThumbnail.length);
				// Database thumbnails are stretched to 800x600 whatever their own aspect ratio.
				thumnailBitmap = Bitmap.createScaledBitmap(thumnailBitmap, 800, 600, true);
			}
			c.close();
			return thumnailBitmap;
		}	
	}
	
	@Override
	public void onClick(View v) {
		// The image and the close button share this listener, so tapping either one ends the
		// activity.
		finish();
	}
}
