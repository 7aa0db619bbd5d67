/*
 * Exercises the table API: cursor movement in primary-key and index order, and writing and reading
 * each column type, including piecewise appends and partial reads. It also covers defaults and
 * identities on insert, update and delete, find and lookup over a two-column index, transactions,
 * and the codes returned for misuse. item carries defaults and a gid column that draws from
 * jul_global_autoincrement with 1000; pair has a composite key and a descending index. addPair
 * writes one row, and pairs opens pair on the named index, or on the primary key when given null.
 */
package welredex.native_ultralite;

import static org.junit.Assert.*;
import static welredex.native_ultralite.TestSupport.*;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import org.junit.Test;

public class TableTest extends DatabaseTestCase {
    static final String SCHEMA =
        "CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(20) NOT NULL,\n"
        + " qty SMALLINT, count INTEGER, big BIGINT, ubig BIGINT, f REAL, d DOUBLE, flag BIT,\n"
        + " ts TIMESTAMP, day DATE, tm TIME, data LONG BINARY, uid UNIQUEIDENTIFIER,\n"
        + " note VARCHAR(100) DEFAULT 'none', made TIMESTAMP DEFAULT CURRENT_TIMESTAMP,\n"
        + " guid UNIQUEIDENTIFIER DEFAULT (randomblob(16)), gid BIGINT);\n"
        + "CREATE TABLE pair (a INTEGER NOT NULL, b VARCHAR(10) NOT NULL, v INTEGER, PRIMARY KEY (a, b));\n"
        + "CREATE INDEX pair_a_desc ON pair (a DESC, b);\n"
        + "INSERT INTO jul_global_autoincrement VALUES ('item', 'gid', 1000);\n";

    String schema() {
        return SCHEMA;
    }

    /**
     * Columns are numbered from 1 in declaration order, so 1, 2 and 3 are a, b and v.
     */
    static void addPair(Table t, int a, String b, int v) throws Exception {
        t.insertBegin();
        t.setInt(1, a);
        t.setString(2, b);
        t.setInt(3, v);
        t.insert();
    }

    Table pairs(String index) throws Exception {
        Table t = conn.getTable("pair");
        t.open(index);
        return t;
    }

    @Test
    public void walksInPrimaryKeyAndIndexOrder() throws Exception {
        // An empty table has no first row. Rows go in as 2, 1, 3, but a primary-key walk returns
        // 1, 2, 3.
        Table t = pairs(null);
        assertFalse(t.moveFirst());
        addPair(t, 2, "x", 20);
        addPair(t, 1, "y", 10);
        addPair(t, 3, "z", 30);
        assertEquals(3, t.getRowCount());

        t.moveBeforeFirst();
        assertTrue(t.isBOF());
        assertTrue(t.moveNext());
        assertEquals(1, t.getInt(1));
        assertTrue(t.moveNext());
        assertEquals(2, t.getInt(1));
        assertTrue(t.movePrevious());
        assertEquals(1, t.getInt(1));
        assertTrue(t.moveLast());
        assertEquals(3, t.getInt(1));
        assertFalse(t.moveNext());
        assertTrue(t.isEOF());
        // From after the last row, two steps back reach a = 2.
        assertTrue(t.moveRelative(-2));
        assertEquals(2, t.getInt(1));
        assertFalse(t.moveRelative(5));
        t.moveAfterLast();
        assertTrue(t.isEOF());
        assertTrue(t.moveFirst());
        assertFalse(t.isBOF());

        // a DESC puts a = 3 first and a = 1 last.
        Table byIndex = pairs("pair_a_desc");
        assertTrue(byIndex.moveFirst());
        assertEquals(3, byIndex.getInt(1));
        assertTrue(byIndex.moveLast());
        assertEquals(1, byIndex.getInt(1));

        // Opening an unknown index, reopening an open table and naming an unknown table each fail;
        // the last one fails already in getTable.
        fails(-183, () -> conn.getTable("pair").open("no_such_index"));
        fails(-172, () -> t.open());
        fails(-141, () -> conn.getTable("no_such_table"));
    }

