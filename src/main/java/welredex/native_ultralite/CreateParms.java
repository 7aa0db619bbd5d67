package welredex.native_ultralite;

import java.sql.SQLException;

/**
 * Contains the parameters that are needed to create a database.
 */
public class CreateParms extends ConnectionParms {

    /**
     * The schema parameters used when the database is created.
     */
    public final SchemaParms schema;
    
   public CreateParms() throws SQLException{
       // The create variant skips the ConnectionParms defaults until the schema exists.
       super(CREATE_PARMS);
       schema = new SchemaParms(_jniKey);
       // getDefaults runs after schema is assigned, because the overriding getDefaults calls
       // schema.getDefaults().
       getDefaults();
   }
   
    /* package */ 
   protected CreateParms(int managerKey, int cpKey) {
      super(CREATE_PARMS, managerKey, cpKey);
      schema = new SchemaParms(this, managerKey, cpKey);
   }
   
   public String toString(){
    StringBuffer buf = new StringBuffer(super.toString());
    // The schema part is added only when it is non-empty. page_size=4k is always appended last.
    if (schema.toString().length() > 0) {
        if (buf.length() > 0) buf.append(";");
        buf.append(schema.toString());
    }
    // always requests a 4k page size
    if (buf.length() > 0) buf.append(";");
    buf.append("page_size=4k");
    return buf.toString();
   }
   
    /* package */
    void getDefaults(){
        super.getDefaults();
        schema.getDefaults();
    }
    
    /* package */
    void check() throws SQLException {
        super.check();
        schema.check();
    }
    
    /* package */
    String update() throws SQLException {
        check();

        update_(_jniKey, databaseOnCE, databaseOnDesktop, additionalParms, 
                connectionName, userID, password, encryptionKey, cacheSize,
                schema.schemaOnCE, schema.schemaOnDesktop, schema.additionalParms);
        StringBuffer b = new StringBuffer();
        b.append(getParmsUsed());
        // The separator is always added, so the result ends with ";" when the schema part is
        // empty.
        b.append(";");
        b.append(schema.getParmsUsed());
        return b.toString();
    }

    native void update_(int jniKey, String databaseOnCE, String databaseOnDesktop, 
             String addl, String name, String userID, String password, 
             String enc, String cacheSize, String schemaOnCE, 
             String schemaOnDesktop, String schemaAdditionalParms) ;
    
    protected void finalize(){
        super.finalize();
    }
}
