/*
 * Holds one help tip and carries it between Android components as a Parcelable. The Parcel
 * constructor and CREATOR rebuild an item from exactly what writeToParcel wrote.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One help tip: its page position, the drawable shown and the text under it. Fields are written
 * and read in the same order: position, image, text.
 */
public class ViewTipsItem implements Parcelable {
	private int position;
	private int imageResId;
	private String text;

	public void setPosition(int position) {
		this.position = position;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ViewTipsItem() {
	}

	/**
	 * Reads the three fields back in writeToParcel's order. Position and image id are both ints,
	 * so if either side were reordered they would swap silently instead of failing.
	 */
	protected ViewTipsItem(Parcel in) {
		position = in.readInt();
		imageResId = in.readInt();
		text = in.readString();
	}

	public static final Creator<ViewTipsItem> CREATOR = new Creator<ViewTipsItem>() {
		@Override
		public ViewTipsItem createFromParcel(Parcel in) {
			return new ViewTipsItem(in);
		}

		@Override
		public ViewTipsItem[] newArray(int size) {
			return new ViewTipsItem[size];
		}
	};

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeInt(imageResId);
		dest.writeString(text);
	}
}
