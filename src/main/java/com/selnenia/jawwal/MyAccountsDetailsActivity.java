/*
 * Shows one account from the "Account" extra, with its name and info above a list of the account's
 * numbers. The numbers come from GetNumbersTask, which is started without arguments. setupList
 * binds them to a filterable adapter that a search box narrows as the user types. The "Screen"
 * extra decides where a tapped number leads. "mybills" opens MyBillsActivity and "services" opens
 * ServicesActivity, each given the MSISDN, and both close this screen. Without the extra,
 * MsisdnActivity opens with the full AccountDetails object. The idle button of the loading view
 * re-runs the request after a status-4 reply.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.jawwal.adapter.MyAccountDetailsAdapter;
import com.selnenia.jawwal.server.objects.Account;
import com.selnenia.jawwal.server.objects.AccountDetails;
import com.selnenia.jawwal.server.objects.Numbers;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetNumbersTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class MyAccountsDetailsActivity extends BaseActivity {

	private MyAccountDetailsAdapter mAdapter;

	private TextView mTitle;
	private TextView mDescription;

	private ListView mList;
	private LoadingView mLoadingView;

	private EditText mSearch;

	private Account mAccount;
	private String mScreen;
	private TextView mScreenTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount_details);

		mScreen = getIntent().getStringExtra("Screen");
		mList = (ListView) findViewById(R.id.myaccount_details_listview);
		mList.addHeaderView(getLayoutInflater().inflate(R.layout.myaccounts_details_header, null), null, false);

		mTitle = (TextView) findViewById(R.id.myaccount_details_tv_title);
		mDescription = (TextView) findViewById(R.id.myaccount_details_tv_description);

		mScreenTitle = (TextView) findViewById(R.id.accountdetails_title);
		mSearch = (EditText) findViewById(R.id.myaccount_details_search);

		mAccount = getIntent().getParcelableExtra("Account");
		mLoadingView = LoadingView.attachToActivity(this);
		// Hidden here, then shown again at once by getNumbers, which runs after setupScreen.
		mLoadingView.hide();

		setupScreen();
		getNumbers();
		
	}

	private void setupScreen() {
		mTitle.setText(mAccount.getAccountName());
		mDescription.setText(mAccount.getAccountInfo());

		if (mScreen != null) {
			if (mScreen.equals("mybills")) {
				mScreenTitle.setText(R.string.my_bills);
			} else if (mScreen.equals("services")) {
				mScreenTitle.setText(R.string.services);
			}
		}
	}

	private void getNumbers() {

		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		// Retry hook, so pressing the idle button reissues the numbers request.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {

			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				getNumbers();
			}
		});

		GetNumbersTask getNumbersTask = new GetNumbersTask(this);
		getNumbersTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Numbers>>() {

			@Override
			public void onPostExecute(Response<Numbers> result) {
				
				// Status 1 fills the list. Status 4 turns off the spinner and switches the loading
				// view to overlay mode, leaving it on screen for a retry. Status 8 hides it and
				// shows the message from result.extra. Other codes leave the loading view as it
				// is.
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					setupList(result.data.getDetails());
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
		getNumbersTask.executeAsync();

	}

	/**
	 * Builds a new adapter from the returned details and wires the search box and row clicks to
	 * it. It runs only after a successful load.
	 */
	protected void setupList(ArrayList<AccountDetails> details) {
		mAdapter = new MyAccountDetailsAdapter(this, details);
		mList.setAdapter(mAdapter);

		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole current text is refiltered on every change, so deleting characters
				// widens the list again.
				mAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Read through the parent rather than the details list, so the offset from the
				// non-selectable header is applied.
				AccountDetails account = (AccountDetails) parent.getItemAtPosition(position);
				
				if (mScreen != null && (mScreen.equals("mybills") || mScreen.equals("services"))) {
					
					// Both modes pass only the MSISDN string, and finish() removes this screen
					// from the back stack.
					if (mScreen.equals("mybills")) {
						Intent intent = new Intent(MyAccountsDetailsActivity.this, MyBillsActivity.class);
						intent.putExtra("SelectedMSISDN", account.getMsisdn());
						startActivity(intent);
						finish();
					} else if (mScreen.equals("services")) {
						Intent intent = new Intent(MyAccountsDetailsActivity.this, ServicesActivity.class);
						intent.putExtra("SelectedMSISDN", account.getMsisdn());
						startActivity(intent);
						finish();
					}
				} else {
					
					// Without a mode the screen stays open, so Back returns here from the number's
					// screen.
					Intent intent = new Intent(MyAccountsDetailsActivity.this, MsisdnActivity.class);
					intent.putExtra("AccountDetails", account);
					startActivity(intent);
				}
			}
		});
	}
}
