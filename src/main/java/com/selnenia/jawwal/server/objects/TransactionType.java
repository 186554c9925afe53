/*
 * Read-only pair of an id and a name with getters only; the id stays a String and is passed on
 * unparsed.
 */
package com.selnenia.jawwal.server.objects;

/**
 * One type of transaction. The id goes to ActivityLogsActivity as the "type" extra (read there as
 * a String); the name is what TypesAdapter shows.
 */
public class TransactionType {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
