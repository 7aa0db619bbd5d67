package welredex.native_ultralite;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * An AWT-based implementation of a synchronization progress dialog.
 */
public class SyncProgressDialog extends Dialog implements ActionListener,
							  SyncProgressListener {
    protected static final int MAX_WIDTH = 240; // Max width of the dialog
    protected static final int MARGIN = 5;      // Pixel width of margin
    protected static final int INSET = 1;       // Pixel inset from all edges
    protected static final int MSG_ROWS = 6;    // Number of rows of message text
    protected static final int ROWS = 15;       // Total number of rows

    protected int _pixelsPerCharWidth;          // Pixels per character width
    protected int _charsPerCol;                 // Characters per label line 
    protected int _charsPerRow;                 // Characters per label row

    protected String _cancelString =
	DatabaseManager._messages.getString("SYNC_CANCEL");
    protected String _dismissString =
	DatabaseManager._messages.getString("SYNC_DISMISS");
    protected TextArea _message;
    protected Label _sent_inserts;
    protected Label _sent_updates;
    protected Label _sent_deletes;
    protected Label _sent_bytes;
    protected Label _recv_inserts;
    protected Label _recv_updates;
    protected Label _recv_deletes;
    protected Label _recv_bytes;
    protected Button _cancel;
    protected boolean _dismiss;

    protected GridBagLayout _layout;
    protected GridBagConstraints _constraints;

    protected String[] _tableNames;
    protected DatabaseManager _dbMgr;
    protected Connection _conn;
    protected volatile boolean _syncCancelled; // Has the user pressed the cancel button?
    protected int _syncSQLCode;       // SQLCode error from the synchronization.


    /**
     * Constructs a synchronization progress dialog with a specified
     * parent.
     *
     * @param  parent  The parent window, or null is there is none
     */
    public SyncProgressDialog(Frame parent, DatabaseManager dbMgr, Connection conn) {
	super(parent, DatabaseManager._messages.getString("SYNC_CAPTION"), true);
	_dbMgr = dbMgr;
	_conn = conn;
	_syncSQLCode = 0;
	buildLayout();
    }

    /**
     * Sets visibility.
     * If true is passed to this function, which means that the dialog
     * will be shown, the dialog is brought to the front and the
     * synchronization is started.
     */
    public void setVisible(boolean show) {
	// The sync starts before super.setVisible, because for a modal dialog that call blocks until
	// the dialog is hidden.
	if (show) {
	    // Bring the dialog to the front, move it to the center of the application
	    // window, and start the synchronization.
	    toFront();
	    center();
	    beginSync();
	}
	super.setVisible(show);
    }

    /**
     * Table names are read here on the calling thread so that per-table messages can look them up
     * by index later; the sync itself runs on a separate worker thread.
     */
    protected void beginSync() {
	_syncSQLCode = 0;
	_syncCancelled = false;

	try {
	    int tableCount = _conn.schema.getTableCount();
	    _tableNames = new String[tableCount];
	    // Schema table numbers start at 1, but the array starts at 0.
	    for (int i = 1; i <= tableCount; i++)
		_tableNames[i-1] = _conn.schema.getTableName(i);
	    new Thread(new SyncProgressWorker(this, _dbMgr, _conn)).start();
	} catch (SQLException e) {
	    syncBeginError(e.getErrorCode());
	}
    }

    /**
     * Called from the worker thread for each progress step; it updates the widgets directly and
     * returns whether the user has asked to cancel.
     */
    public boolean syncProgressed(SyncProgressData progressData) {
	boolean endProgress = false;
	String message = null;

	// State numbers are also used as resource key suffixes, "SYNC_DLG_" plus the state, so a state
	// that sets a message here needs a matching entry in the message bundle.
	switch (progressData.getState()) {
	// The done state ends the progress and also shows its message, so it sets the flag and then
	// falls into the shared message case below.
	case SyncProgressData.STATE_DONE:
	    endProgress = true;
	    // falls through

	case SyncProgressData.STATE_CONNECTING:
	case SyncProgressData.STATE_SENDING_HEADER:
	case SyncProgressData.STATE_RECEIVING_UPLOAD_ACK:
	case SyncProgressData.STATE_SENDING_DOWNLOAD_ACK:
	case SyncProgressData.STATE_DISCONNECTING:
	    message = getMessage(progressData.getState());
	    break;

	// Per-table progress
	case SyncProgressData.STATE_SENDING_TABLE:
	case SyncProgressData.STATE_RECEIVING_TABLE:
	    message = getMessage(progressData);
	    break;

	// Upload counts
	case SyncProgressData.STATE_SENDING_DATA:
	case SyncProgressData.STATE_FINISHING_UPLOAD:
	    _sent_inserts.setText(Integer.toString(progressData.getSentInserts()));
	    _sent_updates.setText(Integer.toString(progressData.getSentUpdates()));
	    _sent_deletes.setText(Integer.toString(progressData.getSentDeletes()));
	    break;

	// Download counts
	case SyncProgressData.STATE_RECEIVING_DATA:
	case SyncProgressData.STATE_COMMITTING_DOWNLOAD:
	    _recv_inserts.setText(Integer.toString(progressData.getReceivedInserts()));
	    _recv_updates.setText(Integer.toString(progressData.getReceivedUpdates()));
	    _recv_deletes.setText(Integer.toString(progressData.getReceivedDeletes()));
	    break;

	// A synchronization error has occured
	case SyncProgressData.STATE_ERROR:
	    message =
		getErrorMessage(progressData.getSQLCode(),
				progressData.getSyncResult().getUploadOK());
	    _cancel.setLabel(_dismissString);
	    _dismiss = true;
	    break;

	// User has chosen to cancel the synchronization
	case SyncProgressData.STATE_CANCELLED:
	    message = "Synchronization cancelled by user";
	    endProgress = true;
	    break;
	}

	// States that only update counts leave the current message unchanged.
	if (message != null)
	    _message.setText(message);

	// Byte totals are refreshed on every callback, whatever the state.
	_sent_bytes.setText(Long.toString(progressData.getSentBytes()));
	_recv_bytes.setText(Long.toString(progressData.getReceivedBytes()));
	if (endProgress) {
	    // Hold the final message on screen for five seconds before hiding; this runs on the sync
	    // worker thread, so the dialog stays responsive while it waits.
	    try { Thread.sleep(5000); } catch (InterruptedException e) { }
	    setVisible(false);
	    resetLayout();
	} else
	    Thread.yield();
	// Returning true asks the synchronization to stop; the value is set from the event thread in
	// actionPerformed.
	return _syncCancelled;
    }

    protected void syncBeginError(int sqlCode) {
	_syncSQLCode = sqlCode;
	_message.setText(getErrorMessage(sqlCode, false));
	_cancel.setLabel(_dismissString);
	_dismiss = true;
    }

    /**
     * The first error shown wins: if an error message is already on screen, only the stored code
     * is updated.
     */
    protected void setSyncErrorCode(int sqlCode) {
	_syncSQLCode = sqlCode;
	if (!_dismiss)
	    syncBeginError(sqlCode);
    }

    /**
     * Gets the error code associated with the synchronization.
     *
     * @return error code. 0 if there is no error.
     */
    public int getSQLCode() {
	return _syncSQLCode;
    }

    protected String getMessage(short state) {
	return DatabaseManager._messages.getString("SYNC_DLG_"+state);
    }

    protected String getMessage(SyncProgressData progressData) {
	return MessageFormat.format(
	    DatabaseManager._messages.getString("SYNC_DLG_"+progressData.getState()),
	    new Object[] {
		_tableNames[progressData.getTableIndex()-1],
		Integer.toString(progressData.getTableCount()),
		Integer.toString(progressData.getTableTotal())
	    }
	);
    }

    protected String getErrorMessage(int sqlCode, boolean uploadOK) {
	String errorString =
	    (uploadOK) ?
		DatabaseManager._messages.getString("SYNC_ERR_UPLOAD_OK") :
		DatabaseManager._messages.getString("SYNC_ERR");
	// A missing SQL message text becomes an empty string so that the format still fills both
	// placeholders.
	String sqlString = DatabaseManager.getSQLMsg(sqlCode, null, null, null);
	return MessageFormat.format(
	    errorString,
	    new Object[] {
		Integer.toString(sqlCode),
		(sqlString != null) ? sqlString : ""
	    }
	);
    }

    /**
     * Handles action events. Specifically this handles the cancel
     * button events.
     */
    public void actionPerformed(ActionEvent ae) {
	// The same button cancels while the sync is running and dismisses the dialog after an error;
	// cancel only sets a flag that the next progress callback returns.
	if (ae.getSource() == _cancel)
	    if (_dismiss) {
		setVisible(false);
		resetLayout();
	    } else
		_syncCancelled = true;
    }

    /**
     * Initializes the layout of the dialog contents.
     */
    protected void buildLayout() {
	// Initialize the color settings of the dialog
	setBackground(SystemColor.text);
	setForeground(SystemColor.textText);

	// Set the dialog bounds; width is at most MAX_WIDTH and no larger than
	// the screen width, and the height is determined by the required number
	// of rows and the current font.
	Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrSize = toolkit.getScreenSize();
	// The dialog has no font until its peer gives it the default one.
	addNotify();
	FontMetrics fontMetrics = getFontMetrics(getFont());
	// The dialog is never wider than the screen.
	int width = (scrSize.width >= MAX_WIDTH) ? MAX_WIDTH : scrSize.width;

	// Each row gets the font height plus 6 pixels, which matches the top and bottom insets used
	// for the message area.
	int height = (fontMetrics.getHeight() + 6) * ROWS;

	// Calculate the max number of characters for the layout.
	_pixelsPerCharWidth = fontMetrics.charWidth('M');
	// The usable width minus the margins is split across three columns and then divided by the
	// width of 'M'. For example, (240-10-6)/3/8 gives 9 characters when 'M' is 8 pixels wide.
	_charsPerCol = (width - (2*MARGIN) - 6) / 3 / _pixelsPerCharWidth; 
	_charsPerRow = (width - (2*MARGIN) - 2) / 3 / _pixelsPerCharWidth;
	setSize(width, height);

	// Initialize GridBagLayout control components
	_layout = new GridBagLayout();
	_constraints = new GridBagConstraints();
	_constraints.fill = GridBagConstraints.BOTH;
	_constraints.gridheight = 1;
	_constraints.gridwidth = 1;
	_constraints.insets = new Insets(6, 6, INSET, 6);

	// Set the layout of the dialog.
	setLayout(_layout);

	_message = new TextArea(getMessage(SyncProgressData.STATE_STARTING),
				MSG_ROWS, _charsPerRow, TextArea.SCROLLBARS_NONE);
	_message.setEditable(false);
	_message.setBackground(SystemColor.text);
	addComponent(1, 1, 3, _message);

	_constraints.weighty = 0.0;
	_constraints.insets = new Insets(INSET, 6, INSET, INSET);
	addLabel(3, 1, DatabaseManager._messages.getString("SYNC_INSERTS"));
	addLabel(4, 1, DatabaseManager._messages.getString("SYNC_UPDATES"));
	addLabel(5, 1, DatabaseManager._messages.getString("SYNC_DELETES"));
	addLabel(6, 1, DatabaseManager._messages.getString("SYNC_BYTES"));

	String count = Integer.toString(0);
	_constraints.weightx = 0.5;
	_constraints.insets = new Insets(INSET, INSET, INSET, INSET);
	addCLabel(2, 2, DatabaseManager._messages.getString("SYNC_SENT"));
	_sent_inserts = addRLabel(3, 2, count);
	_sent_updates = addRLabel(4, 2, count);
	_sent_deletes = addRLabel(5, 2, count);
	_sent_bytes = addRLabel(6, 2, count);

	_constraints.insets = new Insets(INSET, INSET, INSET, 6);
	addCLabel(2, 3, DatabaseManager._messages.getString("SYNC_RECEIVED"));
	_recv_inserts = addRLabel(3, 3, count);
	_recv_updates = addRLabel(4, 3, count);
	_recv_deletes = addRLabel(5, 3, count);
	_recv_bytes = addRLabel(6, 3, count);

	_constraints.weightx = 0.0;
	_constraints.fill = GridBagConstraints.VERTICAL;
	_constraints.insets = new Insets(6, INSET, 6, INSET);
	_cancel = addButton(7, 1, 3, _cancelString);
	_dismiss = false;
    }

    /**
     * Resets layout so that it is ready to do another synchronization.
     */
    protected void resetLayout() {
	_message.setText(getMessage(SyncProgressData.STATE_STARTING));
	String count = Integer.toString(0);
	_sent_inserts.setText(count);
	_sent_updates.setText(count);
	_sent_deletes.setText(count);
	_sent_bytes.setText(count);
	_recv_inserts.setText(count);
	_recv_updates.setText(count);
	_recv_deletes.setText(count);
	_recv_bytes.setText(count);

	if (_dismiss) {
	    _cancel.setLabel(_cancelString);
	    _dismiss = false;
	}
    }

    /**
     * Centers the dialog with respect to its parent.
     */
    public void center() {
	Dimension dlg_size = getSize();
	Component parent = getParentWindow(this);
	int x, y;

	if (parent != null) {
	    Rectangle bounds = parent.getBounds(); // Center with respect to parent
	    x = bounds.x + ((bounds.width - dlg_size.width) / 2);
	    y = bounds.y + ((bounds.height - dlg_size.height) / 2);
	} else {
	    // Center on the screen.
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Dimension scrSize = toolkit.getScreenSize();
	    x = (scrSize.width - dlg_size.width) / 2;
	    y = (scrSize.height - dlg_size.height) / 2;
	}

	// Clamp to the top-left corner so that a dialog larger than its parent or the screen is not
	// placed off screen.
	if (x < 0)
	    x = 0;
	if (y < 0)
	    y = 0;
	setLocation(x, y);
    }

    /**
     * Retrieves the parent window of a component.
     *
     * @return the parent window, if any
     */
    public static Window getParentWindow(Component comp) {
	// Invisible windows are skipped, so a hidden parent makes the dialog center on the screen
	// instead.
	while (comp != null) {
	    if (comp instanceof Window &&
		comp.isVisible())
		return (Window) comp;
	    comp = comp.getParent();
	}
	return null;
    }

    /**
     * Convenience method to add a label at the specified sites for rows
     * and columns. (Used for the text of labels that will not change).
     */
    protected Label addLabel(int row, int col, String text) {
	return addLabel(row, col, text, Label.LEFT);
    }

    /**
     * Convenience method to add a label at the specified sites for rows
     * and columns (Used for the right-justified data-related labels, ie.
     * ones that will change).
     */
    protected Label addRLabel(int row, int col, String text) {
	return addLabel(row, col, text, Label.RIGHT);
    }

    /**
     * Convenience method to add a label at the specified sites for rows
     * and columns. (Used for the center text of labels that will not change).
     */
    protected Label addCLabel(int row, int col, String text) {
	return addLabel(row, col, text, Label.CENTER);
    }

    protected Label addLabel(int row, int col, String text, int alignment) {
	Label label = new Label(text, alignment);
	addComponent(row, col, 1, label);
	return label;
    }

    /**
     * Convenience method to add a button at the specified sites for row
     * and columns.
     */
    protected Button addButton(int row, int col, int colspan, String text) {
	Button button = new Button(text);
	button.addActionListener(this);
	addComponent(row, col, colspan, button);
	return button;
    }

    /**
     * Rows and columns here start at 1, while GridBag cells start at 0; the shared constraints
     * object is copied by setConstraints, so it can be changed between calls.
     */
    protected void addComponent(int row, int col, int colspan, Component component) {
	_constraints.gridx = col-1;
	_constraints.gridy = row-1;
	_constraints.gridwidth = colspan;
	_layout.setConstraints(component, _constraints);
	add(component);
    }
}
