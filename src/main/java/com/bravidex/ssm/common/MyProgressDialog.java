package com.bravidex.ssm.common;

import android.app.ProgressDialog;
import android.content.Context;

import com.bravidex.ssm.R;

/**
 * The spinner shown while the login chain runs. It cannot be cancelled: the screen removes it
 * when the result arrives.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.Accessing));
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCancelable(false);
	}
}
