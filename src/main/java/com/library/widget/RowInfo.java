/*
 * Holds one row's height, its items and the space left over, and carries them across a Parcel.
 * writeToParcel writes the height, then the spare space, then the item count, then each item. The
 * Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.library.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.List;

class RowInfo<T extends AsymmetricItem> implements Parcelable {
    private final double rowHeight;
    private final List<T> items;
    private final float spaceLeft;

    public RowInfo(double rowHeight, List<T> items, float spaceLeft) {
        this.rowHeight = rowHeight;
        this.items = items;
        this.spaceLeft = spaceLeft;
    }

    public RowInfo(Parcel in) {
        rowHeight = in.readDouble();
        spaceLeft = in.readFloat();
        int length = in.readInt();
        items = new ArrayList<>();
        ClassLoader classLoader = AsymmetricItem.class.getClassLoader();
        for (int i = 0; i < length; i++) {
            try {
                // An item that fails to read is skipped and only its stack trace is printed, so
                // the rebuilt list can be shorter than the count written.
                items.add((T) in.readParcelable(classLoader));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public List<T> getItems() {
        return items;
    }

    public double getRowHeight() {
        return rowHeight;
    }

    public float getSpaceLeft() {
        return spaceLeft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(rowHeight);
        parcel.writeFloat(spaceLeft);
        // This count tells the reading constructor how many items to read back.
        parcel.writeInt(items.size());
        for (int x = 0; x < items.size(); x++) {
            parcel.writeParcelable(items.get(x), 0);
        }
    }

    public static final Creator<RowInfo> CREATOR = new Creator<RowInfo>() {
        public RowInfo createFromParcel(Parcel p) {
            return new RowInfo(p);
        }

        public RowInfo[] newArray(int size) {
            return new RowInfo[size];
        }
    };
}
