/*
 * Parcelable record that nests a Package, so one account number and its package can travel as a
 * single object. The nested package is written and read through its own Parcelable methods.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One number of an account with its package, class and status. The JSON key of the package is
 * "package_", the field name. Fields are written and read in the same order: number, package,
 * class, status.
 */
public class AccountDetails implements Parcelable {
	private String msisdn;
	private Package package_;
	private String classification;
	private String status;

	public String getMsisdn() {
		return msisdn;
	}

	public Package getPackage_() {
		return package_;
	}

	public String getClassification() {
		return classification;
	}

	public String getStatus() {
		return status;
	}

	public AccountDetails() {
	}

	protected AccountDetails(Parcel in) {
		msisdn = in.readString();
		// The package is a Parcelable of its own; a null package reads back as null.
		package_ = in.readParcelable(Package.class.getClassLoader());
		classification = in.readString();
		status = in.readString();
	}

	/**
	 * Parcel uses this to rebuild single details objects and arrays of them.
	 */
	public static final Creator<AccountDetails> CREATOR = new Creator<AccountDetails>() {
		@Override
		public AccountDetails createFromParcel(Parcel in) {
			return new AccountDetails(in);
		}

		@Override
		public AccountDetails[] newArray(int size) {
			return new AccountDetails[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msisdn);
		// Writes the package's class name before its fields, or a null marker if there is no
		// package; the flags are passed on to it unchanged.
		dest.writeParcelable(package_, flags);
		dest.writeString(classification);
		dest.writeString(status);
	}
}
