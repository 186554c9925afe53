/*
 * Wrapper around the campaigns answer. Its getter replaces a missing list with an empty one and
 * keeps it, so the count is 0 rather than a failure.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class Campaigns {
	/**
	 * Filled from the JSON key "campaigns".
	 */
	private ArrayList<Campaign> campaigns;

	/**
	 * Never null, since the campaigns pager counts the list.
	 */
	public ArrayList<Campaign> getCampaigns() {
		if (campaigns == null) {
			campaigns = new ArrayList<Campaign>();
		}
		return campaigns;
	}
}
