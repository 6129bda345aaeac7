/*
 * Reads a SavedCheckState back: the view's saved state, then the checked byte written after it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator<SavedCheckState> {

    @Override
    public SavedCheckState createFromParcel(Parcel in) {
        SavedCheckState state = new SavedCheckState(in);
        state.checked = in.readByte() != 0;
        return state;
    }

    @Override
    public SavedCheckState[] newArray(int size) {
        return new SavedCheckState[size];
    }
}
