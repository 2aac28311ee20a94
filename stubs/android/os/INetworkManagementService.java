// Compile-time stand-in for the vendor device framework's INetworkManagementService: the members
// that MobileManagerService calls. Android's own class replaces it at run time.
package android.os;

import java.util.List;
import java.util.Map;

public interface INetworkManagementService extends IInterface {
    Map<Integer, List<String>> getUidInterfaceRules() throws RemoteException;
    void setUidInterfaceRules(int uid, String iface, boolean rule) throws RemoteException;
    void setInterfaceRestrict(String iface, boolean rule) throws RemoteException;

    abstract class Stub extends Binder implements INetworkManagementService {
        public static INetworkManagementService asInterface(IBinder obj) {
            throw new RuntimeException("Stub!");
        }
    }
}
