import welredex.native_ultralite.Connection;
import welredex.native_ultralite.CreateParms;
import welredex.native_ultralite.DatabaseManager;
import welredex.native_ultralite.StreamType;
import welredex.native_ultralite.Table;

/**
 * Creates a database with a schema, inserts and reads rows, synchronizes it, then drops it.
 * Run from the project folder: see README.md.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        DatabaseManager manager = new DatabaseManager();

        CreateParms parms = new CreateParms();
        parms.databaseOnDesktop = "example.udb";
        parms.schema.schemaOnDesktop = "example/schema.sql";
        Connection conn = manager.createDatabase(parms);

        Table customers = conn.getTable("customer");
        customers.open();
        short name = customers.schema.getColumnID("name");
        for (String who : new String[] {"Ada", "Grace", "Linus"}) {
            customers.insertBegin();
            customers.setString(name, who);
            customers.insert();
        }
        customers.moveBeforeFirst();
        while (customers.moveNext()) {
            System.out.println(customers.getInt(1) + " " + customers.getString(name)
                               + " since " + customers.getTimestamp(3));
        }
        customers.close();

        // the sync server is a stand-in (stubs/README.md): it takes the upload, sends nothing
        conn.syncParms.setUserName("example");
        conn.syncParms.setStream(StreamType.TCPIP);
        conn.syncParms.setStreamParms("host=localhost;port=2439");
        System.out.println("rows to upload: " + conn.countUploadRows(0, 0));
        conn.synchronize(progress -> {
            System.out.println("sync state " + progress.getState()
                               + " sent inserts " + progress.getSentInserts());
            return false;  // true would cancel
        });
        System.out.println("rows to upload: " + conn.countUploadRows(0, 0));

        conn.close();
        manager.dropDatabase("nt_file=example.udb");
        System.out.println("dropped");
    }
}
