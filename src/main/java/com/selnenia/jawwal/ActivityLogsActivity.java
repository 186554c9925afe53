/*
 * Shows a list of transactions fetched in the background for the type given in the launching
 * intent's "type" extra. onCreate binds the views and attaches a loading overlay that stays
 * visible until the task reports back, then starts the task and sets the title. The callback acts
 * on the response status: status 1 builds an ActivityLogsAdapter from the returned transactions,
 * status 4 turns the overlay into an idle state, and status 8 shows the message carried in
 * result.extra.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.adapter.ActivityLogsAdapter;
import com.selnenia.jawwal.server.objects.Transaction;
import com.selnenia.jawwal.server.objects.Transactions;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetAuthorizedTransactions;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class ActivityLogsActivity extends BaseActivity {
	private ListView mList;
	private ActivityLogsAdapter mAdapter;
	private LoadingView mLoadingView;
	private String mType;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs);
		// Null when the extra is absent; it is passed unchanged to the task as its argument.
		mType = getIntent().getStringExtra("type");
		mList = (ListView) findViewById(R.id.logs_listview);
		mTitle = (TextView) findViewById(R.id.title);
		mLoadingView = LoadingView.attachToActivity(this);
		getAuthorizedTransactions();
		setupScreen();
	}

	private void setupScreen() {
		mTitle.setText(R.string.activity_lgs);
	}

	private void getAuthorizedTransactions() {
		GetAuthorizedTransactions task = new GetAuthorizedTransactions(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Transactions>>() {
			@Override
			public void onPostExecute(Response<Transactions> result) {
				// Any other status matches no case, so the loading view is left exactly as it was.
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					setupList(result.data.getTransaction());
					break;
				case 4:
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					Toast.makeText(ActivityLogsActivity.this,
							result.extra.getMessage(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
		task.executeAsync(mType);
	}

	/**
	 * Replaces any earlier adapter, so calling this again rebuilds the whole list from the new
	 * items.
	 */
	public void setupList(ArrayList<Transaction> items) {
		mAdapter = new ActivityLogsAdapter(this, items);
		mList.setAdapter(mAdapter);
	}
}