    @Test
    public void writesAndReadsEveryType() throws Exception {
        Table t = conn.getTable("item");
        t.open();
        UUID uuid = conn.getNewUUID();
        Timestamp ts = Timestamp.valueOf("2024-02-29 13:14:15.678");
        // id is left to its autoincrement, and note is set to NULL explicitly, so its default does
        // not apply.
        t.insertBegin();
        t.setString(2, "widget");
        t.setShort(3, (short) -7);
        t.setInt(4, 123456);
        t.setLong(5, 1L << 40);
        t.setULong(6, -1L);
        t.setFloat(7, 1.5f);
        t.setDouble(8, 2.25);
        t.setBoolean(9, true);
        t.setTimestamp(10, ts);
        t.setDate(11, Date.valueOf("1999-12-31"));
        t.setTime(12, Time.valueOf("23:59:58"));
        t.setBytes(13, new byte[] {1, 2, 3});
        t.setUUID(14, uuid);
        t.setNull(15);
        t.insert();

        assertEquals("widget", t.getString(2));
        assertEquals(-7, t.getShort(3));
        assertEquals(123456, t.getInt(4));
        assertEquals(1L << 40, t.getLong(5));
        assertEquals(-1L, t.getULong(6));
        assertEquals(1.5f, t.getFloat(7), 0);
        assertEquals(2.25, t.getDouble(8), 0);
        assertTrue(t.getBoolean(9));
        assertEquals(ts, t.getTimestamp(10));
        assertEquals(Date.valueOf("1999-12-31").toString(), t.getDate(11).toString());
        assertEquals(Time.valueOf("23:59:58"), t.getTime(12));
        assertArrayEquals(new byte[] {1, 2, 3}, t.getBytes(13));
        assertTrue(uuid.equals(t.getUUID(14)));
        // getString converts the UUID to its text form, the integer to "123456" and the timestamp
        // to a form with milliseconds.
        assertEquals(uuid.toString(), t.getString(14));
        assertEquals("123456", t.getString(4));
        assertEquals("2024-02-29 13:14:15.678", t.getString(10));
        assertTrue(t.isNull(15));
        assertNull(t.getString(15));
        assertFalse(t.isNull(2));

        t.updateBegin();
        // Offset 1 and length 2 take 8 and 7, then 5 follows, giving {8, 7, 5}. The char calls
        // append "gad" from offset 2 and then "get", giving "gadget".
        t.appendBytes(13, new byte[] {9, 8, 7, 6}, 1, 2);
        t.appendBytes(13, new byte[] {5}, 0, 1);
        t.appendChars(2, "xxgad".toCharArray(), 2, 3);
        t.appendChars(2, "get".toCharArray(), 0, 3);
        t.update();
        assertArrayEquals(new byte[] {8, 7, 5}, t.getBytes(13));
        assertEquals("gadget", t.getString(2));
        byte[] some = new byte[4];
        // Reads two bytes from offset 1 of {8, 7, 5}, that is 7 and 5, into some at index 2,
        // leaving the first two bytes zero.
        assertEquals(2, t.getBytes(13, 1, some, 2, 2));
        assertArrayEquals(new byte[] {0, 0, 7, 5}, some);
        char[] chars = new char[3];
        // Offset 3 of "gadget" is where "get" begins.
        assertEquals(3, t.getChars(2, 3, chars, 0, 5 - 2));
        assertEquals("get", new String(chars));
        // Two bytes at index 3 would pass the end of the four-byte array, so the read is refused.
        fails(-735, () -> t.getBytes(13, 0, some, 3, 2));
    }

    @Test
    public void updatesDeletesAndFillsDefaults() throws Exception {
        Table t = conn.getTable("item");
        t.open();
        // Only name is set. id becomes 1, note and made take their defaults, guid gets random
        // bytes, and gid stays NULL.
        t.insertBegin();
        t.setString(2, "first");
        t.insert();
        assertEquals(1, t.getInt(1));
        assertEquals(1, conn.getLastIdentity());
        assertEquals("none", t.getString(15));
        assertTrue(Math.abs(t.getTimestamp(16).getTime() - System.currentTimeMillis()) < 60000);
        assertNotNull(t.getUUID(17));
        assertTrue(t.isNull(18));  // no database id yet

        conn.setDatabaseID(3);
        UUID first = t.getUUID(17);
        t.insertBegin();
        t.setString(2, "second");
        // setToDefault after setNull overrides the null, so each of these columns takes its
        // default.
        for (int cid : new int[] {1, 15, 16, 17, 18}) {
            t.setNull(cid);
            t.setToDefault(cid);
        }
        t.insert();
        assertEquals(2, t.getInt(1));
        assertEquals("none", t.getString(15));
        assertFalse(t.isNull(16));
        assertFalse(first.equals(t.getUUID(17)));
        // With database id 3 and the 1000 registered for item.gid, the first value is 3 × 1000 + 1
        // = 3001, and it also becomes the last identity.
        assertEquals(3001, t.getLong(18));
        assertEquals(3001, conn.getLastIdentity());
        short before = conn.getGlobalAutoIncrementUsage();
        t.insertBegin();
        t.setString(2, "third");
        // An explicit gid inside the range still raises the usage.
        t.setLong(18, 3500);
        t.insert();
        assertTrue(conn.getGlobalAutoIncrementUsage() > before);

        t.moveFirst();
        t.updateBegin();
        t.setString(2, "renamed");
        // The NULL set here is undone by the later setToDefault, which restores 'none'.
        t.setNull(15);
        t.update();
        assertEquals("renamed", t.getString(2));
        assertTrue(t.isNull(15));
        t.updateBegin();
        t.setToDefault(15);
        t.update();
        assertEquals("none", t.getString(15));

        t.delete();  // stands before the row that followed
        assertEquals(2, t.getRowCount());
        assertTrue(t.moveNext());
        assertEquals("second", t.getString(2));

        t.insertBegin();
        t.setNull(2);
        // name is NOT NULL, and pair's key (1, "a") is already taken.
        fails(-195, () -> t.insert());
        Table p = pairs(null);
        addPair(p, 1, "a", 1);
        fails(-193, () -> addPair(p, 1, "a", 2));

        // deleteAllRows and truncate both empty their tables.
        t.deleteAllRows();
        assertEquals(0, t.getRowCount());
        p.truncate();
        assertFalse(p.moveFirst());
    }

