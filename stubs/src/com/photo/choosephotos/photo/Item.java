// Stand-in for the photo picker's picked-photo entry (com.photo.choosephotos.photo.Item): no registry serves it.
package com.photo.choosephotos.photo;

import android.os.Parcel;
import android.os.Parcelable;

/** One photo picked in PhotoAlbumActivity. */
public class Item implements Parcelable {

	private final String photoPath;

	public Item(String photoPath) {
		this.photoPath = photoPath;
	}

	/** Absolute path of the image file. */
	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source.readString());
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
