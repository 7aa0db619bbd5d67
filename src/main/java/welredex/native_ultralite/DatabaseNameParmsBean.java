package welredex.native_ultralite;

/**
 *  The DatabaseNameParmsBean is a wrapper to the parameter class used
 *  to identify and name a database.
 *  <p>
 */
public class DatabaseNameParmsBean extends DatabaseNameParms {

    public DatabaseNameParmsBean() {
	// Defers creating the native structure so the bean has a constructor that does not throw.
	super(DATABASE_NAME_PARMS, 0, 0);
	getDefaults();
    }

    public String getDatabaseOnCE() {
	return databaseOnCE;
    }

    /**
     * Sets the name of the database to open or create if on a Windows CE platform.
     * @param dbName  name of database to be created/opened as seen from within the Windows CE environment.
     */

    public void setDatabaseOnCE(String dbName) {
	databaseOnCE	= dbName;
    }

    public String getDatabaseOnDesktop() {
	return databaseOnDesktop;
    }

    /**
     * Sets the name of the database to open or create for non-Windows CE platforms 
     * @param dbName  name of database to be created/opened as seen from within the non-Windows CE (desktop) environment.
     */
    public void setDatabaseOnDesktop(String dbName) {
	databaseOnDesktop	= dbName;
    }

    public String getAdditionalParms() {
	return additionalParms;
    }

    /**
     * Sets additional parameter information.
     * @param aParms  string containing any further connection parameters.
     */
    public void setAdditionalParms(String aParms) {
	additionalParms	= aParms;
    }

   /**
    * Kept so the native structure is freed through the parent.
    */
   protected void finalize() {
	super.finalize();
    }

}
