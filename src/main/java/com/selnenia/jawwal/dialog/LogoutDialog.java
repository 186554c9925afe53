/*
 * A full-screen confirmation dialog for logging out. Confirming runs an asynchronous logout task
 * behind a progress dialog. On success it clears the stored login details, relaunches the app's
 * entry activity with FLAG_ACTIVITY_CLEAR_TOP and closes. Status 4 or 8 instead shows a toast and
 * keeps the dialog open, while cancel simply dismisses it.
 */
package com.selnenia.jawwal.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.LogoutTask;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    private Button mLogout, mCancel;

    public LogoutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no title for the dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // TotalCommitmentDialog uses this same layout and relabels its buttons, so changes to
        // dialog_logout affect both dialogs.
        setContentView(R.layout.dialog_logout);

        // initialize views
        mLogout = (Button) findViewById(R.id.dialog_logout_btn_ok);
        mLogout.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.dialog_logout_btn_cancel);
        mCancel.setOnClickListener(this);
        TextView message = (TextView) findViewById(R.id.dialog_logout_tv_desc);

        message.setText(getContext().getString(R.string.are_you_sure_logout));

        getWindow().setBackgroundDrawableResource(R.color.grey_transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_logout_btn_ok:
                // The OK button does not dismiss here. The dialog closes only in the success
                // branch of the callback, so after a failure it stays on screen and can be tried
                // again.
                logout();
                break;
            case R.id.dialog_logout_btn_cancel:
                dismiss();
                break;
        }
    }

    private void logout() {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage("Logging out...");
        progress.show();

        LogoutTask logoutTask = new LogoutTask(getContext());
        logoutTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {

            @Override
            public void onPostExecute(Response<String> result) {
                // Only statuses 1, 4 and 8 have cases; any other status leaves both dialogs as
                // they are.
                switch (result.status) {
                    case 1:
                        progress.dismiss();
                        // The saved login details are replaced with null before the app is
                        // relaunched.
                        LocalDataProvider.getInstance(getContext()).saveLoginDetails(null);
                        // The launch intent of the app's own package points at its entry activity.
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above that entry if it
                        // is already in the task.
                        Intent i = getContext().getPackageManager()
                                .getLaunchIntentForPackage(getContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(i);
                        // The dialog is dismissed only after the relaunch has been started.
                        dismiss();
                        break;
                    case 4:
                        progress.dismiss();
                        Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_LONG).show();
                        break;
                    case 8:
                        progress.dismiss();
                        Toast.makeText(getContext(), "Data error", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        logoutTask.executeAsync();
    }
}
