package welredex.native_ultralite;

import java.sql.SQLException;

/**
 * Contains the parameters that are needed to open a database connection.
 */
public class ConnectionParms extends DatabaseNameParms {


    /**
     * The name of the connection.
     *
     * <p><b>con=<i>connname</i></b></p>
     */
    public String connectionName;

    /**
     * User ID.
     *
     * <p><b>uid=<i>userID</i></b></p>
     */
    public String userID;
     
    /**
     * Password.
     *
     * <p><b>pwd=<i>pwd</i></b></p>
     */
    public String password;

    /**
     * Encryption key of the database.
     *
     * <p><b>key=<i>key</i></b></p>
     */
    public String encryptionKey;

    /**
     * The size of the cache for the database.
     *
     * <p><b>cache_size=<i>size</i></b></p> 
     */
    public String cacheSize;
    
    public ConnectionParms() throws SQLException{
        super(CONNECTION_PARMS);
        // Defaults are loaded after super(CONNECTION_PARMS), so subclasses that call the protected
        // constructors skip this step.
        getDefaults();
    }
    
/* package*/
    // does not load the defaults; used by subclasses
    ConnectionParms(int type) throws SQLException{
        super(type);
    }
    
    /* package */ 
    protected ConnectionParms(int type, int dbMgrKey, int parmsKey) {
        super(type, dbMgrKey, parmsKey);
    }

    
    public String toString() {
        // builds a connection string from the parameters that are set
        StringBuffer buf = new StringBuffer(super.toString());
        if (connectionName != null && connectionName.length() != 0) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append("con=");
            buf.append(connectionName);
        }
        if (userID != null && userID.length() != 0) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append("uid=");
            buf.append(userID);
        }
        if (password != null && password.length() != 0) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append("pwd=");
            // The password and encryption key are included verbatim in the returned string.
            buf.append(password);
        }
        if (encryptionKey != null && encryptionKey.length() != 0) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append("key=");
            buf.append(encryptionKey);
        }
        if (cacheSize != null && cacheSize.length() != 0) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append("cache_size=");
            buf.append(cacheSize);
        }
        if (buf.length() > 0) {
            // reserve_size=0k is always appended last. So a toString with no fields set still
            // returns "reserve_size=0k".
            buf.append(";");
        }
        // always requests no reserved size
        buf.append("reserve_size=0k");
        return buf.toString();
    }

/* package */
    void getDefaults() {
        super.getDefaults();
        // The defaults DBA and SQL are set once per process in statics. Every later instance
        // reuses them.
        if (_uidDefault == null) {
            _uidDefault = "DBA";
            _pwdDefault = "SQL";
        }
        userID = _uidDefault;
        password = _pwdDefault;
    }

    // empty strings are treated as not set
/* package */
    void check() throws SQLException {
        super.check();
        if (connectionName != null && connectionName.length() == 0) {
            connectionName = null;
        }
        if (userID != null && userID.length() == 0) {
            userID = null;
        }
        if (password != null && password.length() == 0) {
            password = null;
        }
        if (encryptionKey != null && encryptionKey.length() == 0) {
            encryptionKey = null;
        }
        if (cacheSize != null && cacheSize.length() == 0) {
            cacheSize = null;
        }
    }

/* package */
    String update() throws SQLException {
        // check must run first so that empty fields are sent to native code as null.
        check();
        update_(_jniKey, databaseOnCE, databaseOnDesktop, additionalParms, 
                   connectionName, userID, password, encryptionKey, cacheSize);
        return getParmsUsed();
    }

    native void update_(int jniKey, String databaseOnCE, String databaseOnDesktop, 
            String addl, String name, String userID, String password, 
            String enc, String cacheSize) ;

/* package */
    ConnectionParms cloneConnectionParms() throws SQLException {
        // This uses the public constructor, so the copy starts with defaults. Every field is then
        // overwritten from this object, including nulls.
        ConnectionParms cp = new ConnectionParms();
        cp.databaseOnCE = databaseOnCE;
        cp.databaseOnDesktop = databaseOnDesktop;
        cp.additionalParms = additionalParms;
        cp.connectionName = connectionName;
        cp.userID = userID;
        cp.password = password;
        cp.encryptionKey = encryptionKey;
        cp.cacheSize = cacheSize;
        return cp;
    }
    
    protected void finalize(){
        super.finalize();
    }
    
    private static String _uidDefault;
    private static String _pwdDefault;
}
