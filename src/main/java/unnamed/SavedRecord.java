/*
 * One named record kept in a SavedState.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels one name string: writeToParcel writes only that string and CREATOR reads it back, so the
 * two must stay in step.
 */
public final class SavedRecord implements Parcelable {
    /**
     * StateCreator uses it to rebuild a SavedState's items array and its entries and extras lists.
     */
    public static final Parcelable.Creator<SavedRecord> CREATOR = new Parcelable.Creator<SavedRecord>() {
        @Override
        public SavedRecord createFromParcel(Parcel in) {
            return new SavedRecord(in.readString());
        }

        @Override
        public SavedRecord[] newArray(int size) {
            return new SavedRecord[size];
        }
    };

    public final String name;

    public SavedRecord(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}
