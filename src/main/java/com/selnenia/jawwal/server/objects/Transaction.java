/*
 * Read-only record with getters only. The date and status stay the raw strings the answer held,
 * with no parsing or checks, and any missing value reads as null.
 */
package com.selnenia.jawwal.server.objects;

/**
 * One entry of the activity logs. Every value is a String as the server sends it.
 */
public class Transaction {
	private String serviceName;
	private String transactionType;
	private String transactionDate;
	private String msisdn;
	private String status;

	public String getServiceName() {
		return serviceName;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getStatus() {
		return status;
	}
}
