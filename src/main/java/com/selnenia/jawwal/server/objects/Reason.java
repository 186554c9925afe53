/*
 * Read-only pair. reasonName has no getter and is reached only through toString, which returns
 * null when the name is missing.
 */
package com.selnenia.jawwal.server.objects;

/**
 * One reason for a temporary deactivation. The id is what the request sends; the name is what
 * the reasons spinner shows.
 */
public class Reason {
	private String reasonID;
	private String reasonName;

	public String getReasonID() {
		return reasonID;
	}

	/**
	 * The spinner's ArrayAdapter shows each item's toString, so this answers the name.
	 */
	@Override
	public String toString() {
		return reasonName;
	}
}
