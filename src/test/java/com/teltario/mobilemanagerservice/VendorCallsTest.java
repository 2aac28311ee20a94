/*
 * Tests drive the notification and network-stats calls against scripted binder hosts. The stats
 * host answers openSession with a separate session host, so the session's calls are recorded on
 * their own list, apart from the stats service's calls. A RemoteException set as an answer stands
 * for a failed binder call, and the notification test expects false from both calls in that case.
 */
package com.teltario.mobilemanagerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.INotificationManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.RemoteException;

import org.junit.Test;

import java.util.Arrays;

/** The notification and traffic-stats calls that android-all's framework members can serve. */
public class VendorCallsTest extends ServiceTestBase {
    Host notifications;
    Host stats;
    Host session;

    @Override
    void addHosts() {
        notifications = addHost(Context.NOTIFICATION_SERVICE, INotificationManager.class);
        stats = addHost(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class);
        session = new Host();
        // session.as presents the session host as INetworkStatsSession, so openSession can hand it
        // back.
        stats.answers.put("openSession", session.as(INetworkStatsSession.class));
    }

    @Test
    public void appNotifications() throws Exception {
        grant("UPDATE_APP_OPS_STATS");
        grant("GET_APP_OPS_STATS");
        // Success returns true, and the call is forwarded exactly once with package, uid and flag
        // unchanged.
        assertTrue(manager.setNotificationsEnabled("com.example.app", 10077, false));
        assertEquals(Arrays.asList("setNotificationsEnabledForPackage[com.example.app, 10077, false]"),
                notifications.calls);
        notifications.answers.put("areNotificationsEnabledForPackage", true);
        assertTrue(manager.getNotificationsEnabled("com.example.app", 10077));

        // With both host methods failing, setNotificationsEnabled and getNotificationsEnabled each
        // return false instead of throwing.
        notifications.answers.put("setNotificationsEnabledForPackage", new RemoteException("down"));
        notifications.answers.put("areNotificationsEnabledForPackage", new RemoteException("down"));
        assertFalse(manager.setNotificationsEnabled("com.example.app", 10077, true));
        assertFalse(manager.getNotificationsEnabled("com.example.app", 10077));
    }

    @Test
    public void trafficStats() throws Exception {
        grant("NETWORK_MANAGEMENT");
        NetworkTemplate mobile = new NetworkTemplate.Builder(NetworkTemplate.MATCH_MOBILE).build();
        // The same summary and history objects answer every query, and assertSame shows each one
        // is returned unchanged.
        NetworkStats summary = new NetworkStats(0L, 2);
        NetworkStatsHistory history = new NetworkStatsHistory(3_600_000L);
        session.answers.put("getSummaryForAllUid", summary);
        session.answers.put("getSummaryForNetwork", summary);
        session.answers.put("getHistoryForNetwork", history);
        session.answers.put("getHistoryForUid", history);
        int rxTx = NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES;

        assertSame(summary, manager.getSummaryForAllUid(mobile, 1000L, 2000L, true));
        assertSame(summary, manager.getSummaryForNetwork(mobile, 1000L, 2000L));
        assertSame(history, manager.getHistoryForNetwork(mobile));
        assertSame(history, manager.getHistoryForUid(mobile, 10077, 1));

        // Eight stats calls for four queries fit a forceUpdate and openSession pair per query,
        // though only the first pair is checked by name. In the session log each query is followed
        // by close. History queries ask for the rx and tx byte fields, and the uid query passes
        // uid 10077, set 1 and TAG_NONE.
        assertEquals(Arrays.asList("forceUpdate[]", "openSession[]"), stats.calls.subList(0, 2));
        assertEquals(8, stats.calls.size());
        assertEquals(Arrays.asList(
                "getSummaryForAllUid[" + mobile + ", 1000, 2000, true]", "close[]",
                "getSummaryForNetwork[" + mobile + ", 1000, 2000]", "close[]",
                "getHistoryForNetwork[" + mobile + ", " + rxTx + "]", "close[]",
                "getHistoryForUid[" + mobile + ", 10077, 1, " + NetworkStats.TAG_NONE + ", " + rxTx + "]",
                "close[]"),
                session.calls);
    }
}
