// Compile-time stand-in for the vendor device framework's INetworkStatsService: the members that
// MobileManagerService calls. Android's own class replaces it at run time.
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INetworkStatsService extends IInterface {
    INetworkStatsSession openSession() throws RemoteException;
    void forceUpdate() throws RemoteException;
    void setUidNetworkStatsNegligible(int uid, boolean negligible) throws RemoteException;
    void setNetworkTotalBytesAdjust(long adjust, long validateTime) throws RemoteException;

    abstract class Stub extends Binder implements INetworkStatsService {
        public static INetworkStatsService asInterface(IBinder obj) {
            throw new RuntimeException("Stub!");
        }
    }
}
