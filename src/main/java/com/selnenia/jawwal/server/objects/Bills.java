/*
 * Wrapper around the bills answer. A missing list is replaced by an empty one that is kept, so
 * every later call returns that same list.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class Bills {
	/**
	 * Filled from the JSON key "bills"; the bills of every number of the account.
	 */
	private ArrayList<Bill> bills;

	/**
	 * Never null, since MyBillsActivity walks the list straight away.
	 */
	public ArrayList<Bill> getBills() {
		if (bills == null) {
			bills = new ArrayList<Bill>();
		}
		return bills;
	}
}
