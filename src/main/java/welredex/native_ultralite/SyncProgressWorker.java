/*
 * Runs a synchronization on its own thread: opens a second connection from the original's open
 * parameters, copies its sync settings, synchronizes with the dialog as progress listener, then
 * closes it.
 */
package welredex.native_ultralite;

import java.sql.SQLException;

class SyncProgressWorker implements Runnable {
    private DatabaseManager _dbMgr;
    private Connection _conn;
    private SyncProgressDialog _progressDialog;

    SyncProgressWorker(
	SyncProgressDialog progressDialog,
	DatabaseManager dbMgr,
	Connection conn
    ) {
	_progressDialog = progressDialog;
	_dbMgr = dbMgr;
	_conn = conn;
    }

    public void run() {
	try {
	    ConnectionParms parms = _conn.getConnectionOpenParms();
	    Connection conn;

	    if (parms != null)
		conn = _dbMgr.openConnection(parms);
	    else
		conn = _dbMgr.openConnection(_conn.getOpenParms());
	    conn.syncParms.copyFrom(_conn.syncParms);

	    try {
		conn.synchronize(_progressDialog);
	    } catch (SQLException se) {
		// Records the code, but shows a message only if no error is displayed yet.
		_progressDialog.setSyncErrorCode(se.getErrorCode());
	    }

	    try { conn.close(); } catch (SQLException e) { }
	} catch (SQLException se) {
	    _progressDialog.syncBeginError(se.getErrorCode());
	}

	// Drops references once done so none outlive the run.
	_conn = null;
	_dbMgr = null;
	_progressDialog = null;
    }
}
