/*
 * Parcelable item that reports a column span, a row span, a position and a priority string.
 */
package com.library.model;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable{

    double getColumnSpan();

    double getRowSpan();

    int getPosition();

    String getPriority();
}
