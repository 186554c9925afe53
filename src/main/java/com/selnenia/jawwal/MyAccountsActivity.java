/*
 * Lists the accounts saved in the stored login details, under a non-clickable header that shows
 * the company name and customer type. The "Screen" extra sets the mode: with no extra a footer row
 * leading to TransactionsActivity is added. "mybills" or "services" set the title instead, and
 * this screen closes once an account is picked. Picking an account saves its ID locally and opens
 * MyAccountsDetailsActivity with the same "Screen" value.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.jawwal.adapter.MyAccountsAdapter;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.objects.Account;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class MyAccountsActivity extends BaseActivity {

	private MyAccountsAdapter mAdapter;

	private TextView mCompanyName;
	private TextView mType;

	private ListView mList;
	private LoadingView mLoadingView;
	private TextView mTitle;

	private String mScreen;

	private View mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccounts);

		mScreen = getIntent().getStringExtra("Screen");

		mList = (ListView) findViewById(R.id.myaccounts_listview);

		// Passing false for isSelectable keeps the header from being clicked. The header shifts
		// account rows down by one, which getItemAtPosition handles.
		mList.addHeaderView(getLayoutInflater().inflate(R.layout.myaccounts_header, null), null, false);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated here but attached only in setupScreen, and only when no "Screen" extra was
		// given.
		mFooterView = layoutInflater.inflate(R.layout.myaccounts_footer, null, false);
		

		mLoadingView = LoadingView.attachToActivity(this);
		mLoadingView.hide();

		mCompanyName = (TextView) findViewById(R.id.myaccountss_tv_customer);
		mType = (TextView) findViewById(R.id.myaccountss_tv_type);
		mTitle = (TextView) findViewById(R.id.account_title);

		ArrayList<Account> accounts = LocalDataProvider.getInstance(getApplicationContext()).getLoginDetails()
				.getAccounts();
		mAdapter = new MyAccountsAdapter(this, accounts);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The footer is the last row of the list
				if (position == mList.getCount() - 1 && mList.getFooterViewsCount() != 0) {
					Intent intent = new Intent(MyAccountsActivity.this, TransactionsActivity.class);
					startActivity(intent);
				} else {

					Account account = (Account) parent.getItemAtPosition(position);
					Intent intent = new Intent(MyAccountsActivity.this, MyAccountsDetailsActivity.class);
					intent.putExtra("Account", account);
					intent.putExtra("Screen", mScreen);
					
					// The chosen account's ID is saved before the details screen starts.
					LocalDataProvider.getInstance(getApplicationContext()).saveAccountID(account.getAccountID());

					startActivity(intent);

					// In bills or services mode this list is closed, so Back from later screens
					// skips it.
					if (mScreen != null && (mScreen.equals("mybills") || mScreen.equals("services"))) {
						finish();
					}
				}
			}
		});
		
		setupScreen();
	}
	
	private void setupScreen(){
		mCompanyName.setText(LocalDataProvider.getInstance(getApplicationContext()).getLoginDetails().getCompanyName());
		mType.setText(LocalDataProvider.getInstance(getApplicationContext()).getLoginDetails().getCustomerType());
		
		// A "Screen" value other than the two known ones keeps the default title and gets no
		// footer.
		if (mScreen != null) {
			if (mScreen.equals("mybills")) {
				mTitle.setText(R.string.my_bills);
			} else if (mScreen.equals("services")) {
				mTitle.setText(R.string.services);
			}
		}
		else{
			mList.addFooterView(mFooterView);
		}
	}

}
