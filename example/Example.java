import welredex.native_ultralite.Connection;
import welredex.native_ultralite.CreateParms;
import welredex.native_ultralite.DatabaseManager;

/**
 * Creates a database with a schema, then drops it.
 * Run from the project folder: see README.md.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        DatabaseManager manager = new DatabaseManager();

        CreateParms parms = new CreateParms();
        parms.databaseOnDesktop = "example.udb";
        parms.schema.schemaOnDesktop = "example/schema.sql";
        Connection conn = manager.createDatabase(parms);
        System.out.println("created: " + conn.getOpenParms());

        conn.close();
        manager.dropDatabase("nt_file=example.udb");
        System.out.println("dropped");
    }
}
