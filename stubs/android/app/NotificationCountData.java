// Compile-time stand-in for the vendor device framework's NotificationCountData; the device has the real one.
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationCountData implements Parcelable {
    public static final Creator<NotificationCountData> CREATOR = new Creator<NotificationCountData>() {
        public NotificationCountData createFromParcel(Parcel in) {
            return new NotificationCountData();
        }

        public NotificationCountData[] newArray(int size) {
            return new NotificationCountData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
