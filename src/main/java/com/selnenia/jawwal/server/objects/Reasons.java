/*
 * Wrapper around the reasons answer. A missing list is replaced by an empty one that is kept for
 * later calls, so the spinner shows no entries.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class Reasons {
	/**
	 * Filled from the JSON key "reasons".
	 */
	private ArrayList<Reason> reasons;

	/**
	 * Never null, since the list goes straight into the reasons spinner's adapter.
	 */
	public ArrayList<Reason> getReasons() {
		if (reasons == null) {
			reasons = new ArrayList<Reason>();
		}
		return reasons;
	}
}
