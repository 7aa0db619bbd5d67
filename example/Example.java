import welredex.native_ultralite.Connection;
import welredex.native_ultralite.CreateParms;
import welredex.native_ultralite.DatabaseManager;
import welredex.native_ultralite.Table;

/**
 * Creates a database with a schema, inserts and reads rows, then drops it.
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

        conn.close();
        manager.dropDatabase("nt_file=example.udb");
        System.out.println("dropped");
    }
}
