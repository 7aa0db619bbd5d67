package welredex.native_ultralite;

import java.sql.SQLException;

/**
 *  The SchemaParms class represents the parameters that name the schema
 *  file used to create a database or to change its schema.
 *  <p>
 */
public class SchemaParms
{

    /**
     * contains the name of the schema file to be used on the Windows CE platform.
     */
    public String schemaOnCE;

    /**
     * contains the name of the schema file to be used on the Windows Desktop
     * platform.
     */
    public String schemaOnDesktop;

    /**
     * contains any other schema parameters that are not covered by explicit
     * members.
     */
    public String additionalParms;

    /**
     * Structure type passed to constructor_ for a structure of its own.
     */
    static final int SCHEMA_PARMS		= 3;

    /**
     * Property id passed to getString_: the schema parameters that will be used.
     */
    static final int SCHEMA_PARMS_USED		= 16;

    /**
     * Native structure handle; 0 means not yet known. Shared with the CreateParms when this is
     * part of its structure.
     */
    int			_jniKey;
    private String	_parmsUsed; // cached to avoid unnecessary upcalls
    // the CreateParms whose structure this is part of, or null
    private CreateParms	_parent;
    // true when the structure is this object's own and is freed with it
    private boolean	_ownsStructure;

    private static native int constructor_(int structType);

    /**
     * SchemaParms constructor; the parameters have a native structure of their own.
     * @exception SQLException thrown if there is a problem
     */
    public SchemaParms() throws SQLException {
	_jniKey	= constructor_(SCHEMA_PARMS);
	if(_jniKey == 0) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-908, "SchemaParms", null, null), null, -908);
	}
	_ownsStructure	= true;
	getDefaults();
    }

    // part of the structure of a CreateParms that already has its key
    SchemaParms(int parentKey) {
	_jniKey	= parentKey;
    }

    // part of the structure of a CreateParms that makes its key later
    SchemaParms(CreateParms parent, int dummy1, int dummy2) {
	_parent	= parent;
	_jniKey	= 0;
    }

    // takes the key of the CreateParms once it has made its structure
    private void getKey() throws SQLException {
	if(_jniKey == 0 && _parent != null) {
	    if(_parent._jniKey == 0) {
		_parent.createRequestedStructure();
	    }
	    _jniKey	= _parent._jniKey;
	}
    }

    // There is no default schema file: a database is created without one.
    void getDefaults() {
	schemaOnCE	= null;
	schemaOnDesktop	= null;
	additionalParms	= null;
    }

    // empty strings are treated as not set
    void check() throws SQLException {
	getKey();
	if(schemaOnCE != null && schemaOnCE.length() == 0) {
	    schemaOnCE	= null;
	}
	if(schemaOnDesktop != null && schemaOnDesktop.length() == 0) {
	    schemaOnDesktop	= null;
	}
	if(additionalParms != null && additionalParms.length() == 0) {
	    additionalParms	= null;
	}
	// Clears the cache so the next getParmsUsed asks the native side again.
	_parmsUsed	= null;
    }

    // Passes the members to the native structure and returns the
    // parameters that will be used.
    String update() throws SQLException {
	check();
	update_(_jniKey, schemaOnCE, schemaOnDesktop, additionalParms);
	return getParmsUsed();
    }

    native void update_(int jniKey, String ce, String nt, String parms);

    /**
     * getParmsUsed returns the schema parameters that will be used.
     * @exception SQLException thrown if there is a problem obtaining this property value
     * @return String the schema parameters
     */
    public String getParmsUsed() throws SQLException {
	getKey();
	if(_parmsUsed == null) {
	    _parmsUsed	= getString_(_jniKey, SCHEMA_PARMS_USED);
	}
	return _parmsUsed;
    }

    native String getString_(int jniKey, int propID);

    // Builds a parameter string from the members that are set.
    public String toString() {
	StringBuffer aBuf	= new StringBuffer();
	if(additionalParms != null && additionalParms.length() != 0) {
	    aBuf.append(additionalParms);
	}
	if(schemaOnCE != null && schemaOnCE.length() != 0) {
	    if(aBuf.length() > 0) {
		aBuf.append(";");
	    }
	    aBuf.append("ce_schema=");
	    aBuf.append(schemaOnCE);
	}
	if(schemaOnDesktop != null && schemaOnDesktop.length() != 0) {
	    if(aBuf.length() > 0) {
		aBuf.append(";");
	    }
	    aBuf.append("nt_schema=");
	    aBuf.append(schemaOnDesktop);
	}
	return(aBuf.toString());
    }

    protected void finalize() {
	// A structure shared with a CreateParms is freed by it.
	if(_ownsStructure && _jniKey != 0) {
	    destruct_(_jniKey);
	}
    }

    private native void destruct_(int key);
}
