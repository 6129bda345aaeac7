/*
 * Reads a SavedState back in the order SavedState.writeToParcel writes it. The untyped entries and
 * extras lists hold SavedRecords.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class StateCreator implements Parcelable.Creator<SavedState> {

    @Override
    public SavedState createFromParcel(Parcel parcel) {
        SavedState state = new SavedState();
        state.names = parcel.createStringArrayList();
        state.tags = parcel.createStringArrayList();
        state.items = parcel.createTypedArray(SavedRecord.CREATOR);
        state.count = parcel.readInt();
        state.title = parcel.readString();
        state.ids = parcel.createStringArrayList();
        state.entries = parcel.createTypedArrayList(SavedRecord.CREATOR);
        state.extras = parcel.createTypedArrayList(SavedRecord.CREATOR);
        return state;
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
