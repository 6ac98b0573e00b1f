package rpc.binder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads a nullable Parcelable the way AIDL does: an int flag, then the value.
 */
public class ParcelCodec {
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // Reads must follow the order of the writes. A 0 flag gives null without reading further,
        // and any other flag reads the value.
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
