/*
 * Carries one guide page's text and image resource id. It can be written to and read from a
 * Parcel, which lets it travel inside fragment arguments.
 */
package com.ixdelor.weather.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideStep implements Parcelable {
    public String description;
    public int iconRes;

    public GuideStep(String description, int iconRes) {
        this.description = description;
        this.iconRes = iconRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below must read the fields back in this same order, string then
        // int.
        dest.writeString(this.description);
        dest.writeInt(this.iconRes);
    }

    protected GuideStep(Parcel in) {
        this.description = in.readString();
        this.iconRes = in.readInt();
    }

    public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
        @Override
        public GuideStep createFromParcel(Parcel source) {
            return new GuideStep(source);
        }

        @Override
        public GuideStep[] newArray(int size) {
            return new GuideStep[size];
        }
    };
}
