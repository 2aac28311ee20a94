// Compile-time stand-in for the vendor device framework's IPackageManager (API 23 forms): the
// members that MobileManagerService calls. Android's own class replaces it at run time.
package android.content.pm;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageManager extends IInterface {
    void grantRuntimePermission(String packageName, String permissionName, int userId)
            throws RemoteException;
    void updatePermissionFlags(String permissionName, String packageName, int flagMask,
            int flagValues, int userId) throws RemoteException;
    void revokeRuntimePermission(String packageName, String permissionName, int userId)
            throws RemoteException;
    void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int userId,
            int flags) throws RemoteException;
}
