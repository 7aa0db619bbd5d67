package welredex.native_ultralite;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *   The DatabaseManager class is the base object through which all
 *   access to UltraLite databases is obtained. An application must
 *   not declare more than one DatabaseManager object and must obtain
 *   all Connection objects used in the application from this
 *   DatabaseManager.
 * <p>
 */

public final class DatabaseManager {
    /**
     * Must match the VERSION_ fields below, which are what the native library actually checks.
     */
    public static final String version	= "9.0.2.3302";

    // version checked against the native library when it is loaded
    private static final int VERSION_MAJOR	= 9;
    private static final int VERSION_MINOR	= 0;
    private static final int VERSION_PATCH	= 2;
    private static final int VERSION_BUILD	= 3302;
     
    public static final String STANDALONE_UL = "Standalone Runtime";
    public static final String UL_ENGINE_CLIENT = "UL Engine Client Runtime";

    /**
     * Values returned by GetRuntimeType_; any other value makes getRuntimeType return null.
     */
    private static final int STANDALONE_UL_NUM = 0;
    private static final int UL_ENGINE_CLIENT_NUM = 1;

    // Used to convert values between timezones
    private static GregorianCalendar _cal = null;  
    // reused to change the calendar value without allocating a new time object
    private static Date _date = null;
    // true if java.sql.Date round-trips its value through getTime() correctly
    static boolean _dateOK = false;

    /**
     * Set once the native library is loaded and constructed; a second DatabaseManager then fails
     * with -669.
     */
    private static boolean _isLoaded = false;

    static ResourceBundle _messages     = null;
    static ResourceBundle _sqlMsgs      = null;
    static String         _na           = null;
    
    // dispatches server sync and active sync notifications to the listeners
    private ServerSyncWorker _ssWorker;

    private final static native boolean VersionCheck_(int major,
						      int minor,
						      int patch,
						      int build);

    private final static native int Constructor_(int buildNumber);

    /** getRuntimeType returns information on the UltraLite runtime type.
     * 
     * @return one of the strings: STANDALONE_UL (if the Standalone runtime)
     *				  UL_ENGINE_CLIENT (if the UL Engine Client runtime)
     */
    public final String getRuntimeType() {
	// The argument is ignored by the native side.
	int     runtimeNum  = GetRuntimeType_(0);
	String  runtimeStr  = null;
	
	if(runtimeNum == STANDALONE_UL_NUM) {
	    runtimeStr  = STANDALONE_UL;
	}
	else if(runtimeNum == UL_ENGINE_CLIENT_NUM) {
	    runtimeStr  = UL_ENGINE_CLIENT;
	}
	    
	return(runtimeStr);
    }

    private final static native int GetRuntimeType_(int notUsed);

    /**
     * setServerSyncListener sets a ServerSyncListener to be called
     * during synchronization. Valid to call anytime from any thread.
     *
     * @param publication the name of the publication. This method cannot be called with the reserved name ulcs_active_sync.
     * @param appClassName the name of the application class that implements the listener. setServerSyncListener can be called with null appClassName and null publication to remove all listeners.
     * @param listener the ServerSyncListener to call or null to remove the listener
     * @exception SQLException thrown if the operation fails
     */

    public final void setServerSyncListener( String publication, String appClassName, ServerSyncListener listener ) throws SQLException
    {
	synchronized( this ) {
	    // This name is reserved for setActiveSyncListener, so server sync callers may not use it.
	    if ( "ulcs_active_sync".equals(publication) ) {
		throw new SQLException(
				       getSQLMsg(
						 -735, null,null, null)
				       , null, -735);
	    }
	    setListener( publication, appClassName, listener );
	}
    }

    /**
     * setActiveSyncListener sets an ActiveSyncListener to be called
     * during synchronization. Valid to call anytime from any thread.
     *
     * @param appClassName the name of the application class that implements the listener.
     * @param listener the ActiveSyncListener to call or null to remove the listener
     * @exception SQLException thrown if the operation fails
     */

    public final void setActiveSyncListener( String appClassName, ActiveSyncListener listener ) throws SQLException
    {
	synchronized( this ) {
	    setListener( "ulcs_active_sync", appClassName, listener );
	}
    }

