/*
 * Parcelable record of one campaign with getters only, so a campaign can be put in an Intent or
 * Bundle as a single object.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One campaign shown as a page of the latest campaigns. Fields are written and read in the same
 * order: name, description, image link.
 */
public class Campaign implements Parcelable {
	private String campaignName;
	private String campaignDescription;
	private String imageURL;

	public String getCampaignName() {
		return campaignName;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public String getImageURL() {
		return imageURL;
	}

	public Campaign() {
	}

	/**
	 * Reads follow the order of writeToParcel exactly, so a change on one side must also be made
	 * on the other.
	 */
	protected Campaign(Parcel in) {
		campaignName = in.readString();
		campaignDescription = in.readString();
		imageURL = in.readString();
	}

	/**
	 * Parcel calls this to rebuild single campaigns and arrays of them.
	 */
	public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
		@Override
		public Campaign createFromParcel(Parcel in) {
			return new Campaign(in);
		}

		@Override
		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(campaignName);
		dest.writeString(campaignDescription);
		dest.writeString(imageURL);
	}
}
