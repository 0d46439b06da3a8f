/*
 * Parcelable pair of ints, charge time in minutes and battery percent, written and read in that
 * order through CREATOR.
 */
package com.alterel.ui.powersaver;

import android.os.Parcel;
import android.os.Parcelable;

/** What the battery-charging scene dialog shows: how long the charge took and the battery level. */
public class SceneBatteryParcel implements Parcelable {

	public int mTimeMins;
	public int mBatteryPercent;

	public SceneBatteryParcel(int timeMins, int batteryPercent) {
		mTimeMins = timeMins;
		mBatteryPercent = batteryPercent;
	}

	/**
	 * Fields must be read in the order writeToParcel writes them, minutes then percent; swapping
	 * them would swap the values.
	 */
	protected SceneBatteryParcel(Parcel in) {
		mTimeMins = in.readInt();
		mBatteryPercent = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTimeMins);
		dest.writeInt(mBatteryPercent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds the object through this CREATOR when it reads it from a Parcel.
	 */
	public static final Creator<SceneBatteryParcel> CREATOR = new Creator<SceneBatteryParcel>() {
		@Override
		public SceneBatteryParcel createFromParcel(Parcel in) {
			return new SceneBatteryParcel(in);
		}

		@Override
		public SceneBatteryParcel[] newArray(int size) {
			return new SceneBatteryParcel[size];
		}
	};
}
