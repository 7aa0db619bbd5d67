package welredex.native_ultralite;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the server sync and active sync notifications posted to one application and calls the
 * listener registered for each message. A notification is a datagram on a loopback UDP port (the
 * system property jul.listener.port, 4400 by default) whose text is the message name: a
 * publication name, or ulcs_active_sync, followed by " 1" when the phone is online.
 */
class ServerSyncWorker implements Runnable {
    static final String ACTIVE_SYNC = "ulcs_active_sync";

    private final String _appClassName;
    private final DatagramSocket _socket;
    private final Map<String, Object> _listeners = new HashMap<String, Object>();

    private ServerSyncWorker(String appClassName, DatagramSocket socket) {
	_appClassName = appClassName;
	_socket = socket;
    }

    /**
     * Starts a worker for the application with its first listener.
     *
     * @return the worker, or null when the notification port can't be bound
     */
    static ServerSyncWorker create(String publication, String appClassName, Object listener) {
	DatagramSocket socket;
	try {
	    int port = Integer.getInteger("jul.listener.port", 4400).intValue();
	    socket = new DatagramSocket(null);
	    socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	} catch (IOException e) {
	    return null;
	}
	ServerSyncWorker worker = new ServerSyncWorker(appClassName, socket);
	worker.add(publication, listener);
	Thread thread = new Thread(worker, "ServerSyncWorker " + appClassName);
	thread.setDaemon(true);
	thread.start();
	return worker;
    }

    String getAppClassName() {
	return _appClassName;
    }

    /**
     * Registers the listener of a message, replacing an earlier one.
     *
     * @return false when the worker no longer receives notifications
     */
    synchronized boolean add(String publication, Object listener) {
	if (_socket.isClosed())
	    return false;
	_listeners.put(publication, listener);
	return true;
    }

    /**
     * Removes the listener of a message.
     *
     * @return this worker, or null once it has no listener left and has stopped
     */
    synchronized ServerSyncWorker remove(String publication) {
	_listeners.remove(publication);
	if (_listeners.isEmpty()) {
	    removeAll();
	    return null;
	}
	return this;
    }

    /**
     * Removes every listener and stops receiving notifications.
     */
    synchronized void removeAll() {
	_listeners.clear();
	_socket.close();
    }

    public void run() {
	byte[] buffer = new byte[512];
	while (!_socket.isClosed()) {
	    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
	    try {
		_socket.receive(packet);
	    } catch (IOException e) {
		// the socket was closed by removeAll
		continue;
	    }
	    String text = new String(packet.getData(), 0, packet.getLength(),
				     StandardCharsets.UTF_8).trim();
	    String name = text;
	    boolean online = false;
	    if (text.startsWith(ACTIVE_SYNC + " ")) {
		name = ACTIVE_SYNC;
		online = text.substring(ACTIVE_SYNC.length()).trim().equals("1");
	    }
	    Object listener;
	    synchronized (this) {
		listener = _listeners.get(name);
	    }
	    if (listener instanceof ActiveSyncListener && name.equals(ACTIVE_SYNC))
		((ActiveSyncListener) listener).activeSyncInvoked(online);
	    else if (listener instanceof ServerSyncListener)
		((ServerSyncListener) listener).serverSyncInvoked(name);
	}
    }
}
