package welredex.native_ultralite;

import static welredex.native_ultralite.TestSupport.*;

import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;

/** A test that works on a database of its own, created with the schema the test names. */
abstract class DatabaseTestCase {
    Path dir;
    String db;
    Connection conn;

    abstract String schema();

    @Before
    public void create() throws Exception {
        dir = folder();
        db = "nt_file=" + dir.resolve("test.udb");
        conn = manager().createDatabase(db + ";nt_schema=" + file(dir, "schema.sql", schema()));
    }

    @After
    public void drop() throws Exception {
        conn.close();
        // a sync dialog's worker closes its own connection just after the dialog closes
        for (int tries = 0; ; tries++) {
            try {
                manager().dropDatabase(db);
                return;
            } catch (SQLException e) {
                if (e.getErrorCode() != -651 || tries == 50) throw e;
                Thread.sleep(100);
            }
        }
    }
}
