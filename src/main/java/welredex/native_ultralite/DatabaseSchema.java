package welredex.native_ultralite;

import java.sql.SQLException;

/**
 *   The DatabaseSchema class allows the ability to query a database schema.
 *   <p>
 */

public final class DatabaseSchema {
    /**
     * Unusable until open gives it a connection; every method dereferences _conn.
     */
    DatabaseSchema() {
    }			 
    
    final void open(Connection conn)  {
	_conn	= conn;
    }

   /*
   *   isOpen determines if the database schema has been open. In Java,
   *   a DatabaseSchema object can only be obtained through a Connection.
   *   @return boolean True if the database is open
   */
    public final boolean isOpen() {
	// A connection key of 0 means the connection is closed.
	if(_conn._jniKey == 0) {
	    return(false);
	}
	return(true);
    }

   /*
   *   applyFile uses the schema file described by parms to change the schema
   *   of this connection's database while notifying schemaListener of the
   *   progress of the schema upgrade.
   *
   *   This behaves like DatabaseSchema.applyFile(SchemaParms), except
   *   that it calls schemaListener.schemaUpgrading(SchemaUpgradeData).
   *
   *   @param parms representing the input SQL directives.
   *   @param schemaListener a listener to be notified as schema upgrade progresses
   *   @exception SQLException thrown if failure occurs
   */
    public final void applyFile( SchemaParms parms,
				 SchemaUpgradeListener schemaListener)
	throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    		DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}

	// Runs before the argument checks, so it takes place even when the call then fails.
	System.gc(); // let pending finalizers of earlier users of the parms run
	if(parms == null || schemaListener == null) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-735, null,null, null), null, -735);
	}
	parms.update();
	// now set the listener so that it's called (see schemaUpgrading method)
	_schemaListener = schemaListener;
	try {
	    applyFile_(_conn._jniKey, parms._jniKey);
	} finally {
	    // cleared whether or not applyFile_ throws
	    _schemaListener = null;
	}
    }

    /**
     * Native code calls back schemaUpgrading while this runs.
     */
    final native void applyFile_(int jniKey, int parmsKey)
	    throws SQLException;

    // called from the native code to call the listener
    private final boolean schemaUpgrading(short publicationCount, 
			long stepNumber, long totalSteps, long currentItemUsedId) {

	SchemaUpgradeData data	= new SchemaUpgradeData(publicationCount, 
		stepNumber, totalSteps, currentItemUsedId);
	// Reached only while applyFile_ with a listener is running, since _schemaListener is null
	// otherwise. The returned value is passed back to the native upgrade.
	return(_schemaListener.schemaUpgrading(data));
    }

   /*
   *   applyFile uses the schema file described by parms to change the
   *   schema of this connection's database.
   *
   *   @param parms representing the input SQL directives.
   *   @exception SQLException thrown if failure occurs
   */
    public final void applyFile( SchemaParms parms)
		throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    		DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}

	System.gc(); // let pending finalizers of earlier users of the parms run
	if(parms == null) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-735, null,null, null), null, -735);
	}
	parms.update();
	_conn.newUpgradeSchemaFromFile_(_conn._jniKey, parms._jniKey);
    }

   /*
   *   applyFile uses the schema file fileName to change the schema of 
   *   this connection's database.
   *
   *   @param fileName a String naming an SQL file containing schema modifications
   *   @exception SQLException thrown if failure occurs
   */
    public final void applyFile( String fileName) throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    		DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	System.gc(); // let pending finalizers of earlier users of the parms run
	_conn.upgradeSchemaFromFile_(_conn._jniKey, fileName);
    }


   /**
     *  getTableCount returns the number of all tables in the database
     *
     *  @return int The number of tables
     */
    public final int getTableCount() {
	if(_conn._jniKey == 0) {
	    return(0);
	}
	return(getTableCount_(_conn._jniKey));
    }

    final native int getTableCount_(int jniKey);

   /**
     * getTableName returns the name of the table in the database
     * corresponding to tableIndex.
     *
     * @param tableIndex table index
     * @return String name
     * @exception SQLException thrown if failure occurs
     */
    public final String getTableName( int tableIndex) 
    	throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
		DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getTableName_(_conn._jniKey, tableIndex));
   }

    private final native String getTableName_(int jniKey, int tableIndex)
    	throws SQLException ;

    final native int getTable_(int jniKey, String tableName);

   /**
     * getPublicationCount returns the number of publications in the database.
     *
     * @return int Number of publications
     */
    public final int getPublicationCount() {
	if(_conn._jniKey == 0) {
	    return(0);
	}
	return(getPublicationCount_(_conn._jniKey));
    }

    private final native int getPublicationCount_(int jniKey);

   /**
     * getPublicationNameFromID returns the name of the publication in the database
     * corresponding to publicationId.
     *
     * This is the same as getPublicationName(int).
     *
     * @param publicationId in publication id
     * @return String name
     * @exception SQLException thrown if failure occurs
     */
    public final String getPublicationNameFromID(int publicationId)
	    throws SQLException  {

	return(getPublicationName(publicationId));
    }

   /**
     * getPublicationName returns the name of the publication in the database
     * corresponding to publicationId.
     *
     * @param publicationId in publication id
     * @return String name
     * @exception SQLException thrown if failure occurs
     */
    public final String getPublicationName(int publicationId)
	throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getPublicationNameFromID_(_conn._jniKey, 
	    publicationId));
    }

    private final native String getPublicationNameFromID_(int jniKey, 
	int publicationId) throws SQLException;

   /**
     * getPublicationSchema returns a reference to the schema to
     * enable the ability to query publication schema information.
     *
     * @param publicationName The name of the publication to find
     * @return PublicationSchema PublicationSchema object if same found
     * @exception SQLException thrown if failure occurs
     */
    public final PublicationSchema getPublicationSchema( String 
	publicationName)
	    throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	if(publicationName != null) {
	    // A mask of 0 means no such publication, which gives -280.
	    if(getPublicationMask_(_conn._jniKey, publicationName) != 0) {
		return(new PublicationSchema(_conn, publicationName));
	    }
	    else {
		throw new SQLException( 
		    DatabaseManager.getSQLMsg(
		-280, publicationName, null, null), null, -280 );
	    }
	}
	else {
            // A null name gives -760.
            throw new SQLException( 
               DatabaseManager.getSQLMsg(
                -760, null,null, null), null, -760);
	}
    }

    final native int getPublicationMask_(int jniKey, 
	String publicationName);

   /**
     * getTableCountInPublications returns the number of tables that 
     * will be synchronized with the given publications.
     *
     * @param pub_id in publication id
     * @return int Number of tables
     * @exception SQLException thrown if failure occurs
     */
    public final int getTableCountInPublications(int pub_id)
	    throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema", null, null), null, -908);
	}
	return(getTableCountInPublications_(_conn._jniKey, pub_id));
    }

    private final native int getTableCountInPublications_(int jniKey, int pub_id);

   /**
     * getSignature returns a string created by hashing this database's 
     * schema. It is typically used to compare two databases' schemas
     * and to determine if they are the same or not.
     *
     * @return String Signature
     * @exception SQLException thrown if failure occurs 
     */
    public final String getSignature() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException(
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema", null, null), null, -908);
	}
	return(getSignature_(_conn._jniKey));
    }

    private final native String getSignature_(int jniKey)
	    throws SQLException;

   /**
     * getDatabaseProperty returns a string containing the value of a property
     * for a database.
     *
     * @param property String name
     * @return String value of property requested
     * @exception SQLException thrown if failure occurs 
     */
    public final String getDatabaseProperty(String property) 
	throws SQLException{
	if(_conn._jniKey == 0) {
	    throw new SQLException(DatabaseManager.getSQLMsg(
		-908, "DatabaseSchema", null, null), null, -908);
	}
	return(getDatabaseProperty_(_conn._jniKey, property));
    }

    private final native String getDatabaseProperty_(int jniKey,
			 String property) throws SQLException;

   /**
    * isCaseSensitive returns true if the schema is case sensitive or false if
    * it is case insensitive.
    *
    * @return boolean True if case sensitive and false if case insensitive
    * @exception SQLException thrown if failure occurs 
    */
    public final boolean isCaseSensitive() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(isCaseSensitive_(_conn._jniKey));
    }

    private final native boolean isCaseSensitive_(int jniKey) 
	    throws SQLException;

   /**
    * getCollationName returns the name of the collation of the schema.
    *
    * @return String name of the collation
    * @exception SQLException thrown if failure occurs
    */
    public final String getCollationName() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getCollationName_(_conn._jniKey));
    }

    private final native String getCollationName_(int jniKey) throws SQLException;

    /**
     * Gets the date format.
     *
     * @return String date format currently set
     */
    public final String getDateFormat() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getStringProperty_(_conn._jniKey, DATE_FORMAT));
    }

    /**
     * Gets the date order.
     *
     * @return String date order currently set
     */
    public final String getDateOrder() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getStringProperty_(_conn._jniKey, DATE_ORDER));
    }

    /**
     * Gets the nearest century value.
     *
     * @return String nearest century currently set
     */
    public final String getNearestCentury() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getStringProperty_(_conn._jniKey, NEAREST_CENTURY));
    }

    /**
     * Gets the numeric precision.
     *
     * @return String numeric precision currently set
     */
    public final String getPrecision() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getStringProperty_(_conn._jniKey, NUMERIC_PRECISION));
    }

    /**
     * Gets the time format.
     *
     * @return String time format currently set
     */
    public final String getTimeFormat() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getStringProperty_(_conn._jniKey, TIME_FORMAT));
    }

    /**
     * Gets the timestamp format.
     *
     * @return String timestamp format currently set
     * @exception SQLException 
     */
    public final String getTimestampFormat() throws SQLException {
	if(_conn._jniKey == 0) {
	    throw new SQLException( 
	    	DatabaseManager.getSQLMsg(
                -908, "DatabaseSchema",null, null), null, -908);
	}
	return(getStringProperty_(_conn._jniKey, TIMESTAMP_FORMAT));
    }

    private final native String getStringProperty_(int key,
						   int    whichOption)
	    throws SQLException;

    // property ids passed to getStringProperty_
    private final static int DATE_FORMAT		= 1;
    private final static int DATE_ORDER			= 2;
    private final static int NEAREST_CENTURY		= 3;
    private final static int NUMERIC_PRECISION		= 4;
    private final static int NUMERIC_SCALE		= 5;
    private final static int TIME_FORMAT		= 6;
    private final static int TIMESTAMP_FORMAT		= 7;
    private final static int TIMESTAMP_INCREMENT	= 8;

    /**
     * Set by open; a Connection is required before any method is used.
     */
    Connection _conn	= null;

    SchemaUpgradeListener	_schemaListener;
}
