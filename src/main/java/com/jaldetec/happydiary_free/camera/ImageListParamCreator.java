/*
 * Parcelable creator that rebuilds ImageManager.ImageListParam objects from a Parcel and allocates
 * arrays of them.
 */
package com.jaldetec.happydiary_free.camera;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageListParamCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ImageManager.ImageListParam(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ImageManager.ImageListParam[size];
    }
}
