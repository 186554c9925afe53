/*
 * Read-only record with getters only and no constructor beyond the default. Its values are exactly
 * those the server answer filled in, and a missing value reads as null. Amounts are not parsed or
 * added up here.
 */
package com.selnenia.jawwal.server.objects;

/**
 * One bill of one number. Every value is a String as the server sends it: the cycle as
 * "dd-MM-yyyy", the amounts without currency.
 */
public class Bill {
	private String msisdn;
	private String billCycle;
	private String amount;
	private String paidAmount;
	private String remainingAmount;
	/**
	 * Link of the bill's PDF, opened by the row's PDF button.
	 */
	private String downloadUrl;

	public String getMsisdn() {
		return msisdn;
	}

	public String getBillCycle() {
		return billCycle;
	}

	public String getAmount() {
		return amount;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public String getRemainingAmount() {
		return remainingAmount;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
