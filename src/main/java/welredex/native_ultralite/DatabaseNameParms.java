package welredex.native_ultralite;

import java.sql.SQLException;

/**
 *  The DatabaseNameParms class represents the collection of database
 *  name parameters used to identify (name) the database.
 *  <p>
 */
public class DatabaseNameParms
{

    /**
     * contains the name of the database to be used on the Windows CE platform.
     */
    public String databaseOnCE; 
    
    /**
     * contains the name of the database to be used on the Windows Desktop 
     * platform.
     */
    public String databaseOnDesktop;
	    
    /**
     * contains any other connection parameters required for a connection
     * that are not covered by explicit members.
     */
    public String additionalParms;

    /**
     * Structure types passed to constructor_.
     */
    static final int DATABASE_NAME_PARMS    = 0;
    static final int CONNECTION_PARMS       = 1;
    static final int CREATE_PARMS           = 2;

    // internal constants for the different properties exposed
    static final int CE_DEFAULT             = 10;
    static final int NT_DEFAULT             = 11;
    /**
     * Property ids passed to getString_.
     */
    static final int PARMS_USED             = 12;
    static final int UID_DEFAULT            = 13;
    static final int PWD_DEFAULT            = 14;
    static final int TO_STRING              = 15;

    /**
     * Native structure handle; 0 means not yet created.
     */
    int            _jniKey;
    private String          _parmsUsed; // cached to avoid unnecessary upcalls
    
    static String ceDefault, ntDefault;
    private int            _structType;

    private static native int constructor_(int structType);
    
    /**
     * DatabaseNameParms constructor
     * @exception SQLException thrown if there is a problem
     */
    public DatabaseNameParms() throws SQLException {
	// Creates the native structure now and loads the default names.
	_jniKey	= constructor_(DATABASE_NAME_PARMS);
	if(_jniKey == 0) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-908, "DatabaseNameParms",null, null), null, -908);
	}
	getDefaults();
    }
    
    // creates the native structure of the given type right away
    DatabaseNameParms(int type) throws SQLException {
	_jniKey	= constructor_(type);
	if(_jniKey == 0) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-908, "DatabaseNameParms", null,null), null, -908);
	}
    }
    
    // defers creating the native structure until it is first needed
    protected DatabaseNameParms(int type, int dummy1, int dummy2) {
	// Only the type is stored; check and getParmsUsed create the structure on first use.
	_structType = type;
	_jniKey	= 0;
    }
    
    // creates the native structure of the type given at construction
    protected void createRequestedStructure() throws SQLException {
	_jniKey	= constructor_(_structType);
	if(_jniKey == 0) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-908, "DatabaseNameParms", null, null), null, -908);
	}
    }
    
    // Loads the default database names into the public members.
    // check() filters these defaults out again before they are
    // passed to the native code.
    void getDefaults() {
	if(ceDefault == null) {
	    // Default names are set only once and shared by all instances.
	    ceDefault	= "\\UltraLiteDB\\ulstore.udb";
	}
	databaseOnCE	= ceDefault;
	if(ntDefault == null) {
	    ntDefault	= "ulstore.udb";
	}
	databaseOnDesktop	= ntDefault;
    }

    // Ensures the native structure exists and replaces empty or default
    // values by null before they are passed to the native code.
    void check() throws SQLException {
	// Lazily created structures come into being here.
	if(_jniKey == 0) {
	    createRequestedStructure();
	}
	// An empty string or the default name both become null, so the native side applies its own
	// default.
	if(databaseOnCE != null && databaseOnCE.length() == 0) {
	    // this means they are trying to reset to the default.
	    databaseOnCE	= null;
	}
	else {
	    if(ceDefault != null) {
		if(ceDefault.equals(databaseOnCE)) {
		    // the value was set to the default maybe they are
		    // trying to reset it
		    databaseOnCE= null;
		}
	    }
	}
	if(databaseOnDesktop != null && databaseOnDesktop.length() == 0) {
	    // this means they are trying to reset to the default.
	    databaseOnDesktop	= null;
	}
	else {
	    if(ntDefault != null) {
		if(ntDefault.equals(databaseOnDesktop)) {
		    // the value was set to the default maybe they are
		    // trying to reset it
		    databaseOnDesktop= null;
		}
	    }
	}
	if(additionalParms != null && additionalParms.length() == 0) {
	    // this means they are trying to reset to the default.
	    additionalParms	= null;
	}
	// Clears the cache so the next getParmsUsed asks the native side again.
	_parmsUsed	= null;
    }

    // Passes the members to the native structure and returns the
    // parameters that will be used.
    String update() throws SQLException
    {
	// check must come first because it may create the structure whose key is passed here.
	check();
	update_(_jniKey, databaseOnCE, 
				 databaseOnDesktop, additionalParms);
	return getParmsUsed();
    }
    
    native void update_( int jniKey, String ce, String nt, String parms);

    /**
     * getParmsUsed returns the connection parameters after they have been parsed and set into the public DatabaseNameParms members.
     * @exception SQLException thrown if there is a problem obtaining this property value
     * @return String a full complete connection strings
     */
    public String getParmsUsed() throws SQLException 
    {
       if(_jniKey == 0) { 
   	   createRequestedStructure();
       }       
       if(_parmsUsed == null) {
	   // Cached until the next check.
	   _parmsUsed	= getString_(_jniKey, PARMS_USED);
       }
       return _parmsUsed;
    }

    native String getString_( int jniKey, int propID);

    // Builds a connection string from the members that are set.
    public String toString()
    {
        // Joins the set fields with ';'; e.g. additionalParms "uid=a" and databaseOnDesktop
        // "x.udb" give "uid=a;nt_file=x.udb".
        StringBuffer aBuf	= new StringBuffer();
        if(additionalParms != null) {
	    if(additionalParms.length() != 0) {
		if(aBuf.length() > 0) {
		    aBuf.append(";");
		}
		aBuf.append(additionalParms);
	    }	  
	}
	if(databaseOnCE != null) {
	    if(databaseOnCE.length() != 0) {
	        if(aBuf.length() > 0) {
		    aBuf.append(";");
		}
		aBuf.append("ce_file=");
		aBuf.append(databaseOnCE);
	    }
	}
	if(databaseOnDesktop != null) {
	    if(databaseOnDesktop.length() != 0) {
		if(aBuf.length() > 0) {
		    aBuf.append(";");
		}
		aBuf.append("nt_file=");
		aBuf.append(databaseOnDesktop);
	    }
	}
	return(aBuf.toString());
    }

    protected void finalize() {

	// Nothing to free if the structure was never created.
	if(_jniKey != 0)  {
	    destruct_(_jniKey);
	}
    }

    private native void destruct_(int key);
}
