package welredex.native_ultralite;

import static org.junit.Assert.*;
import static welredex.native_ultralite.TestSupport.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class SchemaTest extends DatabaseTestCase {
    static final String SCHEMA =
        "CREATE TABLE customer (id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
        + " email VARCHAR(60) NOT NULL UNIQUE, name VARCHAR(40) DEFAULT 'anon',\n"
        + " joined TIMESTAMP DEFAULT CURRENT_TIMESTAMP, guid UNIQUEIDENTIFIER DEFAULT (randomblob(16)));\n"
        + "CREATE TABLE orders (region INTEGER NOT NULL, num BIGINT NOT NULL,\n"
        + " customer_id INTEGER NOT NULL REFERENCES customer (id),\n"
        + " placed DATE DEFAULT CURRENT_DATE, at TIME DEFAULT CURRENT_TIME, PRIMARY KEY (region, num));\n"
        + "CREATE INDEX orders_by_placed ON orders (placed DESC, num);\n"
        + "CREATE TABLE line (line_id BIGINT, region INTEGER, num BIGINT, qty INTEGER,\n"
        + " FOREIGN KEY (region, num) REFERENCES orders (region, num) DEFERRABLE INITIALLY DEFERRED);\n"
        + "CREATE UNIQUE INDEX line_by_qty ON line (qty);\n"
        + "INSERT INTO jul_publication VALUES ('sales', 'orders'), ('sales', 'line'), ('people', 'customer');\n"
        + "INSERT INTO jul_global_autoincrement VALUES ('line', 'line_id', 500);\n"
        + "INSERT INTO jul_upload_unchanged VALUES ('customer');\n";
    static final String UPGRADE =
        "ALTER TABLE customer ADD COLUMN phone VARCHAR(20);\n"
        + "CREATE TABLE note (id INTEGER PRIMARY KEY, body LONG VARCHAR);\n"
        + "INSERT INTO jul_publication VALUES ('notes', 'note');\n";

    String schema() {
        return SCHEMA;
    }

    @Before
    public void addARow() throws Exception {
        conn.prepareStatement("INSERT INTO customer (email) VALUES ('a@example.com')").executeStatement();
    }

    @Test
    public void describesTheDatabase() throws Exception {
        DatabaseSchema schema = conn.schema;
        assertEquals(3, schema.getTableCount());
        assertEquals("customer", schema.getTableName(1));
        assertEquals("line", schema.getTableName(3));
        fails(-141, () -> schema.getTableName(4));
        assertEquals(2, schema.getPublicationCount());
        assertEquals("sales", schema.getPublicationName(1));
        assertEquals("people", schema.getPublicationNameFromID(2));
        PublicationSchema people = schema.getPublicationSchema("PEOPLE");
        assertEquals("PEOPLE", people.getName());
        assertEquals(2, people.getMask());
        fails(-280, () -> schema.getPublicationSchema("nobody"));
        fails(-760, () -> schema.getPublicationSchema(null));
        assertEquals(2, schema.getTableCountInPublications(1));
        assertEquals(3, schema.getTableCountInPublications(PublicationSchema.SYNC_ALL_PUBS));
        assertEquals(3, schema.getTableCountInPublications(PublicationSchema.SYNC_ALL_DB));

        String signature = schema.getSignature();
        Connection twin = manager().createDatabase("nt_file=" + dir.resolve("twin.udb") + ";nt_schema=" + dir.resolve("schema.sql"));
        assertEquals(signature, twin.schema.getSignature());
        twin.close();
        schema.applyFile(file(dir, "upgrade.sql", UPGRADE));
        assertNotEquals(signature, schema.getSignature());

        assertEquals("4096", schema.getDatabaseProperty("page_size"));
        fails(-1002, () -> schema.getDatabaseProperty("colour"));
        assertTrue(schema.isCaseSensitive());
        assertEquals("BINARY", schema.getCollationName());
        assertEquals("YYYY-MM-DD", schema.getDateFormat());
        assertEquals("HH:NN:SS", schema.getTimeFormat());
        assertEquals("YYYY-MM-DD HH:NN:SS.SSS", schema.getTimestampFormat());
        assertEquals("YMD", schema.getDateOrder());
        assertEquals("50", schema.getNearestCentury());
        assertEquals("30", schema.getPrecision());
    }

    @Test
    public void describesTables() throws Exception {
        TableSchema customer = conn.getTable("customer").schema;
        assertEquals("customer", customer.getName());
        assertEquals("anon", customer.getColumnDefaultValue("name"));
        assertNull(customer.getColumnDefaultValue("email"));
        assertFalse(customer.isColumnNullable("email"));
        assertTrue(customer.isColumnNullable("name"));
        assertTrue(customer.isColumnAutoIncrement("id"));
        assertTrue(customer.isColumnCurrentTimestamp("joined"));
        assertTrue(customer.isColumnNewUUID("guid"));
        assertFalse(customer.isColumnNewUUID("name"));
        TableSchema orders = conn.getTable("orders").schema;
        assertTrue(orders.isColumnCurrentDate("placed"));
        assertTrue(orders.isColumnCurrentTime("at"));
        assertFalse(orders.isColumnCurrentTime("placed"));
        TableSchema line = conn.getTable("line").schema;
        assertTrue(line.isColumnGlobalAutoIncrement("line_id"));
        assertEquals(500, line.getColumnPartitionSize("line_id"));
        fails(-143, () -> line.getColumnDefaultValue(9));

        assertEquals(3, orders.getIndexCount());  // primary key, orders_by_placed, foreign key
        assertEquals("primary", orders.getIndexName(1));
        assertEquals("orders_by_placed", orders.getIndexName(2));
        assertEquals("orders_by_placed", orders.getIndex("ORDERS_BY_PLACED").getName());
        fails(-183, () -> orders.getIndex("nothing"));
        assertEquals("primary", orders.getPrimaryKey().getName());
        fails(-118, () -> line.getPrimaryKey());
        assertEquals("orders_by_placed", orders.getOptimalIndex("placed").getName());
        assertEquals("primary", orders.getOptimalIndex("region, num").getName());
        fails(-183, () -> orders.getOptimalIndex("at"));

        assertTrue(orders.isInPublication("sales"));
        assertFalse(orders.isInPublication("people"));
        fails(-280, () -> orders.isInPublication("nobody"));
        assertTrue(orders.isNeverSynchronized());
        assertTrue(customer.getUploadUnchangedRows());
        assertFalse(orders.getUploadUnchangedRows());
    }

    @Test
    public void describesIndexes() throws Exception {
        TableSchema orders = conn.getTable("orders").schema;
        IndexSchema pk = orders.getPrimaryKey();
        assertTrue(pk.isPrimaryKey());
        assertEquals(2, pk.getColumnCount());
        assertEquals("region", pk.getColumnName(1));
        assertEquals("num", pk.getColumnName(2));
        IndexSchema placed = orders.getIndex("orders_by_placed");
        assertTrue(placed.isColumnDescending("placed"));
        assertFalse(placed.isColumnDescending("num"));
        fails(-143, () -> placed.isColumnDescending("region"));
        assertFalse(placed.isUniqueIndex() || placed.isUniqueKey() || placed.isForeignKey());

        TableSchema customer = conn.getTable("customer").schema;
        IndexSchema email = customer.getIndex(customer.getIndexName(2));
        assertTrue(email.isUniqueKey());
        assertFalse(email.isUniqueIndex());
        assertTrue(conn.getTable("line").schema.getIndex("line_by_qty").isUniqueIndex());

        IndexSchema toCustomer = orders.getIndex(orders.getIndexName(3));
        assertTrue(toCustomer.isForeignKey());
        assertEquals("customer", toCustomer.getReferencedTableName());
        assertEquals("primary", toCustomer.getReferencedIndexName());
        assertFalse(toCustomer.isForeignKeyNullable());
        assertFalse(toCustomer.isForeignKeyCheckOnCommit());
        TableSchema line = conn.getTable("line").schema;
        IndexSchema toOrders = line.getIndex(line.getIndexName(2));
        assertEquals("orders", toOrders.getReferencedTableName());
        assertEquals("primary", toOrders.getReferencedIndexName());
        assertTrue(toOrders.isForeignKeyNullable());
        assertTrue(toOrders.isForeignKeyCheckOnCommit());

        conn.schema.applyFile(file(dir, "staff.sql", "CREATE TABLE employee (id INTEGER PRIMARY KEY,\n"
            + " manager_id INTEGER REFERENCES employee (id));\n"));
        TableSchema employee = conn.getTable("employee").schema;
        assertEquals(2, employee.getIndexCount());
        IndexSchema toManager = employee.getIndex(employee.getIndexName(2));
        assertEquals("employee", toManager.getReferencedTableName());
        assertEquals("primary", toManager.getReferencedIndexName());
    }

    @Test
    public void appliesFilesInEachForm() throws Exception {
        String upgrade = file(dir, "upgrade.sql", UPGRADE);
        conn.schema.applyFile(upgrade);
        assertEquals(4, conn.schema.getTableCount());
        assertEquals(6, conn.getTable("customer").schema.getColumnCount());
        Table customers = conn.getTable("customer");
        customers.open();
        assertEquals(1, customers.getRowCount());  // the rows stay

        SchemaParms parms = new SchemaParms();
        parms.schemaOnDesktop = file(dir, "more.sql", "ALTER TABLE note ADD COLUMN title VARCHAR(10);\nCREATE TABLE tag (t VARCHAR(10));\n");
        conn.schema.applyFile(parms);
        assertEquals(5, conn.schema.getTableCount());

        List<String> steps = new ArrayList<>();
        parms.schemaOnDesktop = file(dir, "last.sql", "CREATE TABLE a (x INTEGER);\n\n-- publish it\n"
            + "INSERT INTO jul_publication VALUES ('a', 'a');\nALTER TABLE tag ADD COLUMN n INTEGER;\n");
        conn.schema.applyFile(parms, d -> steps.add(d.getStepNumber() + "/" + d.getTotalSteps() + " line "
            + d.getCurrentItemUsedId() + " pubs " + d.getPublicationCount()) && false);
        assertEquals(List.of("1/3 line 1 pubs 3", "2/3 line 4 pubs 4", "3/3 line 5 pubs 4"), steps);
        assertEquals(2, conn.getTable("tag").schema.getColumnCount());
    }

    @Test
    public void aFailedOrCancelledUpgradeChangesNothing() throws Exception {
        String signature = conn.schema.getSignature();
        SchemaParms parms = new SchemaParms();
        parms.schemaOnDesktop = file(dir, "upgrade.sql", UPGRADE);
        fails(-299, () -> conn.schema.applyFile(parms, d -> d.getStepNumber() == 2));
        fails(-951, () -> conn.schema.applyFile(dir.resolve("missing.sql").toString()));
        fails(-143, () -> conn.schema.applyFile(file(dir, "bad.sql", UPGRADE + "CREATE INDEX x ON note (nothing);\n")));
        fails(-735, () -> conn.schema.applyFile(parms, null));
        assertEquals(signature, conn.schema.getSignature());
        assertEquals(3, conn.schema.getTableCount());

        conn.autoCommit = false;
        conn.prepareStatement("INSERT INTO customer (email) VALUES ('b@example.com')").executeStatement();
        fails(-755, () -> conn.schema.applyFile(parms));
    }
}
