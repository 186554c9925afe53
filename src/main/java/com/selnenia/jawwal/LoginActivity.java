/*
 * Signs the user in with a phone number and password. onCreate binds the form, forces the number
 * field to keep a "059" prefix and fills both fields from LocalDataProvider. Pressing go checks
 * that both fields are filled, stores the entered number and password locally, then calls login,
 * which runs LoginTask behind a loading overlay. On status 1 the returned login data is saved and
 * MainActivity replaces this screen; status 4 leaves the overlay idle so the same credentials can
 * be retried; status 8 shows the error message.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.objects.LoginAndAcounts;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.LoginTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText mUserName;
	private EditText mPassword;
	private Button mGo;
	private LoadingView mLoadingView;
	private TextView mForgotPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		mUserName = (EditText) findViewById(R.id.login_et_username);
		mPassword = (EditText) findViewById(R.id.login_et_password);
		mForgotPassword = (TextView) findViewById(R.id.login_et_forgotpassword);
		mForgotPassword.setOnClickListener(this);
		mGo = (Button) findViewById(R.id.login_btn_go);
		mGo.setOnClickListener(this);
		// Set before the watcher is attached, so this value is not corrected to the prefix; the
		// cursor is then moved to its end.
		mUserName.setText("59");
		Selection.setSelection(mUserName.getText(), mUserName.getText()
				.length());
		mUserName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Any text that does not start with "059" is replaced by just "059", which drops what
			// was typed, and the cursor goes after it. The setText call fires this method again,
			// but "059" passes the check, so it does not loop.
			public void afterTextChanged(Editable s) {
				if (!s.toString().startsWith("059")) {
					mUserName.setText("059");
					Selection.setSelection(mUserName.getText(), mUserName
							.getText().length());
				}
			}
		});
		mLoadingView = LoadingView.attachToActivity(this);
		mLoadingView.hide();
		// Runs after the watcher is attached, so a stored number that lacks the "059" prefix is
		// replaced by "059" alone.
		mUserName
				.setText(LocalDataProvider.getInstance(getApplicationContext())
						.getNumber());
		mPassword
				.setText(LocalDataProvider.getInstance(getApplicationContext())
						.getPassword());
	}

	private void login(final String username, final String password) {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		// The listener captures the final username and password, so a retry resends those values
		// even if the fields were edited since.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				login(username, password);
			}
		});
		LoginTask loginTask = new LoginTask(this);
		loginTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<LoginAndAcounts>>() {
			@Override
			public void onPostExecute(Response<LoginAndAcounts> result) {
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					loginSuccess(result.data);
					break;
				case 4:
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					Toast.makeText(getApplicationContext(),
							result.extra.getMessage(), Toast.LENGTH_LONG)
							.show();
					break;
				}

			}
		});
		loginTask.executeAsync(new Object[] { username, password });
	}

	/**
	 * MainActivity is started before the login data is saved, and finish removes this screen so
	 * going back does not return to it.
	 */
	protected void loginSuccess(LoginAndAcounts item) {
		Intent home = new Intent(this, MainActivity.class);
		startActivity(home);
		LocalDataProvider.getInstance(getApplicationContext())
				.saveLoginDetails(item);
		finish();
	}

	public boolean isMandatory(TextView txtView) {
		boolean isValid = true;
		if (TextUtils.isEmpty(txtView.getText().toString().trim())) {
			txtView.setError("Field Required");
			isValid = false;
		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_go:
			// Non-short-circuit & checks both fields, so each empty one gets its error mark.
			if (isMandatory(mUserName) & isMandatory(mPassword)) {
				String username = mUserName.getText().toString();
				String password = mPassword.getText().toString();
				// The number and password are stored before the request is sent, so they are kept
				// even when the login fails.
				LocalDataProvider.getInstance(getApplicationContext())
						.saveNumber(username);
				LocalDataProvider.getInstance(getApplicationContext())
						.savePassword(password);
				login(username, password);
			}
			break;
		}
	}

}
