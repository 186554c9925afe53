/*
 * Lists the transaction types and opens ActivityLogsActivity for the type the user taps. onCreate
 * binds the views, attaches a hidden loading view and sets the title, then calls
 * getTransactionTypes. getTransactionTypes runs GetTransactionsTask with no arguments. On status 1
 * the loader is hidden and setupList fills the list; on 4 the loader stays as an idle state whose
 * button repeats the request; on 8 it is only hidden.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.jawwal.adapter.TypesAdapter;
import com.selnenia.jawwal.server.objects.TransactionType;
import com.selnenia.jawwal.server.objects.TransactionsTypesList;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetTransactionsTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class TransactionsActivity extends BaseActivity {

	private TextView mTitle;
	private ListView mList;
	private LoadingView mLoadingView;
	private TypesAdapter mAdapter;
	private String mScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions);
		mTitle = (TextView) findViewById(R.id.title);
		mList = (ListView) findViewById(R.id.types_list);

		mLoadingView = LoadingView.attachToActivity(TransactionsActivity.this);
		mLoadingView.hide();

		setupScreen();

		getTransactionTypes();
	}

	private void setupScreen() {
		mTitle.setText(R.string.activity_lgs);
	}

	private void getTransactionTypes() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		// Setting the listener before the task starts means a status-4 result can be retried
		// through the same method.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				getTransactionTypes();
			}
		});

		GetTransactionsTask task = new GetTransactionsTask(TransactionsActivity.this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<TransactionsTypesList>>() {
			@Override
			public void onPostExecute(Response<TransactionsTypesList> result) {
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					setupList(result.data.getTransactionTypes());
					break;
				case 4:
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					// No message is shown on status 8, so the list stays as it was.
					break;
				default:
					break;
				}
			}
		});
		task.executeAsync();
	}

	/**
	 * Each call replaces the adapter and the click listener. The listener reads the tapped item
	 * back through the adapter and passes its id to the next screen under the "type" extra.
	 */
	public void setupList(ArrayList<TransactionType> items) {
		mAdapter = new TypesAdapter(TransactionsActivity.this, items);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TransactionType type = (TransactionType) parent.getItemAtPosition(position);
				Intent intent = new Intent(TransactionsActivity.this, ActivityLogsActivity.class);
				intent.putExtra("type", type.getId());
				startActivity(intent);
			}
		});
	}
}
