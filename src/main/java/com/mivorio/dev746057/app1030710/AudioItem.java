/*
 * Parcelable with no fields: writeToParcel writes nothing, CREATOR rebuilds a new empty instance,
 * and the private constructor leaves CREATOR as the only source of instances outside the class.
 */
package com.mivorio.dev746057.app1030710;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR
			= new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem();
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
	
	private AudioItem() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
}
