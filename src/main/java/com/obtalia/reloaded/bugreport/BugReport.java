/*
 * Installs a process-wide crash handler that saves each uncaught exception as a Bug record and
 * starts BugReportService to upload stored records. init starts the service once at startup to
 * pick up records from earlier runs, then replaces the default handler. On a crash the record is
 * inserted before the service is started again, so the service can find the new record. When email
 * reporting is enabled, the crash is logged and a dialog is shown, and both dialog buttons end the
 * process; otherwise the crash goes to the previous handler.
 */
package com.obtalia.reloaded.bugreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.obtalia.reloaded.R;

public class BugReport {

	public static final void init(final Context context) {
		startReporting(context);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			// This initializer runs while the anonymous handler is being constructed, before
			// setDefaultUncaughtExceptionHandler installs it, so it holds the previous handler and
			// not this one.
			final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Read once, when the handler is installed; showCrashDialog reads the same flag again
			// on its own.
			final boolean enableReporting = context.getResources().getBoolean(R.bool.br_enable_email_reporting);
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				int appId = context.getResources().getInteger(R.integer.br_app_id);
				// The class passed in is the class of the context given to init, not the class
				// where the exception was thrown.
				Bug bug = Bug.build(context, context.getClass(), thread, ex, appId);
				bug.insert(context);
				startReporting(context);
				if (enableReporting) {
					// The previous handler is skipped on this path, so the crash is written to the
					// log here in the same tag and format the runtime uses.
					Log.e("AndroidRuntime", "FATAL EXCEPTION: " + bug.getThreadName());
					Log.e("AndroidRuntime", bug.getStacktrace());
					showCrashDialog(context, bug.getId());
				} else {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	private static void startReporting(Context context) {
		
		context.startService(new Intent(context, BugReportService.class));
	}

	/**
	 * The message/rfc822 type offers the send to email apps, and NEW_TASK lets startActivity work
	 * even when the context is not an Activity.
	 */
	private static void sendEmail(Context context, String logText) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, context.getResources().getStringArray(R.array.br_reporting_emails));
		sendIntent.putExtra(Intent.EXTRA_TEXT, logText);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.br_report_email_subject));
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(sendIntent);
	}

	/**
	 * Returns at once, because the dialog runs on its own thread; an id of -1 or below makes the
	 * positive button close the app without sending an email.
	 */
	public static void showCrashDialog(final Context context, final long id) {
		// The dialog is shown from a fresh thread with its own looper, since the crashed thread can no longer be used
		new Thread() {

			@Override
			public void run() {
				try {
					Looper.prepare();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					boolean enableReporting = context.getResources().getBoolean(R.bool.br_enable_email_reporting);
					builder.setTitle(context.getResources().getString(enableReporting ? R.string.br_crash_dialog_title_reporting : R.string.br_crash_dialog_title_default));
					builder.setNegativeButton(context.getResources().getString(R.string.br_crash_dialog_negative_button_reporting), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
					builder.setPositiveButton(context.getResources().getString(enableReporting ? R.string.br_crash_dialog_positive_button_reporting : R.string.br_crash_dialog_positive_button_default), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// No email is sent if the id is below zero or no stored record matches
							// it; the process exits in both cases.
							if (id > -1) {
								Bug bug = Bug.get(context, id);
								if (bug != null) {
									sendEmail(context, bug.toString());
								}
							}
							System.exit(0);
						}
					});
					builder.setMessage(context.getResources().getString(enableReporting ? R.string.br_crash_dialog_message_reporting : R.string.br_crash_dialog_message_default));
					builder.setCancelable(false);
					builder.show();
					// Runs this thread's message loop so the dialog can take clicks, and blocks
					// until the process is ended by a button.
					Looper.loop();
					Looper.getMainLooper().quit();
				} catch (Exception e) {
					// Any failure while building or showing the dialog ends the process with
					// status 1.
					System.exit(1);
				}
			}
		}.start();
	}
}
