/*
 * Full-screen notice dialog with one OK button, built on the logout layout. The constructors only
 * store a string resource id, and onCreate reads it. A subclass chooses its text by passing its
 * own id to the protected constructor.
 */
package com.selnenia.jawwal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.jawwal.R;

/**
 * Notice shown over the bills once they load. It reuses the logout layout with its text set to
 * the notice and only its OK button, which closes it. TemporaryDeactivatedDialog is the same
 * notice with its own text.
 */
public class MyBillDialog extends Dialog implements View.OnClickListener {

	private Button mOk, mCancel;

	private TextView mDesc;

	/**
	 * String resource id of the notice; it is resolved only in onCreate.
	 */
	private int mNotice;

	public MyBillDialog(Context context) {
		this(context, R.string.my_bills_notice);
	}

	protected MyBillDialog(Context context, int notice) {
		super(context);
		mNotice = notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no title for the dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// setContentView must come after requestWindowFeature, because window features cannot be
		// requested once content is set.
		setContentView(R.layout.dialog_logout);

		// initialize views
		mOk = (Button) findViewById(R.id.dialog_logout_btn_ok);
		mOk.setOnClickListener(this);
		// A notice has nothing to cancel, so the cancel button is hidden.
		mCancel = (Button) findViewById(R.id.dialog_logout_btn_cancel);
		mCancel.setVisibility(View.GONE);
		mDesc = (TextView) findViewById(R.id.dialog_logout_tv_desc);

		mDesc.setText(getContext().getString(mNotice));
		mOk.setText(getContext().getString(R.string.ok));

		// The grey_transparent background together with the full-screen size makes the layout
		// cover the whole screen.
		getWindow().setBackgroundDrawableResource(R.color.grey_transparent);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onClick(View v) {
		// Only OK is handled; the cancel button is hidden and cannot be pressed.
		switch (v.getId()) {
			case R.id.dialog_logout_btn_ok:
				dismiss();
				break;
		}
	}
}
