/*
 * Home screen that greets the logged-in customer by name and turns four tiles into navigation.
 * onCreateView sets the welcome font, makes this fragment the click listener of each tile and
 * fills in the name. onClick maps the tapped tile's id to an activity to start.
 */
package com.selnenia.jawwal.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.jawwal.LatestCampaignActivity;
import com.selnenia.jawwal.MyAccountsActivity;
import com.selnenia.jawwal.R;
import com.selnenia.jawwal.local.LocalDataProvider;

public class HomeFragment extends Fragment implements View.OnClickListener {
	
	private TextView mName;
	private LinearLayout mMyAccounts;
	private LinearLayout mMyBills;
	private LinearLayout mServices;
	private LinearLayout mLastCampaign;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container,
				false);
		TextView welcomeMessage = (TextView) view.findViewById(R.id.jawwal_message);
		Typeface font = Typeface
				.createFromAsset(getActivity().getAssets(), "fonts/Frutiger.ttf");
		welcomeMessage.setTypeface(font);
		
		mName = (TextView) view.findViewById(R.id.home_tv_name);
		mMyAccounts = (LinearLayout) view.findViewById(R.id.home_ll_myaccounts);
		mMyAccounts.setOnClickListener(this);
		mMyBills = (LinearLayout) view.findViewById(R.id.home_ll_mybills);
		mMyBills.setOnClickListener(this);
		mServices = (LinearLayout) view.findViewById(R.id.home_ll_services);
		mServices.setOnClickListener(this);
		mLastCampaign = (LinearLayout) view.findViewById(R.id.home_ll_latestcampaign);
		mLastCampaign.setOnClickListener(this);
		
		// setupScreen writes into mName, so it can only run after the views are looked up.
		setupScreen();
		return view;
	}
	
	private void setupScreen() {
		// The name comes from the stored login details, so a login must have been saved before
		// this screen is shown.
		mName.setText(LocalDataProvider.getInstance(getActivity()).getLoginDetails().getCustomerName());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The accounts, bills and services tiles all open MyAccountsActivity and differ only in
		// the "Screen" extra: none for accounts, "mybills" for bills and "services" for services.
		case R.id.home_ll_myaccounts:
			Intent intent = new Intent(getActivity(), MyAccountsActivity.class);
			startActivity(intent);
			// Each branch asks the hosting activity to rebuild its options menu after starting the
			// new screen.
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.home_ll_mybills:
			Intent bills = new Intent(getActivity(), MyAccountsActivity.class);
			bills.putExtra("Screen", "mybills");
			startActivity(bills);
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.home_ll_services:
			Intent services = new Intent(getActivity(), MyAccountsActivity.class);
			services.putExtra("Screen", "services");
			startActivity(services);
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.home_ll_latestcampaign:
			// The latest-campaign tile opens a separate activity and passes no extras.
			Intent campaigns = new Intent(getActivity(), LatestCampaignActivity.class);
			startActivity(campaigns);
			getActivity().supportInvalidateOptionsMenu();
			break;
		}
		
	}

}