    /**
     * Caller must hold the lock on this. A non-null listener adds, a null listener with a
     * publication removes that one, and all nulls removes everything. Once a worker exists, only
     * the same appClassName may register; any other combination throws -735.
     */
    private final void setListener( String publication, String appClassName, Object listener ) throws SQLException
    {
	if ( ((appClassName == null) && (listener != null)) || // adding a listener requires an appClassName
	      ((_ssWorker != null) && // if we have a ServerSync dispatcher object then
	      ((appClassName != null) && // if application is trying to :-
	      (!appClassName.equals(_ssWorker.getAppClassName()))))) // ...register a listener outside the app class then tough
	{
	    throw new SQLException(
				   getSQLMsg(
					     -735, null,null, null)
				   , null, -735 );
	}
	    
	if ( listener != null ) {
	    if ( (appClassName != null) && (publication != null) &&
		 (appClassName.length() > 0) && (publication.length() > 0) )
	    {
		// adding
		if ( _ssWorker == null ) { // lazy instantiation
		    // The first successful add fixes the application class name for every later listener.
		    _ssWorker = ServerSyncWorker.create( publication, appClassName, listener );
		    if (_ssWorker == null) {
			throw new SQLException(
					       getSQLMsg(
							 -992,
							 null, null, null)
					       , null, -992);
		    }
		}
		else {
		    if (_ssWorker.add( publication, listener ) == false) {
			throw new SQLException(
					       getSQLMsg(
							 -992,
							 null, null, null)
					       , null, -992);
		    }
		}
	    }
	    else { // adding requires publication and className
		throw new SQLException(
				       getSQLMsg(
						 -735, null,null, null)
				       , null, -735 );		
	    }
	}
	else if (publication != null) {
	    // removing one server sync
	    if ( _ssWorker != null ) {
		// remove returns the worker to keep, which may be null once the last publication is gone.
		_ssWorker = _ssWorker.remove( publication );
	    }
	}
	else if ( appClassName == null ) {
	    // remove all
	    if ( _ssWorker != null ) {
		_ssWorker.removeAll();
		// Dropping the worker lets a later call register under a different application class name.
		_ssWorker = null;
	    }
	}
	else { // removing requires a publication if appClass not null
	    throw new SQLException(
				   getSQLMsg(
					     -735, null,null, null)
				   , null, -735 );
	}
    }


    /**
     * createDatabase creates a Database corresponding to the provided
     * parameters and returns a Connection to interact with it.
     *
     * The object instance passed in must not be disposed or have its values changed until it is no longer in use
     *
     * @param createParms an object representing the database creation parameters
     * @return a Connection interface to the database
     * @exception SQLException thrown if the operation fails
     */
    public final Connection createDatabase( CreateParms createParms ) throws SQLException {
	Connection conn;
	
	synchronized( this ) {
	    // The true flag means create; openConnection passes false for the same constructor.
	    conn = new Connection(this, createParms, true);
	}
	return conn;
    }

    /**
     * openConnection opens a Database corresponding to the provided
     * parameters and returns a Connection to interact with it
     *
     * The object instance passed in must not be disposed or have its values changed until it is no longer in use
     *
     * @param connectionParms an object representing the required database connection parameters
     * @return a Connection interface to the database
     * @exception SQLException thrown if the operation fails
     */
    public final Connection openConnection( ConnectionParms connectionParms ) throws SQLException {
	Connection conn;
	
	synchronized( this ) {
	    conn = new Connection(this, connectionParms, false);
	}
	return conn;
    }

    /**
     * dropDatabase deletes an UltraLite database
     *
     * @param parms an object naming the database to drop
     * @exception SQLException thrown if the operation fails. 
     *
     */
    public final void dropDatabase(DatabaseNameParms parms) throws SQLException {
	synchronized( this ) {
	    if(parms == null) {
		throw new SQLException(getSQLMsg(
		   -735, null,null, null), null, -735);
	    }
	    // Pushes the public name fields into the native structure before its key is used.
	    parms.update();
	    int returnCode	= DropDatabase_(_jniKey, parms._jniKey);
	    // Negative return codes are errors; RuntimeError always throws.
	    if(returnCode < 0) {
		RuntimeError(returnCode);
	    }
	}
    }

    private final static native int DropDatabase_(int jniKey, int parmsKey);

    /**
     * createDatabase creates a Database corresponding to the conn parms and returns a Connection to interact with it.
     *
     * @param parms a connect string representing the database connection parms
     * @return a Connection interface to the database
     * @exception SQLException thrown if the connect failed
     */
    public final Connection createDatabase( String parms ) throws SQLException {
	Connection conn;
	
	synchronized( this ) {
	    conn = new Connection(this, parms, true);
	}
	return conn;
    }

    /**
     * openConnection opens a Database corresponding to the conn parms and returns a Connection to interact with it.
     *
     * @param parms a connect string representing the database connection parms
     * @return a Connection interface to the database
     * @exception SQLException thrown if the connect failed
     */
    public final Connection openConnection( String parms ) throws SQLException {
	Connection conn;
	
	synchronized( this ) {
	    conn = new Connection(this, parms, false);
	}
	return conn;
    }

