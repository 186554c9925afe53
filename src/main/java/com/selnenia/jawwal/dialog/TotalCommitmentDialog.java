/*
 * Asks the user to confirm before opening the total commitment screen for one subscriber number.
 * It reuses the logout dialog's layout and view IDs, replacing the description and the OK-button
 * text. Proceeding starts TotalCommitmentActivity with the number in the "SelectedMSISDN" extra
 * and closes the dialog; cancel just closes it.
 */
package com.selnenia.jawwal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.TotalCommitmentActivity;

public class TotalCommitmentDialog extends Dialog implements View.OnClickListener {

    private Button mProceed, mCancel;

    private String mSelectedMSISDN;

    private TextView mDesc;

    public TotalCommitmentDialog(Context context, String selectedMSISDN) {
        super(context);

        mSelectedMSISDN = selectedMSISDN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no title for the dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The view IDs below come from the shared logout layout, so they carry logout names even
        // though here they act as proceed and cancel.
        setContentView(R.layout.dialog_logout);

        // initialize views
        mProceed = (Button) findViewById(R.id.dialog_logout_btn_ok);
        mProceed.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.dialog_logout_btn_cancel);
        mCancel.setOnClickListener(this);
        mDesc = (TextView) findViewById(R.id.dialog_logout_tv_desc);

        mDesc.setText(getContext().getString(R.string.to_view_commitment));
        mProceed.setText(getContext().getString(R.string.proceed));

        getWindow().setBackgroundDrawableResource(R.color.grey_transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_logout_btn_ok:
                Intent intent = new Intent(getContext(), TotalCommitmentActivity.class);
                // The extra uses the same "SelectedMSISDN" key that the service fragments use for
                // their arguments.
                intent.putExtra("SelectedMSISDN", mSelectedMSISDN);
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.dialog_logout_btn_cancel:
                dismiss();
                break;
        }
    }
}
