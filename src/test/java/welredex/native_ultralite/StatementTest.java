/*
 * Exercises prepared SQL statements against one schema: binding each column type and reading it
 * back, update counts, identities from SQL inserts, result-set cursor movement, result-set
 * descriptions, query plans, and the error codes and close behaviour of statements. Each test
 * starts from the tables in SCHEMA, which schema() supplies. The insert and count helpers drive
 * the thing table through statements rather than through the table API.
 */
package welredex.native_ultralite;

import static org.junit.Assert.*;
import static welredex.native_ultralite.TestSupport.*;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.Test;

public class StatementTest extends DatabaseTestCase {
    /**
     * thing has one column per bound type, in the order bindsEveryParameterType uses. tk's tid has
     * no AUTOINCREMENT and draws its values from the jul_global_autoincrement row with 10. log's
     * note rejects both NULL and the empty string, so the error test can trip each constraint.
     */
    static final String SCHEMA =
        "CREATE TABLE thing (id INTEGER PRIMARY KEY, name VARCHAR(20), uid UNIQUEIDENTIFIER,\n"
        + " s SMALLINT, i INTEGER, l BIGINT, u BIGINT, f REAL, d DOUBLE, b BIT, ts TIMESTAMP,\n"
        + " tm TIME, dt DATE, data LONG BINARY, price NUMERIC(10,2), note LONG VARCHAR);\n"
        + "CREATE INDEX thing_by_name ON thing (name);\n"
        + "CREATE TABLE tk (tid BIGINT PRIMARY KEY, note VARCHAR(20));\n"
        + "CREATE TABLE log (n INTEGER PRIMARY KEY AUTOINCREMENT, note VARCHAR(20) NOT NULL CHECK (note <> ''));\n"
        + "INSERT INTO jul_global_autoincrement VALUES ('tk', 'tid', 10);\n";

    String schema() {
        return SCHEMA;
    }

    /**
     * Returns the statement's update count, which is 1 for a new row; a repeated id fails on the
     * primary key, which the error test relies on.
     */
    long insert(int id, String name) throws Exception {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO thing (id, name) VALUES (?, ?)");
        ps.setIntParameter(1, id);
        ps.setStringParameter(2, name);
        return ps.executeStatement();
    }

    /**
     * count(*) yields a single row, so moveFirst must run before getInt(1) to place the cursor on
     * it.
     */
    int count() throws Exception {
        ResultSet rs = conn.prepareStatement("SELECT count(*) FROM thing").executeQuery();
        rs.moveFirst();
        return rs.getInt(1);
    }

