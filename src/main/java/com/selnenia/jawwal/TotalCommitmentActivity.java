/*
 * Shows the commitment details of one subscriber number, which is passed in the launching intent.
 * onCreate binds the text views and attaches a hidden loading view, then calls getCommitments.
 * getCommitments shows the loader and runs GetTotalCommitmentsTask for that number. The callback
 * branches on the response status: 1 fills the screen from the first commitment, 4 leaves the
 * loader in an idle state whose button repeats the request, and 8 shows the response message in a
 * toast. updateScreen copies the item's fields into the views and derives a per-period amount with
 * round.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.server.objects.Commitments;
import com.selnenia.jawwal.server.objects.TotalCommitment;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetTotalCommitmentsTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

public class TotalCommitmentActivity extends BaseActivity {
	private String mSelectedMSISDN;
	private LoadingView mLoadingView;
	private TextView mMsisdn;
	private TextView mCommitmentPeriod;
	private TextView mNumPaidAmount;
	private TextView mSumUnpaidAmount;
	private TextView mSumPaidAmount;
	private TextView mDeviceType;
	private TextView mAmounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_commitment);

		// get selected number from the intent
		mSelectedMSISDN = getIntent().getStringExtra("SelectedMSISDN");

		// get views
		mMsisdn = (TextView) findViewById(R.id.total_commitment_tv_msisdn);
		mDeviceType = (TextView) findViewById(R.id.total_commitment_tv_device_type);
		mCommitmentPeriod = (TextView) findViewById(R.id.total_commitment_tv_commitment_period);
		mNumPaidAmount = (TextView) findViewById(R.id.total_commitment_tv_number_of_paid_amounts);
		mSumPaidAmount = (TextView) findViewById(R.id.total_commitment_tv_sum_of_paid_amounts);
		mSumUnpaidAmount = (TextView) findViewById(R.id.total_commitment_tv_sum_of_unpaid_amounts);
		mAmounts = (TextView) findViewById(R.id.total_commitment_tv_amounts);

		// The loader starts hidden and is shown only once getCommitments begins a request.
		mLoadingView = LoadingView.attachToActivity(TotalCommitmentActivity.this);
		mLoadingView.hide();

		getCommitments();
	}

	private void getCommitments() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		// The listener is set again on every call, so the idle button in the status-4 state always
		// restarts the whole request, including this setup.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				getCommitments();
			}
		});

		GetTotalCommitmentsTask task = new GetTotalCommitmentsTask(TotalCommitmentActivity.this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Commitments>>() {
			@Override
			public void onPostExecute(Response<Commitments> result) {
				switch (result.status) {
				// Status 1 expects data holding at least one commitment, since get(0) is read from
				// the list.
				case 1:
					mLoadingView.hide();
					// Only the first commitment is shown.
					updateScreen(result.data.getCommitments().get(0));
					break;
				case 4:
					// The loader stops animating and switches to overlay mode, which leaves its
					// idle button available for a retry.
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					// The toast text comes from getMessage on the response's extra field.
					Toast.makeText(getApplicationContext(), result.extra.getMessage(), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		});
		// getStringExtra returns null when the intent carries no "SelectedMSISDN" extra, so the
		// task may receive null here.
		task.executeAsync(mSelectedMSISDN);
	}

	protected void updateScreen(TotalCommitment item) {
		mMsisdn.setText(item.getMsisdn());
		mDeviceType.setText(item.getDeviceType());
		mCommitmentPeriod.setText(item.getCommitmentPeriod());
		mNumPaidAmount.setText(item.getNumberOfPaidAmounts());
		mSumPaidAmount.setText(item.getSumOfPaidAmounts());
		mSumUnpaidAmount.setText(item.getSumOfUnPaidAmounts());
		// The amount per period is amount / commitment period, rounded to 2 places. For example,
		// 100 and 3 give 33.33. A 0/0 result is NaN and shows "0"; an unparsable value shows nothing.
		try {
			float amount = Float.valueOf(item.getAmount());
			float commitmentperiod = Float.valueOf(item.getCommitmentPeriod());
			// A nonzero amount over a zero period gives Infinity, not NaN, so it skips the "0"
			// branch and goes through round.
			float total = amount / commitmentperiod;
			if (Float.isNaN(total)) {
				mAmounts.setText("0");
			} else {
				mAmounts.setText(String.valueOf(round(total, 2)));
			}
		} catch (Exception e) {
			mAmounts.setText("");
		}
	}

	/**
	 * Scales by 10^decimal, rounds to the nearest whole value and scales back; with 33.3333 and 2,
	 * mul is 100, the product is 3333.33, the rounded value is 3333 and the result is 33.33. A
	 * negative decimal throws IllegalArgumentException.
	 */
	public static float round(float d, int decimal) {
		if (decimal < 0) {
			throw new IllegalArgumentException();
		}

		long mul = (long) Math.pow(10, decimal);
		// d * mul is a float, so the float overload of Math.round runs, and its int result is
		// widened into tmp.
		long tmp = Math.round(d * mul);
		return (float) tmp / mul;
	}
}
