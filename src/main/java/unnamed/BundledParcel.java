/*
 * A Parcelable value kept in a Bundle under a key: one text value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BundledParcel implements Parcelable {
    /**
     * createFromParcel must read fields in the order writeToParcel writes them: one string.
     */
    public static final Parcelable.Creator<BundledParcel> CREATOR = new Parcelable.Creator<BundledParcel>() {
        @Override
        public BundledParcel createFromParcel(Parcel in) {
            return new BundledParcel(in.readString());
        }

        @Override
        public BundledParcel[] newArray(int size) {
            return new BundledParcel[size];
        }
    };

    /**
     * May be null; writeString and readString carry null through.
     */
    public final String value;

    public BundledParcel(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value);
    }
}
