/*
 * Parcelable pair of an id and a name, with getters only.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One package: its id and its display name. Parcelable, because it travels inside AccountDetails.
 * Fields are written and read in the same order: id, name.
 */
public class Package implements Parcelable {
	private String packageId;
	private String packageName;

	public String getPackageId() {
		return packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public Package() {
	}

	protected Package(Parcel in) {
		// The read order matches writeToParcel; AccountDetails relies on it when it reads its
		// nested package.
		packageId = in.readString();
		packageName = in.readString();
	}

	/**
	 * Found by readParcelable through the class loader that AccountDetails passes in.
	 */
	public static final Creator<Package> CREATOR = new Creator<Package>() {
		@Override
		public Package createFromParcel(Parcel in) {
			return new Package(in);
		}

		@Override
		public Package[] newArray(int size) {
			return new Package[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means nothing special, such as a file descriptor, is written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageId);
		dest.writeString(packageName);
	}
}