    @Test
    public void bindsEveryParameterType() throws Exception {
        UUID uuid = conn.getNewUUID();
        Timestamp ts = Timestamp.valueOf("2001-02-03 04:05:06.789");
        PreparedStatement ps = conn.prepareStatement(
            "INSERT INTO thing VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setIntParameter(1, 1);
        ps.setStringParameter(2, "bolt");
        ps.setUUIDParameter(3, uuid);
        ps.setShortParameter(4, (short) 12);
        ps.setIntParameter(5, -34);
        // 5L << 33 is 42949672960, beyond int range, so reading it back shows the BIGINT keeps all
        // 64 bits.
        ps.setLongParameter(6, 5L << 33);
        // -2L is passed as an unsigned bit pattern, and getULong must return the same bits.
        ps.setULongParameter(7, -2L);
        ps.setFloatParameter(8, 0.5f);
        ps.setDoubleParameter(9, 1.0 / 3);
        ps.setBooleanParameter(10, true);
        ps.setTimestampParameter(11, ts);
        ps.setTimeParameter(12, Time.valueOf("07:08:09"));
        ps.setDateParameter(13, Date.valueOf("2010-11-12"));
        // Offset 1 and length 2 append the bytes 2 and 3; the next call appends 4, giving {2, 3,
        // 4} as read back below.
        ps.appendBytesParameter(14, new byte[] {1, 2, 3}, 1, 2);
        ps.appendBytesParameter(14, new byte[] {4}, 0, 1);
        ps.setDoubleParameter(15, 12.5);
        // Appends "ab" and then "cd", so the column holds "abcd".
        ps.appendCharsParameter(16, "abcd".toCharArray(), 0, 2);
        ps.appendCharsParameter(16, "cd".toCharArray(), 0, 2);
        assertEquals(1, ps.executeStatement());
        // Only these parameters are rebound; the others keep their values from the first
        // execution.
        ps.setIntParameter(1, 2);
        ps.setNullParameter(2);
        ps.setUUIDParameter(3, null);
        ps.setBytesParameter(14, new byte[] {7});
        // Auto-commit is off only around this execution, so the rollback undoes row 2 and the
        // count stays at 1. It is switched back on so that later statements commit.
        conn.autoCommit = false;
        assertEquals(1, ps.executeStatement());
        conn.rollback();
        conn.autoCommit = true;
        assertEquals(1, count());

        ResultSet rs = conn.prepareStatement("SELECT * FROM thing WHERE id = 1").executeQuery();
        assertTrue(rs.moveFirst());
        assertEquals("bolt", rs.getString(2));
        assertTrue(uuid.equals(rs.getUUID(3)));
        assertEquals(12, rs.getShort(4));
        assertEquals(-34, rs.getInt(5));
        assertEquals(5L << 33, rs.getLong(6));
        assertEquals(-2L, rs.getULong(7));
        assertEquals(0.5f, rs.getFloat(8), 0);
        assertEquals(1.0 / 3, rs.getDouble(9), 0);
        assertTrue(rs.getBoolean(10));
        assertEquals(ts, rs.getTimestamp(11));
        assertEquals(Time.valueOf("07:08:09"), rs.getTime(12));
        assertEquals("2010-11-12", rs.getDate(13).toString());
        assertArrayEquals(new byte[] {2, 3, 4}, rs.getBytes(14));
        assertEquals("abcd", rs.getString(16));
        // price was bound as the double 12.5, and only its presence is checked.
        assertFalse(rs.isNull(15));

        // With only row 1 present, id > 0 matches one row, and setting the note to NULL still
        // counts as an update.
        PreparedStatement update = conn.prepareStatement("UPDATE thing SET note = ? WHERE id > ?");
        update.setNullParameter(1);
        update.setIntParameter(2, 0);
        assertEquals(1, update.executeStatement());
        // only the rows the statement itself changed, whatever its text starts with
        assertEquals(1, conn.prepareStatement("/* copy */ INSERT INTO thing (id) SELECT id + 10 FROM thing").executeStatement());
        // The common table expression yields 20, 21 and 22, so three rows are inserted.
        assertEquals(3, conn.prepareStatement("WITH n(x) AS (SELECT 20 UNION SELECT 21 UNION SELECT 22)\n"
            + "INSERT INTO thing (id) SELECT x FROM n").executeStatement());
        // DDL changes no rows and reports 0.
        assertEquals(0, conn.prepareStatement("CREATE TABLE other (x INTEGER)").executeStatement());
    }

    @Test
    public void sqlInsertsGiveIdentities() throws Exception {
        // With database id 3 and the 10 registered for tk.tid, the expected identities are 3 × 10
        // + 1 = 31 from the table API and then 32 from SQL, so both paths draw on one counter.
        conn.setDatabaseID(3);
        Table tk = conn.getTable("tk");
        tk.open();
        tk.insertBegin();
        tk.insert();
        assertEquals(31, conn.getLastIdentity());
        assertEquals(1, conn.prepareStatement("INSERT INTO tk (note) VALUES ('sql')").executeStatement());
        assertEquals(32, conn.getLastIdentity());
        assertEquals(2, tk.getRowCount());
        // For a multi-row insert the last identity is that of the final row, 'y', which gets 2.
        conn.prepareStatement("INSERT INTO log (note) VALUES ('x'), ('y')").executeStatement();
        assertEquals(2, conn.getLastIdentity());
    }

    @Test
    public void queriesAndMovesThroughResults() throws Exception {
        for (int i = 1; i <= 4; i++) insert(i, "n" + i);
        // ids 1 to 4 exist, so id >= 2 yields three rows (2, 3 and 4), and a fresh result set sits
        // before the first of them.
        PreparedStatement ps = conn.prepareStatement("SELECT id, name, name || '!' FROM thing WHERE id >= ? ORDER BY id");
        assertTrue(ps.hasResultSet());
        ps.setIntParameter(1, 2);
        ResultSet rs = ps.executeQuery();
        assertEquals(3, rs.getRowCount());
        assertTrue(rs.isBOF());
        assertTrue(rs.moveNext());
        assertEquals(2, rs.getInt(1));
        assertEquals("n2!", rs.getString(3));
        assertTrue(rs.moveLast());
        assertEquals(4, rs.getLong(1));
        assertTrue(rs.movePrevious());
        assertEquals("n3", rs.getString(2));
        // From row 3, one step back lands on 2. Three steps forward from 2 pass row 4, so the move
        // fails and leaves the cursor at EOF.
        assertTrue(rs.moveRelative(-1));
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.moveRelative(3));
        assertTrue(rs.isEOF());
        rs.moveBeforeFirst();
        assertTrue(rs.moveFirst());
        rs.moveAfterLast();
        assertFalse(rs.moveNext());

        PreparedStatement insert = conn.prepareStatement("INSERT INTO thing (id) VALUES (9)");
        // An INSERT has no result set, so executeQuery is refused with the positive code 111.
        assertFalse(insert.hasResultSet());
        fails(111, () -> insert.executeQuery());
    }

