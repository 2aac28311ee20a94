// Compile-time stand-in for the vendor device framework's NotificationFilterData; the device has the real one.
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationFilterData implements Parcelable {
    public static final Creator<NotificationFilterData> CREATOR = new Creator<NotificationFilterData>() {
        public NotificationFilterData createFromParcel(Parcel in) {
            return new NotificationFilterData();
        }

        public NotificationFilterData[] newArray(int size) {
            return new NotificationFilterData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
