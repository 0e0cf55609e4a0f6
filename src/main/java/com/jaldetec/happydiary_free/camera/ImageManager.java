/*
 * Holds ImageListParam, a Parcelable that writes nothing to a parcel and reads nothing back, so
 * any instance round-trips as an empty object.
 */
package com.jaldetec.happydiary_free.camera;

import android.os.Parcel;
import android.os.Parcelable;

public final class ImageManager {

    /**
     * Parcelable parameter of an image list; it carries no fields.
     */
    public static final class ImageListParam implements Parcelable {

        public static final Parcelable.Creator CREATOR = new ImageListParamCreator();

        /**
         * Reads nothing, which matches writeToParcel writing nothing; the two must change together
         * or the parcel goes out of step.
         */
        ImageListParam(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
        }
    }
}