    @Test
    public void findsAndLooksUpOverTwoColumns() throws Exception {
        // Index order is (3,a), (2,a), (2,b), (2,c), (1,a), with v values 5, 2, 3, 4, 1.
        Table t = pairs("pair_a_desc");  // a descending, then b
        addPair(t, 1, "a", 1);
        addPair(t, 2, "a", 2);
        addPair(t, 2, "b", 3);
        addPair(t, 2, "c", 4);
        addPair(t, 3, "a", 5);

        // find matches the rows with a = 2, which are v 2, 3 and 4 in index order; findPrevious
        // from v 3 reaches v 2 and then fails.
        t.findBegin();
        t.setInt(1, 2);
        assertTrue(t.findFirst());
        assertEquals(2, t.getInt(3));
        assertTrue(t.findNext());
        assertEquals(3, t.getInt(3));
        assertTrue(t.findLast());
        assertEquals(4, t.getInt(3));
        assertTrue(t.findPrevious());
        assertEquals(3, t.getInt(3));
        assertTrue(t.findPrevious());
        assertFalse(t.findPrevious());
        t.findBegin();
        t.setInt(1, 9);
        assertFalse(t.findFirst());

        t.lookupBegin();
        // (2, "bb") falls between (2, "b") and (2, "c"), so forward lands on v 4 and backward on v
        // 3.
        t.setInt(1, 2);
        t.setString(2, "bb");
        assertTrue(t.lookupForward());  // at or after (2, "bb") in index order
        assertEquals(4, t.getInt(3));
        assertTrue(t.lookupBackward());  // at or before
        assertEquals(3, t.getInt(3));
        t.lookupBegin();
        // With a descending, 0 sorts after 1, so nothing lies at or after it, and backward finds
        // (1, "a").
        t.setInt(1, 0);
        assertFalse(t.lookupForward());
        assertTrue(t.lookupBackward());
        assertEquals(1, t.getInt(3));
    }

    @Test
    public void commitsAndRollsBackWithoutAutoCommit() throws Exception {
        // With auto-commit off, changes last only once they are committed.
        conn.autoCommit = false;
        Table t = pairs(null);
        addPair(t, 1, "kept", 1);
        conn.commit();
        addPair(t, 2, "undone", 2);
        assertEquals(2, t.getRowCount());
        conn.rollback();
        assertEquals(1, t.getRowCount());  // the open table sees the rollback
        t.moveLast();
        assertFalse(t.moveNext());
        // moveNext past the last row sets code 100, which counts as OK but not as a successful
        // fetch.
        assertEquals(100, conn.getSQLCode());
        assertTrue(conn.isLastCodeOK());
        assertFalse(conn.isLastFetchOK());
        conn.prepareStatement("INSERT INTO pair VALUES (0, 'by sql', 0)").executeStatement();
        assertEquals(2, t.getRowCount());  // and a statement's insert
        assertTrue(t.moveFirst());
        assertEquals("by sql", t.getString(2));
        conn.rollback();

        // Reopening the database shows that only the committed row survives.
        conn.close();
        conn = manager().openConnection(db);
        Table again = pairs(null);
        assertTrue(again.moveFirst());
        assertEquals("kept", again.getString(2));
        assertTrue(conn.isLastFetchOK());
    }

    @Test
    public void refusesSettersOutsideAModeBadColumnsAndClosedTables() throws Exception {
        Table t = pairs(null);
        // Setters need a mode such as insertBegin first.
        fails(-669, () -> t.setInt(1, 1));
        t.insertBegin();
        // pair has three columns, so 0, 4 and 40000 are all out of range.
        fails(-143, () -> t.setInt(0, 1));
        fails(-143, () -> t.setInt(40000, 1));
        fails(-143, () -> t.setInt(4, 1));
        // In insert mode there is no current row to read.
        fails(-197, () -> t.getInt(1));
        t.close();
        fails(-908, () -> t.moveFirst());
        // A table that was never opened fails with a different code from a closed one.
        Table never = conn.getTable("pair");
        fails(-180, () -> never.moveFirst());
    }
}
