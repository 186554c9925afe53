/*
 * Shows a pushed message on a popup screen with a title, a body and an optional link. The current
 * push is held in pushIntent: onCreate takes the launch intent, onNewIntent replaces it, and
 * onResume fills the views from it, so a newer push that arrives while the screen is open is shown
 * when it resumes. The open button either starts the app from its splash screen or just closes the
 * popup, depending on isOnlyActivityInStack.
 */
package com.selnenia.jawwal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class PopupActivity extends Activity {

	private TextView txtMessage;
	private TextView txtTitle;
	private Button btnOpen;
	private Button btnDismiss;
	private Intent pushIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_popup);

		txtTitle = (TextView) findViewById(R.id.popup_title);
		txtMessage = (TextView) findViewById(R.id.popup_message);
		btnOpen = (Button) findViewById(R.id.popup_btn_open);
		btnDismiss = (Button) findViewById(R.id.popup_btn_dismiss);

		pushIntent = getIntent();

		btnOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the popup is the root of its own task, there is no app screen beneath it,
				// so the splash screen is started. Otherwise finishing reveals the screen already
				// below.
				if (isOnlyActivityInStack()) {
					Intent main = new Intent(PopupActivity.this, SplashActivity.class);
					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(main);

					finish();
				} else {
					finish();
				}
			}
		});

		btnDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupPopup();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pushIntent = intent;
	}

	protected void setupPopup() {
		String text = pushIntent.getStringExtra("Body");
		String title = pushIntent.getStringExtra("Title");
		String link = pushIntent.getStringExtra("Link");

		// A missing or empty extra leaves the view's existing text in place. HTML is reduced to
		// plain text before display.
		if (!TextUtils.isEmpty(text)) {
			txtMessage.setText(Html.fromHtml(text).toString());
		}

		if (!TextUtils.isEmpty(title)) {
			txtTitle.setText(Html.fromHtml(title).toString());
		}

		// With a link, the body is rewritten as the body text, a space and the link, and web URLs
		// in it are made tappable.
		if (!TextUtils.isEmpty(link)) {
			txtMessage.setText(Html.fromHtml(text).toString() + " "
					+ Html.fromHtml(link).toString());
			Linkify.addLinks(txtMessage, Linkify.WEB_URLS);
		}
	}

	private boolean isOnlyActivityInStack() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager
				.getRunningTasks(Integer.MAX_VALUE);

		// Returns true when any running task has this popup class from this app as its base
		// activity.
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity.getPackageName().equals(getPackageName())
					&& task.baseActivity.getClassName().equals(getClass()
							.getName()))

				return true;
		}

		return false;
	}
}