    /**
     * dropDatabase deletes the database named by the drop parms.
     *
     * @param parms a connect string representing the database drop parms
     * @exception SQLException thrown if the operation fails
     */
    public final void dropDatabase(String parms) throws SQLException {
	synchronized( this ) {
	    int returnCode	= oldDropDatabase_(_jniKey, parms);
	    if(returnCode < 0) {
		RuntimeError(returnCode);
	    }
		
	}
    }

    private final static native int oldDropDatabase_(int jniKey, String parms);

    /**
     * Reuses the shared _date and _cal, so these conversions are not safe to call from several
     * threads at once.
     */
    final static long timestampToLocal( Timestamp tmstamp ) {
	// getTime already holds the milliseconds of the nanos
	_date.setTime( tmstamp.getTime() );
	return timestampToLocal( _date );
    }

    final static long timestampToLocal( Time time ) {
	// drop the milliseconds
	long m = time.getTime();
	// Truncates to whole seconds, e.g. 12345 becomes 12000.
	_date.setTime( m - m%1000 );
	return timestampToLocal( _date );
    }

    /**
     * Returns the UTC time shifted by zone and daylight offsets in effect at that instant, so the
     * native side sees local wall clock time.
     */
    final static long timestampToLocal( Date date ) {
	_cal.setTime( date );
	return (date.getTime() + (_cal.get( Calendar.ZONE_OFFSET ) +
				  _cal.get( Calendar.DST_OFFSET )));
    }

    /**
     * Splits a local millisecond count into fields and lets the calendar apply the zone; e.g.
     * 90061001 gives day 2, 01:01:01.001. Day of year overflow past 365 is left to the lenient
     * calendar to roll into later years.
     */
    final static long localToUTC(long value) {
	long	temp;
	_cal.clear();
	
	temp	= value / 1000;
	_cal.set(Calendar.MILLISECOND, (int)(value - (temp * 1000)));
	value	= temp / 60; 
	_cal.set(Calendar.SECOND, (int)(temp - (value * 60)));
	temp	= value / 60; 
	_cal.set(Calendar.MINUTE, (int)(value - (temp * 60)));
	value	= temp / 24; 
	_cal.set(Calendar.HOUR_OF_DAY, (int)(temp - (value * 24)));
	_cal.set(Calendar.DAY_OF_YEAR, (int)value + 1);
	_cal.set(Calendar.YEAR, 1970);
	return(_cal.getTime().getTime());
    }
    
    /**
     * Same field split as localToUTC, but only year, month and day are kept.
     */
    final static java.sql.Date localToDate(long value) {
	long	temp;
	_cal.clear();
	
	temp	= value / 1000;
	_cal.set(Calendar.MILLISECOND, (int)(value - (temp * 1000)));
	value	= temp / 60; 
	_cal.set(Calendar.SECOND, (int)(temp - (value * 60)));
	temp	= value / 60; 
	_cal.set(Calendar.MINUTE, (int)(value - (temp * 60)));
	value	= temp / 24; 
	_cal.set(Calendar.HOUR_OF_DAY, (int)(temp - (value * 24)));
	_cal.set(Calendar.DAY_OF_YEAR, (int)value + 1);
	_cal.set(Calendar.YEAR, 1970);
	return(new java.sql.Date(_cal.get(Calendar.YEAR) - 1900,
				 _cal.get(Calendar.MONTH),
				 _cal.get(Calendar.DATE)));
    }
    
    /**
     * Same field split as localToUTC, but only hour, minute and second are kept; milliseconds are
     * dropped.
     */
    final static Time localToTime(long value) {
	long	temp;
	_cal.clear();
	
	temp	= value / 1000;
	_cal.set(Calendar.MILLISECOND, (int)(value - (temp * 1000)));
	value	= temp / 60; 
	_cal.set(Calendar.SECOND, (int)(temp - (value * 60)));
	temp	= value / 60; 
	_cal.set(Calendar.MINUTE, (int)(value - (temp * 60)));
	value	= temp / 24; 
	_cal.set(Calendar.HOUR_OF_DAY, (int)(temp - (value * 24)));
	_cal.set(Calendar.DAY_OF_YEAR, (int)value + 1);
	_cal.set(Calendar.YEAR, 1970);
	return(new java.sql.Time(_cal.get(Calendar.HOUR_OF_DAY),
				 _cal.get(Calendar.MINUTE),
				 _cal.get(Calendar.SECOND)));
    }
    
    public final static String getSQLMsg (int sqlCode,
					  String param1,
					  String param2,
					  String param3)
    {
	// Missing arguments are shown as the bundle placeholder text.
	if (param1 == null) { param1 = _na; }
	if (param2 == null) { param2 = _na; }
	if (param3 == null) { param3 = _na; }
	Object[] arguments = { param1, param2, param3 };
	String result = null;
	try {
	    // Returns null when the code has no message in the bundle.
	    result = MessageFormat.format(
					  _sqlMsgs.getString(Integer.toString(sqlCode)),
					  arguments);
	} catch (MissingResourceException ex) {
	    // no message
	}

	return result;
    }

