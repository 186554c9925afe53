/*
 * Lets the user change their password from a form with old, new and confirmation fields. A submit
 * click checks that all three fields are filled and that the confirmation equals the new password,
 * and only then runs changePassword. That method shows a loading overlay and sends the old and new
 * passwords to ChangePasswordTask, in that order. Status 1 hides the overlay and toasts the
 * returned text, status 4 leaves it idle with a retry action, and status 8 hides it and toasts the
 * error message.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.ChangePasswordTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

public class ChangePasswordActivity extends BaseActivity {

	private LoadingView mLoadingView;
	private Button mSave;
	private EditText mNewPassword;
	private EditText mConfirm;
	private EditText mOldPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_reset_password);
		mNewPassword = (EditText) findViewById(R.id.reset_password_et_new_password);
		mConfirm = (EditText) findViewById(R.id.reset_password_et_confirm_password);
		mOldPassword = (EditText) findViewById(R.id.reset_password_et_old_password);
		mLoadingView = LoadingView.attachToActivity(this);
		// Kept hidden until a submission starts.
		mLoadingView.hide();
		mSave = (Button) findViewById(R.id.reset_password_btn_submit);
		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Non-short-circuit & runs every check, so each empty field gets its own error
				// mark rather than only the first.
				if (isMandatory(mNewPassword) & isMandatory(mConfirm)
						& isMandatory(mOldPassword)) {
					// Compared exactly and without trimming, so a trailing space in only one of
					// the fields makes them differ.
					if (mConfirm.getText().toString()
							.equals(mNewPassword.getText().toString())) {
						changePassword();
					} else {
						Toast.makeText(ChangePasswordActivity.this,
								"Passwords do not match", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
	}

	private void changePassword() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		// The retry action calls changePassword again, which rereads the fields, so edits made
		// while the overlay is idle are the ones sent.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				changePassword();
			}
		});
		ChangePasswordTask changePasswordTask = new ChangePasswordTask(this);
		changePasswordTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {
			@Override
			public void onPostExecute(Response<String> result) {
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					Toast.makeText(ChangePasswordActivity.this,
							result.data, Toast.LENGTH_LONG)
							.show();
					break;
				case 4:
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					Toast.makeText(ChangePasswordActivity.this,
							result.extra.getMessage(), Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		});
		// The confirmation field is never sent; it only decides whether this call happens.
		changePasswordTask.executeAsync(new Object[] { mOldPassword.getText().toString(),
				mNewPassword.getText().toString() });
	}
	
	/**
	 * Sets an error on a field that is empty or only whitespace and returns false; the error is
	 * shown even if a caller ignores the result.
	 */
	private boolean isMandatory(TextView txtView) {
		boolean isValid = true;
		if (TextUtils.isEmpty(txtView.getText().toString().trim())) {
			txtView.setError("Field Required");
			isValid = false;
		}
		return isValid;
	}

}
