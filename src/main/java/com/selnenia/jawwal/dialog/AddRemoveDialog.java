/*
 * A full-screen confirmation dialog that activates or deactivates one service for a subscriber
 * number, described by an AddRemoveItem. onCreate finds the views, and setupScreen words them
 * according to the item's action. The confirm button calls addRemove, which shows a progress
 * dialog, starts an asynchronous task and reports its result in a toast from the task callback.
 * The dialog is dismissed right after the task starts, so that callback runs once the dialog has
 * already closed.
 */
package com.selnenia.jawwal.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.AddRemoveItem;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.AddRemoveServiceTask;

public class AddRemoveDialog extends Dialog implements View.OnClickListener {

    private Button mActivateDeactivate, mCancel;
    private TextView mDescription;
    private AddRemoveItem mItem;

    public AddRemoveDialog(Context context, AddRemoveItem item) {
        super(context);
        mItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no title for the dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This must follow requestWindowFeature, because window features cannot be requested once
        // content has been set.
        setContentView(R.layout.dialog_activatenow);

        // define layout params
        getWindow().setBackgroundDrawableResource(R.color.grey_transparent);
        // MATCH_PARENT on both axes makes the window fill the screen, so the translucent grey
        // background covers everything behind the dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // initialize views
        mActivateDeactivate = (Button) findViewById(R.id.dialog_activate_btn_activatenow);
        mActivateDeactivate.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.dialog_activate_btn_cancel);
        mCancel.setOnClickListener(this);
        mDescription = (TextView) findViewById(R.id.dialog_activate_tv_title);

        // setupScreen writes into the views found above, so it has to run after them.
        setupScreen();
    }

    private void setupScreen() {

        // Only the exact action "deactivate" picks the deactivation wording. Any other action gets
        // the activation button text and shows the item's description instead of its name.
        if (mItem.getAction().equals("deactivate")) {
            mActivateDeactivate.setText(getContext().getString(R.string.deactivate_now));
            // The prompt text is joined directly to the service name; no separator is added here.
            mDescription.setText(getContext().getText(R.string.sure_deactivate) + mItem.getServiceName());
        } else {
            mActivateDeactivate.setText(getContext().getString(R.string.activate_now));
            mDescription.setText(mItem.getDescription());
        }
    }

    private void addRemove() {
        // The progress dialog is its own window, separate from this dialog, so it stays up after
        // this dialog closes. Each handled status dismisses it.
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage("Loading...");
        progress.show();

        AddRemoveServiceTask addRemoveTask = new AddRemoveServiceTask(getContext());
        addRemoveTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {

            @Override
            public void onPostExecute(Response<String> result) {
                // Status 1 shows the localized success toast, 8 shows the server's message, and 4
                // shows a no-connection toast. The default case does nothing.
                switch (result.status) {
                    case 1:
                        progress.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.success_message), Toast.LENGTH_LONG).show();
                        break;
                    case 8:
                        progress.dismiss();
                        // If the server message is empty, the toast text stays empty. If it equals
                        // one fixed server text, it is replaced by the localized success message.
                        // Any other message is shown as received.
                        String message = "";
                        if (!TextUtils.isEmpty(result.extra.getMessage())) {
                            if (result.extra.getMessage().equals("تم اضافه الطلب بنجاح ، يرجى مراجعه تقرير حركاتي"))
                                message = getContext().getString(R.string.success_message);
                            else
                                message = result.extra.getMessage();
                        }
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        progress.dismiss();
                        Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });

        // The arguments go in the order number, action, service ID, service type, and the task's
        // parameters must follow the same order.
        addRemoveTask.executeAsync(mItem.getSelectedMSISDN(), mItem.getAction(), mItem.getServiceID(), mItem.getServiceType());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_activate_btn_activatenow:
                // The task and its progress dialog start before this dialog is dismissed, so the
                // result arrives after it has closed.
                addRemove();
                dismiss();
                break;
            case R.id.dialog_activate_btn_cancel:
                dismiss();
                break;
        }
    }
}
