// Compile-time stand-in for the vendor device framework's INotificationManager: the members that
// MobileManagerService calls. Android's own class replaces it at run time.
package android.app;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

public interface INotificationManager extends IInterface {
    void setNotificationsEnabledForPackage(String pkg, int uid, boolean enabled)
            throws RemoteException;
    boolean areNotificationsEnabledForPackage(String pkg, int uid) throws RemoteException;
    long getNotificationCount(String pkg) throws RemoteException;
    void setPackagePriority(String pkg, int uid, int priority) throws RemoteException;
    int getPackagePriority(String pkg, int uid) throws RemoteException;
    void setPackagePeekable(String pkg, int uid, boolean peekable) throws RemoteException;
    boolean getPackagePeekable(String pkg, int uid) throws RemoteException;
    void setPackageVisibilityOverride(String pkg, int uid, int visibility) throws RemoteException;
    int getPackageVisibilityOverride(String pkg, int uid) throws RemoteException;
    boolean setNotificationBlockedByFilter(StatusBarNotification sbn) throws RemoteException;
    void removeDataFromFilterList(String pkg, int uid, NotificationFilterData data)
            throws RemoteException;
    List<NotificationCountData> getNotificationCountData() throws RemoteException;
    List<NotificationFilter> getNotificationFilterList() throws RemoteException;

    abstract class Stub extends android.os.Binder implements INotificationManager {
        public static INotificationManager asInterface(IBinder obj) {
            // In this stub asInterface always throws. Android's generated Stub instead returns the
            // local interface or a proxy for the binder.
            throw new RuntimeException("Stub!");
        }
    }
}
