// Compile-time stand-in for the vendor device framework's NotificationFilter; the device has the real one.
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationFilter implements Parcelable {
    public static final Creator<NotificationFilter> CREATOR = new Creator<NotificationFilter>() {
        public NotificationFilter createFromParcel(Parcel in) {
            return new NotificationFilter();
        }

        public NotificationFilter[] newArray(int size) {
            return new NotificationFilter[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