    @Test
    public void describesTheResultSet() throws Exception {
        String sql = "SELECT id, name, price, uid, ts, count(*) AS n FROM thing";
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSetSchema schema = ps.getResultSetSchema();
        assertEquals(sql, schema.getName());
        assertEquals(6, schema.getColumnCount());
        // Lookup by name ignores case: "PRICE" finds the lower-case price column at position 3,
        // while getColumnName returns the name as written.
        assertEquals(3, schema.getColumnID("PRICE"));
        assertEquals("name", schema.getColumnName(2));
        assertEquals(Types.INTEGER, schema.getColumnSQLType(1));
        assertEquals(Types.VARCHAR, schema.getColumnSQLType("name"));
        assertEquals(Types.NUMERIC, schema.getColumnSQLType(3));
        assertEquals(-11, schema.getColumnSQLType(4));
        assertEquals(Types.TIMESTAMP, schema.getColumnSQLType(5));
        // count(*) is described as BIGINT.
        assertEquals(Types.BIGINT, schema.getColumnSQLType(6));
        assertEquals(20, schema.getColumnSize("name"));
        assertEquals(2, schema.getColumnScale("price"));
        assertEquals(10, schema.getColumnPrecision("price"));
        // An unknown name and a position past the sixth column fail with the same code.
        fails(-143, () -> schema.getColumnID("missing"));
        fails(-143, () -> schema.getColumnName(7));
        // The result set shares the very schema object the statement described.
        assertSame(schema, ps.executeQuery().schema);
    }

    @Test
    public void plansUseTheIndex() throws Exception {
        // An equality on name is planned through thing_by_name, so the plan text names that index.
        assertTrue(conn.prepareStatement("SELECT id FROM thing WHERE name = ?").getPlan().contains("thing_by_name"));
    }

    @Test
    public void reportsErrorsAndClosesResultsWithTheStatement() throws Exception {
        // the message's slots hold what SQLite's message names
        assertTrue(fails(-131, () -> conn.prepareStatement("SELEKT * FROM thing")).getMessage().startsWith("\"SELEKT\""));
        assertTrue(fails(-141, () -> conn.prepareStatement("SELECT * FROM nowhere")).getMessage().contains("\"nowhere\""));
        assertTrue(fails(-143, () -> conn.prepareStatement("SELECT nothing FROM thing")).getMessage().contains("\"nothing\""));
        assertTrue(fails(-110, () -> conn.prepareStatement("CREATE TABLE thing (x INTEGER)")).getMessage().contains("\"thing\""));
        // NULL trips the NOT NULL rule, and its message names both table and column; '' trips the
        // CHECK.
        assertTrue(fails(-195, () -> conn.prepareStatement("INSERT INTO log (note) VALUES (NULL)").executeStatement())
            .getMessage().matches(".*\"log\".*\"note\".*"));
        assertTrue(fails(-300, () -> conn.prepareStatement("INSERT INTO log (note) VALUES ('')").executeStatement())
            .getMessage().contains("CHECK constraint failed"));
        // Parameters are numbered from 1, so with one placeholder both 0 and 2 are out of range.
        PreparedStatement ps = conn.prepareStatement("SELECT id FROM thing WHERE id = ?");
        fails(-689, () -> ps.setIntParameter(0, 1));
        fails(-689, () -> ps.setIntParameter(2, 1));
        insert(1, "a");
        assertTrue(fails(-193, () -> insert(1, "b")).getMessage().contains("\"thing\""));
        ps.setIntParameter(1, 1);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.isOpen());
        // Closing the statement also closes the result set it produced; afterwards both refuse use
        // with the same code.
        ps.close();
        assertFalse(rs.isOpen());
        assertFalse(ps.isOpen());
        fails(-908, () -> rs.moveFirst());
        fails(-908, () -> ps.executeQuery());
    }
}
