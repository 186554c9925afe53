/*
 * Shows one mobile number, taken from the "AccountDetails" extra, with its package name and three
 * actions: package migration, temporary deactivation or reactivation, and total commitment. On
 * creation it asks GetConnectedStatusTask whether the number is connected, relabels the
 * deactivation button from the answer and stores it in mIsConnected. Clicks later read
 * mIsConnected to choose between opening the deactivation screen and reconnecting in place.
 * mLoadingStatus counts finished background checks, and checkStatus hides the loading view once
 * one has finished. Each network method registers an idle-state listener that calls the same
 * method again, so the loading view's idle button retries the request last started.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.dialog.TotalCommitmentDialog;
import com.selnenia.jawwal.server.objects.AccountDetails;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.AllowedReconnectTask;
import com.selnenia.jawwal.threading.tasks.GetConnectedStatusTask;
import com.selnenia.jawwal.threading.tasks.ReconnectTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

public class MsisdnActivity extends BaseActivity implements View.OnClickListener {

	private LoadingView mLoadingView;

	private TextView mPackage;
	private TextView mNumber;

	private Button mPackageMigration;
	private Button mTemporaryDeactivation;
	private Button mTotalCommitment;
	
	/**
	 * Stays false until a status reply with status 1 and a "True" answer arrives, so a click
	 * before then (or after a failed check) takes the reconnect branch.
	 */
	private boolean mIsConnected;

	/**
	 * Counts finished background checks; checkStatus hides the loading view only when the count is
	 * exactly 1.
	 */
	private int mLoadingStatus;

	private boolean mAllowedReconnect;

	private AccountDetails mAccountDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msisdn);

		// Every method below dereferences this object, so the screen cannot work without the
		// "AccountDetails" extra.
		mAccountDetails = getIntent().getParcelableExtra("AccountDetails");

		mPackage = (TextView) findViewById(R.id.msisdn_tv_name);
		mNumber = (TextView) findViewById(R.id.msisdn_tv_number);

		mLoadingView = LoadingView.attachToActivity(this);

		mPackageMigration = (Button) findViewById(R.id.msisdn_btn_package_migration);
		mPackageMigration.setOnClickListener(this);

		mTemporaryDeactivation = (Button) findViewById(R.id.msisdn_btn_temporary_deactivation);
		mTemporaryDeactivation.setOnClickListener(this);

		mTotalCommitment = (Button) findViewById(R.id.msisdn_btn_total_commitment);
		mTotalCommitment.setOnClickListener(this);

		// Reset before the status request, because its callback increments the counter and
		// checkStatus compares it with 1.
		mLoadingStatus = 0;
		getConnectedStatus();
		setupScreen();
	}

	/**
	 * Setup Package Name and Number
	 */
	private void setupScreen() {

		 mPackage.setText(mAccountDetails.getPackage_().getPackageName());
		 mNumber.setText(mAccountDetails.getMsisdn());
	}

	/**
	 * Get if the number is connected or disconnected
	 */
	private void getConnectedStatus() {

		mLoadingView.setOverlayMode(false);
		// Retry hook: when the idle button is pressed, the status request is sent again.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				getConnectedStatus();
			}
		});

		GetConnectedStatusTask task = new GetConnectedStatusTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {
			
			@Override
			public void onPostExecute(Response<String> result) {
				// Only status 1 changes the button; any other status leaves its label and
				// mIsConnected untouched.
				switch (result.status) {
				case 1:
					
					// A substring test, so any reply containing "True" counts as connected (for
					// example "True" or a quoted "\"True\""). Anything else switches the button to
					// reactivate.
					if(result.data.contains("True")){
						mTemporaryDeactivation.setText(R.string.temporary_deactication);
						mIsConnected = true;
					}
					else{
						mTemporaryDeactivation.setText(R.string.reactivate);
						mIsConnected = false;
					}
					
					break;
				
				default:
					break;
				}
				// Counted whatever the status, so the loading view is hidden even when the check
				// failed.
				mLoadingStatus++;
				checkStatus();
				
			}
		});
		task.executeAsync(mAccountDetails.getMsisdn());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msisdn_btn_package_migration:
			Intent intent = new Intent(this, PackageMigrationActivity.class);
			intent.putExtra("SelectedMSISDN", mAccountDetails.getMsisdn());
			startActivity(intent);
			break;
		case R.id.msisdn_btn_temporary_deactivation:
			
			// The same button does two jobs: connected numbers open the deactivation screen,
			// disconnected ones are reconnected here.
			if(mIsConnected){
				Intent deactivationIntent = new Intent(this, TemporaryDeactivationActivity.class);
				deactivationIntent.putExtra("SelectedMSISDN", mAccountDetails.getMsisdn());
				startActivity(deactivationIntent);
			}
			else{
				reconnect();
			}
			break;
		case R.id.msisdn_btn_total_commitment:
			TotalCommitmentDialog dialog = new TotalCommitmentDialog(this, mAccountDetails.getMsisdn());
			dialog.show();

			break;
		default:
			break;
		}
	}

	/**
	 * Asks AllowedReconnectTask whether the number may be reconnected, stores the "True"-substring
	 * result in mAllowedReconnect, and then counts the reply like the status check. The retry
	 * listener re-runs this method.
	 */
	private void isAllowedToReconnect() {
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				isAllowedToReconnect();
			}
		});

		AllowedReconnectTask task = new AllowedReconnectTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {

			@Override
			public void onPostExecute(Response<String> result) {
				switch (result.status) {
				case 1:
					if (result.data.contains("True")) {
						mAllowedReconnect = true;
					}
					else{
						mAllowedReconnect = false;
					}
					break;
				// A status of 4, or any status other than 1, leaves mAllowedReconnect at its
				// previous value.
				case 4:
					// Server Error
					break;
				}
				mLoadingStatus++;
				checkStatus();
			}
		});
		task.executeAsync(mAccountDetails.getMsisdn());
	}

	/**
	 * Sends ReconnectTask for the number behind the visible loading view, then reports the
	 * server's text and closes the screen. The idle button repeats the reconnect.
	 */
	private void reconnect() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				reconnect();
			}
		});

		ReconnectTask task = new ReconnectTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {

			@Override
			public void onPostExecute(Response<String> result) {
				switch (result.status) {
				case 1:
					// Status 1 shows the returned text briefly, and status 8 shows it for longer.
					// Status 4 and other codes show nothing.
					Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_LONG).show();
					break;
				case 4:
					// Server Error
					break;
				}
				// The activity closes after any reply, so the previous screen is shown again
				// rather than this one being refreshed.
				finish();
			}
		});
		task.executeAsync(mAccountDetails.getMsisdn());
	}

	private void checkStatus() {
		if (mLoadingStatus == 1) {
			mLoadingView.hide();
		}
	}
}
