// Compile-time stand-in for the vendor device framework's PackageManager: the members that
// MobileManagerService calls. Android's own class replaces it at run time.
package android.content.pm;

import android.os.UserHandle;
import android.util.AndroidException;

import java.util.List;

public abstract class PackageManager {
    public static final int GET_PERMISSIONS = 4096;

    public static class NameNotFoundException extends AndroidException {
    }

    public abstract PermissionInfo getPermissionInfo(String permName, int flags)
            throws NameNotFoundException;
    public abstract List<PackageInfo> getInstalledPackages(int flags);
    public abstract int getPermissionFlags(String permName, String packageName, UserHandle user);
    public abstract void deleteApplicationCacheFiles(String packageName,
            IPackageDataObserver observer);
    public abstract List<String> getUntrustedAppList();
}
