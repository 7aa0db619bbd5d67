/*
 * Checks that sync messages posted to the listener port by an external script reach the server
 * listener registered for their name, and also the active-sync listener. It also checks that
 * conflicting registrations are refused and that removing every listener lets another application
 * register. Callbacks land in received, which the test polls with a five-second timeout.
 */
package welredex.native_ultralite;

import static org.junit.Assert.*;
import static welredex.native_ultralite.TestSupport.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SyncListenerTest {
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Binds port 0 on loopback so the system picks a free port, then releases it for the listener.
     */
    static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /**
     * The script gets the message text and the port; a nonzero exit fails the test.
     */
    static void post(String name, int port) throws Exception {
        Process p = new ProcessBuilder("bash", "stubs/post-sync-message", name, String.valueOf(port))
            .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @Test
    public void postedMessagesReachTheirListeners() throws Exception {
        int port = freePort();
        // The property is set before any listener is registered, so the listener uses the chosen
        // port.
        System.setProperty("jul.listener.port", String.valueOf(port));
        DatabaseManager m = manager();
        try {
            m.setServerSyncListener("prices", "shop.App", p -> received.add("server " + p));
            m.setActiveSyncListener("shop.App", online -> received.add("active " + online));
            post("prices", port);
            assertEquals("server prices", received.poll(5, TimeUnit.SECONDS));
            post("ulcs_active_sync 1", port);
            assertEquals("active true", received.poll(5, TimeUnit.SECONDS));
            post("ulcs_active_sync", port);
            assertEquals("active false", received.poll(5, TimeUnit.SECONDS));

            // A name already held by shop.App is refused for another application, and so is the
            // name that carries active-sync messages.
            fails(-735, () -> m.setServerSyncListener("prices", "other.App", p -> { }));
            fails(-735, () -> m.setServerSyncListener("ulcs_active_sync", "shop.App", p -> { }));

            m.setServerSyncListener("prices", "shop.App", null);
            post("prices", port);
            post("ulcs_active_sync 1", port);  // still registered: it comes after the removed one
            assertEquals("active true", received.poll(5, TimeUnit.SECONDS));
        } finally {
            // A null name, application and listener remove every registration, even when an
            // assertion above fails.
            m.setServerSyncListener(null, null, null);
        }
        // with every listener gone another application may register, but not on a busy port
        try (DatagramSocket busy = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("jul.listener.port", String.valueOf(busy.getLocalPort()));
            fails(-992, () -> m.setServerSyncListener("prices", "other.App", p -> { }));
        } finally {
            System.clearProperty("jul.listener.port");
        }
    }
}
