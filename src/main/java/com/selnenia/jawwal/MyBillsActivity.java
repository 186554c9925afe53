/*
 * Loads every bill with GetBillsTask and keeps only those whose MSISDN equals the "SelectedMSISDN"
 * extra. It then lists them and opens MyBillDialog after each successful load. Failures follow the
 * shared pattern: status 4 leaves the loading view up for a retry through its idle button, and
 * status 8 hides it and shows the server message.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenia.jawwal.adapter.MyBillsAdapter;
import com.selnenia.jawwal.dialog.MyBillDialog;
import com.selnenia.jawwal.server.objects.Bill;
import com.selnenia.jawwal.server.objects.Bills;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetBillsTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class MyBillsActivity extends BaseActivity {

	private ListView mList;
	private LoadingView mLoadingView;
	
	private String mSelectedMSISDN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybills);

		mList = (ListView) findViewById(R.id.mybills_listview);
		mLoadingView = LoadingView.attachToActivity(this);
		mLoadingView.hide();
		
		mSelectedMSISDN = getIntent().getStringExtra("SelectedMSISDN");

		// The view is hidden in onCreate and shown again here before the request starts.
		getBills();
	}

	private void getBills() {

		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				getBills();
			}
		});

		GetBillsTask getBillsTask = new GetBillsTask(this);
		getBillsTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Bills>>() {

			@Override
			public void onPostExecute(Response<Bills> result) {
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					setupList(result.data.getBills());
					// Shown after every successful load, even when no bill matched the selected
					// number.
					MyBillDialog dialog = new MyBillDialog(MyBillsActivity.this);
					dialog.show();
					break;
				case 4:
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					Toast.makeText(getApplicationContext(), result.extra.getMessage(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
		getBillsTask.executeAsync();
	}

	/**
	 * Keeps bills in their original order whose MSISDN exactly equals the selected one. With
	 * numbers A, B, A and selection A, two bills remain. If the extra is missing, String.valueOf
	 * turns it into the text "null" for the comparison. Each bill must have a non-null MSISDN,
	 * since equals is called on it.
	 */
	private void setupList(ArrayList<Bill> items) {
		
		ArrayList<Bill> bills = new ArrayList<Bill>();
		for(int i=0; i<items.size(); i++){
			
			Bill bill = items.get(i);
			
			if(bill.getMsisdn().equals(String.valueOf(mSelectedMSISDN))){
				bills.add(bill);
			}
			
		}

		MyBillsAdapter adapter = new MyBillsAdapter(this, bills);
		mList.setAdapter(adapter);
	}

}
