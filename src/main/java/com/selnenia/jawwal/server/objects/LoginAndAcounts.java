/*
 * Read-only record of a login answer with getters only. It holds the token, the customer's details
 * and the accounts.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

/**
 * What a successful login answers. LocalDataProvider stores it as JSON, so the field names are
 * both the server's keys and the stored keys.
 */
public class LoginAndAcounts {
	private String accessToken;
	/**
	 * The current package of the login; PackageMigrationActivity compares it with
	 * Package.getPackageId.
	 */
	private String packageID;
	private String customerName;
	private String companyName;
	private String customerType;
	private ArrayList<Account> accounts;

	public String getAccessToken() {
		return accessToken;
	}

	public String getPackageID() {
		return packageID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCustomerType() {
		return customerType;
	}

	/**
	 * Never null: a login answered without accounts gets an empty list, which MyAccountsActivity
	 * shows as no rows.
	 */
	public ArrayList<Account> getAccounts() {
		// The empty list is stored in the field, so every later call returns this one list and any
		// change to it is kept there.
		if (accounts == null) {
			accounts = new ArrayList<Account>();
		}
		return accounts;
	}
}
