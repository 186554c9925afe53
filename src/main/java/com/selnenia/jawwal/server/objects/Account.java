/*
 * Parcelable holder of one account with getters only, so it can be put in an Intent or Bundle as a
 * single object.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account of the login. Fields are written and read in the same order: id, name, info.
 */
public class Account implements Parcelable {
	private String accountID;
	private String accountName;
	private String accountInfo;

	public String getAccountID() {
		return accountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountInfo() {
		return accountInfo;
	}

	public Account() {
	}

	protected Account(Parcel in) {
		// Reads must follow the order of writeToParcel; reading the name before the id would swap
		// the two values.
		accountID = in.readString();
		accountName = in.readString();
		accountInfo = in.readString();
	}

	/**
	 * Parcel uses CREATOR to rebuild single accounts and arrays of them.
	 */
	public static final Creator<Account> CREATOR = new Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accountID);
		dest.writeString(accountName);
		dest.writeString(accountInfo);
	}
}
