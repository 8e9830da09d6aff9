/*
 * Callbacks for connection events and for received frames, which arrive with the 0xCC header
 * included.
 */
package kr.co.dralevia.jj.socket;

public interface SocketClientListener {
	void onReceived( byte[] buf, int size );
	void onConnected();
	void onDisconnected();
	void onConnectFailure();
	void onDisconnectFailure();
}
