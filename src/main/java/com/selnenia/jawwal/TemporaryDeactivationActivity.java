/*
 * Lets the user temporarily deactivate the selected line by giving a reason and an alternative
 * number. onCreate prefills the number field with a fixed prefix that the user cannot delete.
 * getReasons then loads the reasons into the spinner and shows TemporaryDeactivatedDialog.
 * Submitting checks the number, takes the selected reason and calls executeTemporaryDeactivation
 * with the line, the reason id and the alternative number. Both requests share one LoadingView,
 * and its idle button retries whichever request set its listener last.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.dialog.TemporaryDeactivatedDialog;
import com.selnenia.jawwal.server.objects.Reason;
import com.selnenia.jawwal.server.objects.Reasons;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.ExecuteTempDeactivationTask;
import com.selnenia.jawwal.threading.tasks.GetReasonsTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class TemporaryDeactivationActivity extends BaseActivity implements View.OnClickListener {

	private String mSelectedMSISDN;
	private EditText mNumber;
	private Spinner mReason;
	private Button mSubmit;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporary_deactivation);

		mSelectedMSISDN = getIntent().getStringExtra("SelectedMSISDN");

		mNumber = (EditText) findViewById(R.id.temporary_deactivation_et_msisdn);
		mReason = (Spinner) findViewById(R.id.temporary_deactivation_spn_reason);
		mSubmit = (Button) findViewById(R.id.temporary_deactivation_btn_submit);

		mSubmit.setOnClickListener(this);

		mNumber.setText(getString(R.string.number_prefix));
		// Moves the cursor past the prefix so typing continues after it.
		Selection.setSelection(mNumber.getText(), mNumber.getText().length());
		mNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Keep the number prefix from being removed
				if (!editable.toString().startsWith(getString(R.string.number_prefix))) {
					// An edit that breaks the prefix resets the field to the prefix alone,
					// dropping any digits after it. This setText fires the watcher again, but the
					// text then starts with the prefix, so the loop stops.
					mNumber.setText(getString(R.string.number_prefix));
					Selection.setSelection(mNumber.getText(), mNumber.getText().length());
				}
			}
		});

		mLoadingView = LoadingView.attachToActivity(this);
		mLoadingView.hide();

		getReasons();
	}

	private void getReasons() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				TemporaryDeactivationActivity.this.getReasons();
			}
		});

		GetReasonsTask task = new GetReasonsTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Reasons>>() {
			@Override
			public void onPostExecute(Response<Reasons> result) {
				// Status 1 fills the spinner from result.data. Status 8 hides the loader and shows
				// the message from result.extra. Status 4 turns the loader into an idle overlay
				// whose button calls getReasons again. Other statuses change nothing.
				switch (result.status) {
					case 1:
						mLoadingView.hide();
						setupReasons(result.data.getReasons());
						break;
					case 8:
						mLoadingView.hide();
						Toast.makeText(getApplicationContext(), result.extra.getMessage(),
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						mLoadingView.setLoading(false);
						mLoadingView.showIdleText(false);
						mLoadingView.setOverlayMode(true);
						break;
				}
			}
		});
		task.executeAsync();

	}

	private void executeTemporaryDeactivation(final String reasonID, final String alternativeMSISDN) {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				TemporaryDeactivationActivity.this.executeTemporaryDeactivation(reasonID, alternativeMSISDN);
			}
		});

		ExecuteTempDeactivationTask task = new ExecuteTempDeactivationTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {
			@Override
			public void onPostExecute(Response<String> result) {
				// Statuses 1 and 8 both show result.data when it is non-empty, then reach the
				// finish call below.
				switch (result.status) {
					case 1:
						mLoadingView.hide();
						if (!TextUtils.isEmpty(result.data) && result.data != null)
							Toast.makeText(TemporaryDeactivationActivity.this, result.data,
									Toast.LENGTH_LONG).show();
						break;
					case 8:
						mLoadingView.hide();
						if (!TextUtils.isEmpty(result.data) && result.data != null)
							Toast.makeText(TemporaryDeactivationActivity.this, result.data,
									Toast.LENGTH_LONG).show();

						break;
					case 4:
						mLoadingView.setLoading(false);
						mLoadingView.showIdleText(false);
						mLoadingView.setOverlayMode(true);
						// Stays open, so the idle button can send the request again.
						return;
				}
				// Runs after every other status, unlisted ones included, so the activity closes.
				finish();
			}
		});
		// The task receives the line's MSISDN, the reason id and the alternative number, in that
		// order.
		task.executeAsync(new Object[]{mSelectedMSISDN, reasonID, alternativeMSISDN});
	}

	protected void setupReasons(ArrayList<Reason> items) {
		ArrayAdapter<Reason> adapter = new ArrayAdapter<Reason>(this,
				android.R.layout.simple_dropdown_item_1line, items);
		mReason.setAdapter(adapter);
		// The dialog is shown every time reasons load successfully, including after a retry.
		TemporaryDeactivatedDialog dialog = new TemporaryDeactivatedDialog(this);
		dialog.show();

	}

	/**
	 * Empty or whitespace-only text sets an inline error on the view and returns false.
	 */
	public boolean isMandatory(TextView txtView) {
		if (TextUtils.isEmpty(txtView.getText().toString().trim())) {
			txtView.setError("Field Required");
			return false;
		} else
			return true;
	}

	private boolean isValid(EditText edit) {
		String value = edit.getText().toString();
		// The whole field is measured, prefix included. It must be exactly 10 characters, so with
		// a three-character prefix the user must type seven more digits.
		if (value.length() != 10) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.temporary_deactivation_btn_submit:
				// Failing either check shows the same invalid-number toast, and a failed
				// isMandatory also leaves its error on the field.
				if (isMandatory(mNumber) && (isValid(mNumber))) {
					// With no reasons loaded in the spinner, the selected item is null and nothing
					// is sent.
					Reason reason = (Reason) mReason.getSelectedItem();
					if (reason == null)
						break;
					String alternativeMSISDN = mNumber.getText().toString();
					executeTemporaryDeactivation(reason.getReasonID(), alternativeMSISDN);
					mLoadingView.show();
				} else {
					Toast.makeText(this, getString(R.string.invalid_alternative_number),
							Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

}
