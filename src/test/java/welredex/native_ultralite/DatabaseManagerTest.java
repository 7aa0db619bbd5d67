package welredex.native_ultralite;

import static org.junit.Assert.*;
import static welredex.native_ultralite.TestSupport.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class DatabaseManagerTest {
    static final String SCHEMA = "CREATE TABLE customer(id INTEGER PRIMARY KEY, name VARCHAR(30));\n";

    @Test
    public void loadsOnceAndAnswersItsRuntime() throws Exception {
        assertEquals(DatabaseManager.STANDALONE_UL, manager().getRuntimeType());
        fails(-669, () -> new DatabaseManager());
    }

    @Test
    public void createsWithEachKindOfParameters() throws Exception {
        Path dir = folder();
        String schema = file(dir, "schema.sql", SCHEMA);

        CreateParms cp = new CreateParms();
        cp.databaseOnDesktop = dir.resolve("a.udb").toString();
        cp.schema.schemaOnDesktop = schema;
        Connection a = manager().createDatabase(cp);
        assertTrue(a.isDatabaseNew());
        assertEquals(0, a.getSQLCode());
        a.getTable("customer").open();  // the schema's table is there
        a.close();

        CreateParmsBean bean = new CreateParmsBean();
        bean.setDatabaseOnDesktop(dir.resolve("b.udb").toString());
        bean.setSchemaOnDesktop(schema);
        Connection b = manager().createDatabase(bean);
        assertTrue(b.isDatabaseNew());
        assertEquals(0, b.getSQLCode());
        b.getTable("customer").open();
        b.close();

        Connection c = manager().createDatabase("nt_file=" + dir.resolve("c.udb") + ";nt_schema=" + schema);
        assertTrue(c.isDatabaseNew());
        c.getTable("customer").open();
        c.close();
        // the same file is not created twice
        fails(-645, () -> manager().createDatabase("nt_file=" + dir.resolve("c.udb")));
        Connection reopened = manager().openConnection("nt_file=" + dir.resolve("c.udb"));
        assertFalse(reopened.isDatabaseNew());
        reopened.close();

        Connection none = manager().createDatabase("nt_file=" + dir.resolve("d.udb"));
        assertEquals(123, none.getSQLCode());
        fails(-141, () -> none.getTable("customer"));
        none.close();
    }

    @Test
    public void aFailedSchemaCreatesNothing() throws Exception {
        Path dir = folder();
        String db = "nt_file=" + dir.resolve("x.udb");
        fails(-951, () -> manager().createDatabase(db + ";nt_schema=" + dir.resolve("missing.sql")));
        String twice = file(dir, "twice.sql", SCHEMA + SCHEMA);
        fails(-110, () -> manager().createDatabase(db + ";nt_schema=" + twice));
        String bad = file(dir, "bad.sql", "CREATE TABLE (;");
        fails(-131, () -> manager().createDatabase(db + ";nt_schema=" + bad));
        assertFalse(Files.exists(dir.resolve("x.udb")));
        fails(-1002, () -> manager().createDatabase(db + ";colour=blue"));
    }

    @Test
    public void dropsWithEachKindOfParameters() throws Exception {
        Path dir = folder();
        for (String name : new String[] {"a.udb", "b.udb", "c.udb"})
            manager().createDatabase("nt_file=" + dir.resolve(name)).close();

        DatabaseNameParms parms = new DatabaseNameParms();
        parms.databaseOnDesktop = dir.resolve("a.udb").toString();
        manager().dropDatabase(parms);
        DatabaseNameParmsBean bean = new DatabaseNameParmsBean();
        bean.setDatabaseOnDesktop(dir.resolve("b.udb").toString());
        manager().dropDatabase(bean);
        manager().dropDatabase("nt_file=" + dir.resolve("c.udb"));
        for (String name : new String[] {"a.udb", "b.udb", "c.udb"})
            assertFalse(Files.exists(dir.resolve(name)));

        // the error's parameter, the file name, comes through RuntimeError
        String missing = dir.resolve("a.udb").toString();
        assertTrue(fails(-954, () -> manager().dropDatabase(parms)).getMessage().contains(missing));
        fails(-735, () -> manager().dropDatabase((DatabaseNameParms) null));
    }

    @Test
    public void anOpenDatabaseIsNotDropped() throws Exception {
        String db = "nt_file=" + folder().resolve("open.udb");
        Connection c = manager().createDatabase(db);
        fails(-651, () -> manager().dropDatabase(db));
        c.close();
        manager().dropDatabase(db);
    }
}
