/*
 * Tests synchronization over TCP/IP to localhost port 2439, set before each test. It covers the
 * fields of SyncParms, counting and clearing pending upload rows per publication mask, and the
 * states reported to a progress listener. It also covers which deletes are logged, refusal of bad
 * parameters, and the progress dialog. SCHEMA puts product in the catalog publication and sale in
 * sales, which masks 1 and 2 select below. run executes one SQL statement on the shared
 * connection.
 */
package welredex.native_ultralite;

import static org.junit.Assert.*;
import static welredex.native_ultralite.TestSupport.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class SyncTest extends DatabaseTestCase {
    static final String SCHEMA =
        "CREATE TABLE product (id INTEGER PRIMARY KEY, name VARCHAR(20));\n"
        + "CREATE TABLE sale (id INTEGER PRIMARY KEY, qty INTEGER);\n"
        + "INSERT INTO jul_publication VALUES ('catalog', 'product'), ('sales', 'sale');\n";

    String schema() {
        return SCHEMA;
    }

    @Before
    public void setSyncParms() throws Exception {
        conn.syncParms.setUserName("clerk");
        conn.syncParms.setStream(StreamType.TCPIP);
        conn.syncParms.setStreamParms("host=localhost;port=2439");
    }

    void run(String sql) throws Exception {
        conn.prepareStatement(sql).executeStatement();
    }

    @Test
    public void syncParmsKeepEveryField() throws Exception {
        // Every setter is read back, and flags that were never set stay false.
        SyncParms p = conn.syncParms;
        assertEquals(StreamType.TCPIP, p.getStream());
        assertEquals("host=localhost;port=2439", p.getStreamParms());
        assertEquals("clerk", p.getUserName());
        p.setPassword("pw");
        p.setNewPassword("new");
        p.setVersion("v2");
        p.setAuthenticationParms(new String[] {"a", null, "c"});
        p.setPublicationMask(3);
        p.setUploadOnly(true);
        p.setSendDownloadAck(true);
        p.setPingOnly(true);
        p.setCheckpointStore(true);
        p.setKeepPartialDownload(true);
        assertEquals("pw", p.getPassword());
        assertEquals("new", p.getNewPassword());
        assertEquals("v2", p.getVersion());
        // The array keeps its null element and its order.
        assertArrayEquals(new String[] {"a", null, "c"}, p.getAuthenticationParms());
        assertEquals(3, p.getPublicationMask());
        assertTrue(p.getUploadOnly() && p.getSendDownloadAck() && p.getPingOnly() && p.getCheckpointStore()
                   && p.getKeepPartialDownload());
        assertFalse(p.getDownloadOnly() || p.getDisableConcurrency() || p.getResumePartialDownload()
                    || p.getSendColumnNames());

        // copyFrom fills a separate record, so later changes to p leave copy unchanged.
        SyncParms copy = new SyncParms(new SyncInfo());
        copy.copyFrom(p);
        assertEquals("v2", copy.getVersion());
        assertEquals(3, copy.getPublicationMask());
        assertTrue(copy.getPingOnly());
        p.setVersion(null);
        assertEquals("v2", copy.getVersion());  // a copy, not the same record
        assertNull(p.getVersion());
        p.setAuthenticationParms(null);
        assertNull(p.getAuthenticationParms());
        // A null stream reads back as UNKNOWN rather than null.
        p.setStream(null);
        assertEquals(StreamType.UNKNOWN, p.getStream());
    }

    @Test
    public void uploadsChangesAndKeepsTheDownloadTime() throws Exception {
        assertEquals(AuthStatusCode.UNKNOWN, conn.syncResult.getAuthStatus());
        run("INSERT INTO product VALUES (1, 'nut'), (2, 'bolt'), (3, 'gear')");
        // The update folds into the pending insert of row 1. That leaves product with three rows
        // to upload and sale with one, four in all.
        run("UPDATE product SET name = 'big nut' WHERE id = 1");  // still one insert
        run("INSERT INTO sale VALUES (1, 5)");
        assertEquals(4, conn.countUploadRows(PublicationSchema.SYNC_ALL_DB, 0));
        assertEquals(3, conn.countUploadRows(1, 0));
        // A nonzero second argument caps the count, so the four pending rows report as 2.
        assertEquals(2, conn.countUploadRows(PublicationSchema.SYNC_ALL_PUBS, 2));
        // Before any download, the time equals the epoch converted by localToUTC.
        assertEquals(0, conn.getLastDownloadTime(PublicationSchema.SYNC_ALL_PUBS).getTime()
                        - new java.sql.Timestamp(DatabaseManager.localToUTC(0)).getTime());

        // Only catalog syncs, so product's rows are cleared while sale's one row stays pending and
        // sale remains never synchronized.
        conn.syncParms.setPublicationMask(1);  // catalog only
        conn.synchronize();
        assertEquals(0, conn.countUploadRows(1, 0));
        assertEquals(1, conn.countUploadRows(2, 0));
        assertFalse(conn.getTable("product").schema.isNeverSynchronized());
        assertTrue(conn.getTable("sale").schema.isNeverSynchronized());
        assertTrue(conn.syncResult.getUploadOK());
        assertEquals(AuthStatusCode.VALID, conn.syncResult.getAuthStatus());
        assertEquals(StreamErrorCode.NONE, conn.syncResult.getStreamErrorCode());
        assertFalse(conn.syncResult.getPartialDownloadRetained());
        assertTrue(Math.abs(conn.syncResult.getTimestamp().getTime() - System.currentTimeMillis()) < 60000);
        long downloaded = conn.getLastDownloadTime(1).getTime();
        assertTrue(Math.abs(downloaded - System.currentTimeMillis()) < 60000);
        // An unsynchronized publication reports the earlier never value. Mask 4, which selects no
        // publication, reports the same.
        assertTrue(conn.getLastDownloadTime(2).getTime() < downloaded);  // never
        assertEquals(conn.getLastDownloadTime(2), conn.getLastDownloadTime(4));  // no publication: as never

        run("DELETE FROM product WHERE id = 2");
        run("UPDATE product SET name = 'cog' WHERE id = 3");
        // One delete and one update are pending.
        assertEquals(2, conn.countUploadRows(1, 0));
        // Resetting puts the time back before the download.
        conn.resetLastDownloadTime(1);
        assertTrue(conn.getLastDownloadTime(1).getTime() < downloaded);
        // A negative threshold is refused.
        fails(-735, () -> conn.countUploadRows(1, -1));
    }

    @Test
    public void reportsEachStateToTheListener() throws Exception {
        // Product 2 is inserted and deleted before the first sync, and sale's update folds into
        // its insert.
        run("INSERT INTO product VALUES (1, 'nut'), (2, 'bolt')");
        run("INSERT INTO sale VALUES (1, 5)");
        run("DELETE FROM product WHERE id = 2");
        run("UPDATE sale SET qty = 6");
        conn.commit();
        conn.synchronize();  // the inserts are gone; a delete and an update remain
        // These give the second sync one delete and one update, seen as [0 1 1] at state 5.
        run("DELETE FROM product WHERE id = 1");
        run("UPDATE sale SET qty = 7");
        List<String> states = new ArrayList<>();
        conn.syncParms.setSendDownloadAck(true);
        // Returning false lets the sync continue. States 3 and 7 add the table index, count and
        // total, and state 5 adds the sent inserts, updates and deletes.
        conn.synchronize(d -> {
            String s = String.valueOf(d.getState());
            if (d.getState() == 3 || d.getState() == 7)
                s += "(" + d.getTableIndex() + " " + d.getTableCount() + "/" + d.getTableTotal() + ")";
            if (d.getState() == 5)
                s += "[" + d.getSentInserts() + " " + d.getSentUpdates() + " " + d.getSentDeletes() + "]";
            states.add(s);
            return false;
        });
        // Each table appears once at state 3 and once at state 7, numbered 1 and 2 of 2.
        assertEquals("[0, 1, 2, 3(1 1/2), 3(2 2/2), 4, 5[0 1 1], 6, 7(1 1/2), 7(2 2/2), 8, 9, 10, 11, 12]",
                     states.toString());

        states.clear();
        conn.syncParms.setUploadOnly(true);
        conn.syncParms.setPublicationMask(2);
        // add returns true, so "&& false" records the state and still tells the sync to continue.
        conn.synchronize(d -> states.add(d.getState() + (d.getState() == 3 ? "(" + d.getTableIndex() + ")" : "")) && false);
        // Upload-only with mask 2 skips states 6 to 10 and visits only table 2.
        assertEquals("[0, 1, 2, 3(2), 4, 5, 11, 12]", states.toString());
        conn.syncParms.setUploadOnly(false);

        states.clear();
        conn.syncParms.setPingOnly(true);
        conn.synchronize(d -> states.add("" + d.getState()) && false);
        // A ping reports only the first two and the last two states.
        assertEquals("[0, 1, 11, 12]", states.toString());
        conn.syncParms.setPingOnly(false);

        run("INSERT INTO sale VALUES (2, 1)");
        states.clear();
        conn.syncParms.setDownloadOnly(true);
        // Download-only sends no inserts, so the new sale row stays pending.
        conn.synchronize(d -> states.add(d.getState() == 5 ? "5:" + d.getSentInserts() : "" + d.getState()) && false);
        assertTrue(states.contains("5:0"));
        assertEquals(1, conn.countUploadRows(2, 0));  // nothing was sent
        conn.syncParms.setDownloadOnly(false);

        states.clear();
        // Returning true at state 4 stops the sync: it ends at state 15, the call fails, and the
        // pending row is kept.
        fails(-299, () -> conn.synchronize(d -> states.add("" + d.getState()) && d.getState() == 4));
        assertEquals("[0, 1, 2, 3, 4, 15]", states.toString());
        assertEquals(1, conn.countUploadRows(2, 0));  // nothing cleared
    }

    @Test
    public void deletesOutsideTheLogAreNotUploaded() throws Exception {
        run("INSERT INTO product VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        run("INSERT INTO sale VALUES (1, 1), (2, 2)");
        conn.synchronize();
        run("INSERT INTO product VALUES (4, 'd')");
        // With deletes unlogged, row 1 goes without an upload entry, and the pending insert of row
        // 4 is dropped too, leaving nothing to send.
        conn.stopSynchronizationDelete();
        run("DELETE FROM product WHERE id IN (1, 4)");
        conn.startSynchronizationDelete();
        assertEquals(0, conn.countUploadRows(0, 0));  // the new row that went is not sent either
        // Once logging resumes, a delete counts again.
        run("DELETE FROM product WHERE id = 2");
        assertEquals(1, conn.countUploadRows(0, 0));

        Table sale = conn.getTable("sale");
        sale.open();
        // truncate leaves no upload entry for sale; the 1 is product's delete.
        sale.truncate();
        assertEquals(1, conn.countUploadRows(0, 0));
        run("INSERT INTO sale VALUES (3, 3)");
        conn.synchronize();
        sale.close();
        sale.open();
        // After the sync cleared everything, deleteAllRows is logged, so sale's remaining row 3
        // counts under mask 2.
        sale.deleteAllRows();
        assertEquals(1, conn.countUploadRows(2, 0));
    }

    @Test
    public void refusesIncompleteOrBadParameters() throws Exception {
        // A null listener is refused.
        fails(-735, () -> conn.synchronize(null));
        // A non-numeric port fails when the stream opens. syncResult then reports the error code,
        // the context and the TCP/IP stream id, and shows the upload as not done.
        conn.syncParms.setStreamParms("host=localhost;port=eighty");
        fails(-85, () -> conn.synchronize());
        assertEquals(StreamErrorCode.PARAMETER_NOT_UINT32, conn.syncResult.getStreamErrorCode());
        assertEquals(StreamErrorContext.OPEN, conn.syncResult.getStreamErrorContext());
        assertEquals(StreamErrorID.TCPIP, conn.syncResult.getStreamErrorID());
        assertFalse(conn.syncResult.getUploadOK());
        // A parameter string with only the port still synchronizes and clears the stream error.
        conn.syncParms.setStreamParms("port=2439");
        conn.synchronize();
        assertEquals(StreamErrorCode.NONE, conn.syncResult.getStreamErrorCode());

        // Uncommitted changes make synchronize fail until they are committed.
        conn.autoCommit = false;
        run("INSERT INTO sale VALUES (1, 1)");
        fails(-755, () -> conn.synchronize());
        conn.commit();
        // An UNKNOWN stream and a missing user name both fail with the same code.
        conn.syncParms.setStream(StreamType.UNKNOWN);
        fails(-956, () -> conn.synchronize());
        conn.syncParms.setStream(StreamType.HTTP);
        conn.syncParms.setUserName(null);
        fails(-956, () -> conn.synchronize());
    }

    @Test(timeout = 60000)  // a dialog that waits for its button fails the test
    public void theDialogSynchronizesAndShowsErrors() throws Exception {
        run("INSERT INTO product VALUES (1, 'a'), (2, 'b')");
        java.awt.Frame frame = new java.awt.Frame();
        List<String> shown = new ArrayList<>();
        // The override calls super first, so the dialog's labels are updated before they are read
        // at STATE_FINISHING_UPLOAD. It passes on the dialog's own stop decision.
        SyncProgressDialog dialog = new SyncProgressDialog(frame, manager(), conn) {
            public boolean syncProgressed(SyncProgressData data) {
                boolean stop = super.syncProgressed(data);
                if (data.getState() == SyncProgressData.STATE_FINISHING_UPLOAD)
                    shown.add(_sent_inserts.getText() + " " + _sent_bytes.getText());
                return stop;
            }
        };
        dialog.setVisible(true);  // returns when the dialog closes itself
        assertEquals(0, dialog.getSQLCode());
        assertEquals(List.of("2 4"), shown);  // ids of 1 byte, names of 1 byte
        assertEquals(0, conn.countUploadRows(0, 0));

        // An unusable port makes the dialog stop at an error and keep a message; once dismissed,
        // it is hidden.
        conn.syncParms.setStreamParms("port=none");
        SyncProgressDialog failing = new SyncProgressDialog(frame, manager(), conn);
        showAndDismiss(failing);
        assertEquals(-85, failing.getSQLCode());
        assertFalse(failing._message.getText().isEmpty());
        assertFalse(failing.isVisible());

        // The database is created, closed and dropped, so the dialog gets a connection whose file
        // no longer exists.
        String gone = "nt_file=" + dir.resolve("gone.udb");  // the worker can't open it again
        Connection closed = manager().createDatabase(gone);
        closed.close();
        manager().dropDatabase(gone);
        SyncProgressDialog unopened = new SyncProgressDialog(frame, manager(), closed);
        showAndDismiss(unopened);
        assertEquals(-954, unopened.getSQLCode());
    }

    /** Shows a dialog that stops at an error, and presses its button once it shows. */
    static void showAndDismiss(SyncProgressDialog dialog) throws Exception {
        // Polls every 10 ms until the dialog flags that it awaits dismissal and is on screen, then
        // fires the cancel action as if it were clicked. If interrupted, the thread returns
        // without firing it.
        Thread dismiss = new Thread(() -> {
            try {
                while (!dialog._dismiss || !dialog.isShowing()) Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            dialog.actionPerformed(new ActionEvent(dialog._cancel, ActionEvent.ACTION_PERFORMED, ""));
        });
        dismiss.start();
        // setVisible blocks until the dismissal closes the dialog; join then waits for the helper
        // thread to end.
        dialog.setVisible(true);
        dismiss.join();
    }
}
