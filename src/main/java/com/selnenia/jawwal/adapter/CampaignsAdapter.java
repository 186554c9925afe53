/*
 * Pages through campaigns, with one CampaignsFragment per entry in the list. getCount is the list
 * size, and getItem builds a new fragment for the campaign at that position.
 */
package com.selnenia.jawwal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnenia.jawwal.fragment.CampaignsFragment;
import com.selnenia.jawwal.server.objects.Campaign;

import java.util.ArrayList;

public class CampaignsAdapter extends FragmentPagerAdapter {
	
	// attributes
	ArrayList<Campaign> campaigns;
	

	public CampaignsAdapter(FragmentManager fm, ArrayList<Campaign> campaings) {
		super(fm);
		// The list reference passed in is kept, so getCount and getItem read that same list.
		campaigns = campaings;
	}

	@Override
	public int getCount() {
		return campaigns.size();
	}

	@Override
	public Fragment getItem(int position) {
		return CampaignsFragment.newInstance(campaigns.get(position));
	}
}
