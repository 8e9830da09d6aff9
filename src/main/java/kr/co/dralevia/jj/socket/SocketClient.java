/*
 * Keeps one TCP connection to a fixed host and port for the whole app, opened and closed by
 * AsyncTask background work and read by a dedicated receiver thread. connect, disconnect and send
 * each only start a SocketBackground task, which calls connect_real, disconnect_real or send_real.
 * Once connected, the receiver thread reads 0xCC-framed packets and reports them through the
 * mAfterDown Handler, as the connect and disconnect paths also do. The Handler calls the listener
 * on its looper thread. The _isConnected, _isConnecting and _isDisconnecting flags turn away
 * repeat calls.
 */
package kr.co.dralevia.jj.socket;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SocketClient {
	private static SocketClient instance = new SocketClient();
	private static Object mutex = new Object();
	/**
	 * Returns the eagerly created shared instance; the same mutex also guards listener dispatch in
	 * the Handler.
	 */
	public static SocketClient getInstance() {
		synchronized (mutex) {
			return instance;
		}
	}
	
	public String ip = "chat-server.example";
	public int port  = 6000;
	
	private SocketClientListener listener = null;
	public void setListener(SocketClientListener _listener) {
		listener = _listener;
	}
	
	private Socket socket;
	private InputStream inStream = null;
	private OutputStream outStream = null;
	private PrintWriter outPrintWriter = null;

	private boolean _isConnected  = false;
	private boolean _isConnecting = false;
	private boolean _isDisconnecting = false;
	
	private SocketClientSender senderThread = null;

	// dispatches socket events to the listener: 0 connected, 1 received, 2 disconnected, 3 connect failure
	Handler mAfterDown = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Log.i("TovFace", "Handler Called");
			// msg.obj is set only for code 1, so packet is null for the other codes and is read
			// only in case 1.
			DataObject packet = (DataObject)msg.obj;
			synchronized (mutex) {
				switch(msg.what) {
				case 0:
					if(listener!=null) listener.onConnected();
					break;
				case 1:
					if(listener!=null) listener.onReceived(packet.buf,packet.size);
					break;
				case 2:
					if(listener!=null) listener.onDisconnected();
					break;
				case 3:
					if(listener!=null) listener.onConnectFailure();
					break;
				}
			}
		}
	};
	
	public SocketClient() {

	}
	
	public boolean isConnected() {
		return _isConnected;
	}
	
	/**
	 * _isConnecting is set before the task starts, so a second call in the meantime returns early;
	 * the task clears it when connect_real ends, whether or not it succeeded.
	 */
	public void connect() {
		if(_isConnected) {
			return;
		}
		if(_isConnecting) {
			return;
		}
		
		String[] param = new String[1];
		param[0] = "connect";
		_isConnecting = true;
		new SocketBackground().execute(param);
	}
	public void disconnect() {
		if(!_isConnected) {
			return;
		}
		if(_isDisconnecting) {
			return;
		}
		
		String[] param = new String[1];
		param[0] = "disconnect";
		_isDisconnecting = true;
		new SocketBackground().execute(param);
	}
	/**
	 * Each call starts its own background task, which writes the bytes directly to the socket
	 * stream rather than through the sender thread's queue.
	 */
	public void send(byte[] data, int size) {
		if(!_isConnected) {
			return;
		}
		if(_isDisconnecting) {
			return;
		}
		
		String[] param = new String[1];
		param[0] = "send";
		
		SocketBackground sb = new SocketBackground();
		// Only the array reference is kept, so the caller must not overwrite it before the task
		// has written it.
		sb.setSendData(data,size);
		
		sb.execute(param);
	}
	
	/**
	 * Clears _isConnected first so send rejects new data, then stops the sender loop and closes
	 * the socket; it posts code 2 on every path, even when there was no socket.
	 */
	public boolean disconnect_real() {
		_isConnected = false;
		
		if( senderThread != null ) senderThread.stopSending();
		
		if(socket == null) {
			mAfterDown.sendEmptyMessage(2);
			return false;
		}
		try {
			socket.close();
			socket = null;
		} catch (IOException e) {
			_isConnected = false;
			e.printStackTrace();
			mAfterDown.sendEmptyMessage(2);
			return false;
		}
		mAfterDown.sendEmptyMessage(2);
		return true;
	}
	/**
	 * Opens the socket with blocking calls, so it must run off the main thread; on either failure
	 * it posts code 3 and leaves _isConnected false. On success it posts code 0 and starts the
	 * receiver thread and then the sender thread on the new streams.
	 */
	public boolean connect_real() {
		Log.i("TovFace", "go connect");
		try {
			socket = new Socket(ip, port);
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
			outPrintWriter = new PrintWriter( new OutputStreamWriter(outStream, "utf-8") );
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.i("TovFace", "fail connect:" + e.getMessage());
			mAfterDown.sendEmptyMessage(3);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("TovFace", "fail connect:" + e.getMessage());
			mAfterDown.sendEmptyMessage(3);
			return false;		
		}
		_isConnected = true;
		mAfterDown.sendEmptyMessage(0);
		
		Thread t = new SocketClientReceiver(inStream);
		t.start();
		
		senderThread = new SocketClientSender(outStream);
		senderThread.start();
		
		Log.i("TovFace", "connected");
		return true;
	}
	/**
	 * Writes and flushes on the calling thread; an IOException is only printed and does not change
	 * the connection state.
	 */
	public void send_real(byte[] data, int len) {
		if( outStream == null ) {
			return;
		}
		try {
			outStream.write(data,0,len);
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * One framed packet; buf holds exactly size bytes when it is built in this class.
	 */
	class DataObject {
		public byte[] buf;
		public int size;
	}
	/**
	 * Queue-backed writer: putData copies the data under the lock, and run polls every 25 ms,
	 * sending at most one packet per pass outside the lock.
	 */
	class SocketClientSender extends Thread {
		private ArrayList<DataObject> list = new ArrayList<DataObject>();
		private OutputStream outStream = null;
		private Object mutex = new Object();
		private boolean going = false;
		public SocketClientSender(OutputStream os) {
			outStream = os;
			going = true;
		}
		/**
		 * The loop sees the flag on its next pass and exits, leaving any queued packets unsent.
		 */
		public void stopSending() {
			synchronized(mutex) {
				going=false;
			}
		}
		public void putData( byte[] data, int len ) {
			synchronized(mutex) {
				DataObject packet = new DataObject();
				packet.buf = new byte[len];
				System.arraycopy(data,0, packet.buf,0, len);
				packet.size = len;
				list.add(packet);
			}
		}
		public void run() {
			try {
				DataObject packet = null;
				while(true) {
					synchronized(mutex) {
						if( !going ) break;
						if( list.size() > 0 ) {
							packet = list.remove(0);
						} else {
							packet = null;
						}
					}
					if( packet != null ) {
						outStream.write(packet.buf,0,packet.size);
						outStream.flush();
					}
					Thread.sleep(25);
				}
			} catch (IOException e) {
				Log.i("TovFace", "센드스레드 종료");
				e.printStackTrace();
				return;
			} catch (InterruptedException e) {
				Log.i("TovFace", "센드스레드 종료");
				e.printStackTrace();
				return;
			}
			Log.i("TovFace", "센드스레드 종료-");
		}
	}
	
	
	/**
	 * Reads frames until the stream ends, a header is malformed or a read fails, then always calls
	 * disconnect_real.
	 */
	class SocketClientReceiver extends Thread {
		private InputStream inStream = null;

		public SocketClientReceiver(InputStream inStream) {
			this.inStream = inStream;
		}
		public void run() {
			if(inStream != null) {
				byte[] buf = new byte[65535];
				int remain;
				int sum;
				int len;
				System.out.println("read Thread go");
				while(true) {
					try {
						sum = 0;
						// Collects exactly 5 header bytes, looping because read may return fewer
						// bytes than asked for.
						remain = 5;
						len = 1;
						while(remain>0 && len>0) {
							len = inStream.read( buf, sum, remain );
							if(len < 0)
							{
								break;
							}
							remain -= len;
							sum += len;
						}
						if( len < 0 ) {
							break;
						}
						Log.i("TovFace", "헤더 읽었다:" + len);
						if( (buf[0] & 0xFF) == 204 ) {
							
							Log.i("TovFace", String.format("%x %x %x %x %x", buf[0],buf[1],buf[2],buf[3],buf[4]));
							
							int body_length = PacketGenerator.decode_header(buf);
							Log.i("TovFace", "바디크기:" + body_length);
							// These bounds keep header plus body within the 65535-byte buffer: 5
							// plus 65530 is 65535.
							if( body_length < 1 || body_length > 65530 ) {
								Log.i("TovFace", "바디크기 이상함. 종료..");
								break;
							}
							// The body is read right after the header, starting at sum, which is 5
							// here.
							remain = body_length;
							while(remain>0 && len>0) {
								len = inStream.read( buf, sum, remain );
								Log.i("TovFace", "body recv: " + len + " of " + remain);
								remain -= len;
								sum += len;
							}
							if( len < 0 ) {
								break;
							} else if(len == 0) {
								Log.i("TovFace", "Len is 0");
							}
							DataObject packet = new DataObject();
							// The listener gets a copy of the whole frame, header included, so
							// size is body_length plus 5, for example 10 for a 5-byte body.
							packet.size = body_length+5;
							packet.buf = new byte[packet.size];
							System.arraycopy(buf, 0, packet.buf, 0, packet.size);
							Message message = mAfterDown.obtainMessage();
							message.what = 1;
							message.obj = packet;
							mAfterDown.sendMessage(message);
						} else {
							Log.i("videotalk", "0xCC가 아님");
							break;
						}
					} catch (IOException e) {
						System.out.println("read fail..:" + e.getMessage());
						e.printStackTrace();
						disconnect_real();
						return;
					}
				}
				disconnect_real();
				Log.i("TovFace", "read Loop End");
			} else {
				System.out.println("stream is null..");
			}
		}
	}
	
	
	/**
	 * Runs one connect, disconnect or send request on a background thread, chosen by the first
	 * parameter.
	 */
	public class SocketBackground extends
	AsyncTask<String, Void, Void> 
	{
		private byte[] sendbuffer = null;
		private int sendsize = 0;
		
		public void setSendData(byte[] data, int len) {
			sendbuffer = data;
			sendsize = len;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			if(params[0].equals("connect")) {
				_isConnecting = true;
				connect_real();
				_isConnecting = false;
			} else if(params[0].equals("disconnect")) {
				_isDisconnecting = true;
				disconnect_real();
				_isDisconnecting = false;
			} else if(params[0].equals("send")) {
				// A send with no data or a zero size does nothing.
				if(sendbuffer == null || sendsize == 0) {
					;
				} else {
					send_real(sendbuffer,sendsize);
				}
			}
			return null;
		}
	}
}
