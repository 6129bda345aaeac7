/*
 * View saved state that adds a single checked flag to the superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedCheckState extends View.BaseSavedState {
    public boolean checked;
    public static final Parcelable.Creator<SavedCheckState> CREATOR = new SavedStateCreator();


    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written as one byte after the superclass data: 1 for true, 0 for false.
        out.writeByte((byte) (checked ? 1 : 0));
    }


    public SavedCheckState(Parcel in) {
        super(in);
    }

    public SavedCheckState(Parcelable superState) {
        super(superState);
    }
}
