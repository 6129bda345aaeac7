/*
 * Parcelable snapshot of several lists, a typed array, a count and a title. writeToParcel emits
 * them in a fixed order, and the reading side in StateCreator has to consume them in that same
 * order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedState
        implements Parcelable {

    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator();

    public ArrayList names;

    public ArrayList tags;

    public SavedRecord[] items;

    public int count;

    public String title;

    public ArrayList ids;

    public ArrayList entries;

    public ArrayList extras;


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Names, tags and ids go out as string lists, items as a typed array using the caller's
        // flags, and entries and extras as typed lists. Reordering these breaks unparceling unless
        // the creator changes to match.
        parcel.writeStringList(names);
        parcel.writeStringList(tags);
        parcel.writeTypedArray(items, i);
        parcel.writeInt(count);
        parcel.writeString(title);
        ArrayList arrayList = ids;
        parcel.writeStringList(arrayList);
        parcel.writeTypedList(entries);
        parcel.writeTypedList(extras);
    }
}