    final void RuntimeError( int returnCode ) throws SQLException
    {
	int errCode, numParms;
	String[] parms = { null, null, null };

	// Codes below the offset carry a plain SQL code shifted by the offset, e.g. -6666 - 100 =
	// -6766 maps to -100, and have no native parameters.
	if (returnCode < SQL_NOT_RUNTIME_OFFSET) {
	    errCode = returnCode - SQL_NOT_RUNTIME_OFFSET;
	    throw new SQLException(getSQLMsg(errCode, null, null, null), null, errCode);
	}
	errCode = returnCode;	

	// At most three parameters fit the message format; the native parameter ids are 1-based.
	if ((numParms = GetErrorParameterCount_(_jniKey)) > 3) numParms = 3;
	for (int i = 0; i < numParms; ++i)
	    parms[i] = GetErrorParameter_(_jniKey, i+1);
	
	throw new SQLException(getSQLMsg(
		  errCode, parms[0], parms[1], parms[2]), null, errCode);
    }

    private final static native int GetErrorParameterCount_(int jniKey);
    private final static native String GetErrorParameter_(int jniKey, int parmID);

    
/**
 * DatabaseManager constructor
 * @exception SQLException thrown if there is a problem
 */
    public DatabaseManager() throws SQLException {
	String dir;
	if(_isLoaded == true) {
		throw new SQLException(getSQLMsg(-669, 
		    "DatabaseManager.DatabaseManager(String)",null, null), 
		    null, -669);
	}
	// Bundles are loaded before any check so getSQLMsg works for the errors thrown below.
	if (_messages == null)
	    _messages = ResourceBundle.getBundle(
		"welredex.native_ultralite.MessageBundle");
	if (_sqlMsgs == null)
	    _sqlMsgs = ResourceBundle.getBundle(
		"welredex.native_ultralite.SQLCodeBundle");
	if (_na == null)
	    _na = _messages.getString("dbMgrPlaceHolder");

	if (_cal == null) {
	    _cal = new GregorianCalendar();
	    _date = new Date();
	}

	String lib = System.getProperty("jul.library.name");
	if(lib == null) {
		lib = "jul9";
	}
	dir = System.getProperty("jul.library.dir");
	if(dir != null) {
		String lpath;
		// Builds a Windows style path to a .dll; if loading by path fails, the normal library path
		// is searched instead.
		if(dir.endsWith("\\")) {
			lpath = dir + lib + ".dll";
		}
		else {
			lpath = dir + "\\" + lib + ".dll";
		}
		try {
			System.load(lpath);
		}
		catch(UnsatisfiedLinkError e) {
			System.loadLibrary(lib);
		}
	}
	else {
		System.loadLibrary(lib);
	}

	// Must run before Constructor_ so a mismatched native library is rejected with -620.
	if (VersionCheck_(VERSION_MAJOR, VERSION_MINOR, VERSION_PATCH, 
	    			VERSION_BUILD) == false) 
	{
		throw	new SQLException(getSQLMsg(-620, 
	    	VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_PATCH + "." + VERSION_BUILD, null, null), 
	    	null, -620);
	}

	_jniKey 	= Constructor_(VERSION_BUILD);
	// Both 0 and -1 mean the native side failed; the key is reset to 0 so finalize passes 0 to
	// Destructor_.
	if(_jniKey == -1 || _jniKey == 0) {
	    String msg;
        
	    Object[] arguments = { Integer.toHexString(_jniKey) };
	    _jniKey	= 0;
	    msg = MessageFormat.format(_messages.getString("dbMgrJniKey"),
				       arguments);
	    throw new InternalError(msg);
	}

    _isLoaded = true;

	// check whether java.sql.Date keeps its value through getTime()
	java.util.Date date =
	    new java.sql.Date( 70, 0, 1 );
	// Probes whether a java.sql.Date survives being rebuilt from its own getTime value; the result
	// is kept in _dateOK.
	long    dateValue       = date.getTime();
	long    matchValue      = new java.sql.Date( dateValue ).getTime();
	_dateOK = (dateValue == matchValue);
}

    protected final void finalize() {
        // Runs even when construction failed, in which case the key is 0.
        Destructor_( _jniKey );
    }

    private final static native void Destructor_( int key_ );

    int _jniKey; 
    // return codes below this offset are not runtime error codes
    final static int SQL_NOT_RUNTIME_OFFSET        = -6666;

}; // class DatabaseManager
