/*
 * Immutable record of one app's package name, label, cache bytes and blacklist flag, made
 * Parcelable so a list of them can travel in an Intent extra to the results screen.
 */
package com.syrovia.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/** One installed app as the scan saw it. */
public class AppsListItem implements Parcelable {

    private final String packageName;
    private final String label;
    private final long cacheSize;
    private final boolean blackListed;

    public AppsListItem(String packageName, String label, long cacheSize, boolean blackListed) {
        this.packageName = packageName;
        this.label = label;
        this.cacheSize = cacheSize;
        this.blackListed = blackListed;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public boolean getIsBlackListedApp() {
        return blackListed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in constructor order and createFromParcel reads them back in the same
        // order; changing one side without the other scrambles them.
        out.writeString(packageName);
        out.writeString(label);
        out.writeLong(cacheSize);
        // The flag travels as an int, 1 for true and 0 for false.
        out.writeInt(blackListed ? 1 : 0);
    }

    public static final Creator<AppsListItem> CREATOR = new Creator<AppsListItem>() {
        @Override
        public AppsListItem createFromParcel(Parcel in) {
            return new AppsListItem(in.readString(), in.readString(), in.readLong(),
                    in.readInt() == 1);
        }

        @Override
        public AppsListItem[] newArray(int size) {
            return new AppsListItem[size];
        }
    };
}
