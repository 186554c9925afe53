/*
 * Settings screen with logout, language, push-notification and password buttons. onCreateView
 * binds them and labels the language and push buttons from stored values, and onClick dispatches
 * by view id. The push button goes through togglePushSettings into updatePushSettings. That method
 * changes the remote registration settings on a background thread and, only on success, stores the
 * new flag and relabels the button. The pd field holds the progress dialog that onPreExecute shows
 * and onPostExecute dismisses.
 */
package com.selnenia.jawwal.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.selnenia.jawwal.ChangePasswordActivity;
import com.selnenia.jawwal.PushController;
import com.selnenia.jawwal.R;
import com.selnenia.jawwal.dialog.LogoutDialog;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.obtalia.reloaded.push.c2dm.PushException;
import com.obtalia.reloaded.push.c2dm.RegistrationSetting;

import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	
	private Button mLogout;
	private Button mLanguage;
	private Button mPush;
	private Button mPassword;
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_settings, null);
		
		mLogout = (Button) view.findViewById(R.id.settings_btn_logout);
		mLogout.setOnClickListener(this);
		mLanguage = (Button) view.findViewById(R.id.settings_btn_language);
		mLanguage.setOnClickListener(this);
		mPush = (Button) view.findViewById(R.id.settings_btn_push);
		mPush.setOnClickListener(this);
		mPassword = (Button) view.findViewById(R.id.settings_btn_password);
		mPassword.setOnClickListener(this);
		
		setupScreen();
		
		return view;
	}

	private void setupScreen() {
		// Language
		if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("ar")) {
			mLanguage.setText("en");
		} else {
			mLanguage.setText("ar");
		}
		
		// Notifications
		if (LocalDataProvider.getInstance(getActivity()).getNotification()) {
			mPush.setText("Off");
		} else {
			mPush.setText("On");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.settings_btn_logout:
			LogoutDialog dialog = new LogoutDialog(getActivity());
			dialog.show();
			break;
		case R.id.settings_btn_language:
			// Only a saved "en" switches to Arabic; any other value, including an unknown one, is
			// replaced by "en".
			if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
				LocalDataProvider.getInstance(getActivity()).saveLanguage("ar");
			} else {
				LocalDataProvider.getInstance(getActivity()).saveLanguage("en");
			}
			
			// Relaunching the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP removes the
			// activities above it in the task, so screens are created again after the language is
			// saved.
			Intent i = getActivity().getPackageManager()
			.getLaunchIntentForPackage(getActivity().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.settings_btn_password:
			Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_btn_push:
			togglePushSettings();
			break;

		}
		
	}
	
	public void updatePushSettings(boolean newStatus) {
		// The application context outlives this fragment, so the update may end after it is gone.
		final Context context = getActivity().getApplicationContext();
		new AsyncTask<Boolean, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Updating settings...");
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}

			@Override
			protected Boolean doInBackground(Boolean... params) {
				boolean result = false;
				// A PushException leaves result false, which onPostExecute reports with the error
				// toast.
				try {
					PushController pc = new PushController();
					List<RegistrationSetting> settings = pc.getRegistrationSettings(context);
					// Every registration setting gets the same enabled value, the requested new
					// status.
					for (int i = 0; i < settings.size(); i++) {
						settings.get(i).setEnabled(params[0]);
					}
					result = pc.updateRegistrationSettings(context, settings);
				} catch (PushException e) {
					e.printStackTrace();
				}							
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				pd.dismiss();
				if (!result) {
					Toast.makeText(context, context.getString(R.string.settings_push_error), Toast.LENGTH_LONG).show();
				} else {
					// The local flag changes only after the server update succeeds, so a failed
					// call leaves both the stored state and the label unchanged.
					LocalDataProvider.getInstance(context).setNotification(newStatus);
					// updateView needs getActivity, and the fragment may have been detached while
					// the task ran, so the label is refreshed only if it is still added.
					if (isAdded())
						updateView();
				}
			}

		}.execute(newStatus);
	}

	private void updateView() {
		// Notifications
		if (LocalDataProvider.getInstance(getActivity()).getNotification()) {
			mPush.setText("Off");
		} else {
			mPush.setText("On");
		}
	}

	private void togglePushSettings() {
		boolean currentStatus = LocalDataProvider.getInstance(getActivity()).getNotification();
		updatePushSettings(!currentStatus); // reverse the current status
	}
	
}
