/*
 * Finds devices on the local network over UDP. search starts a thread listening on port 9065, then
 * a second thread that waits half a second and sends a 102-byte request to port 9055. Each reply
 * is parsed into a ServerData on the receive thread and passed through a Handler to the registered
 * OnIPInstallerResponse. Both sockets are opened once in the constructor and shared by every
 * search, so close must be called when the object is no longer used. The receive loop ends on
 * timeout or on close.
 */
package com.samsung.techwin.ssm.ipinstaller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class IPInstaller {
	
	private static final String TAG = "IPInstaller";

	private static final int RECEIVE_PORT = 9065;		// Device to App. Port
	private static final int SEND_PORT = 9055;			// App to Device. Port
	
	private static final int REQUEST_TYPE_SM = 1;
	
	/**
	 * Built in the constructor with the no-argument Handler, so callbacks run on the Looper of the
	 * thread that created this IPInstaller.
	 */
	private ResponseHandler mResponseHandler;
	private OnIPInstallerResponse mOnIPInstallerResponse;
	
	private static final int RECEIVE_SIZE = 102;
	private static final int SEND_SIZE = 102;
	
	private DatagramSocket mReceiveSocket;			// Device to App.
	private DatagramSocket mSendSocket;				// App to Device.
	
	/**
	 * Read by receive when a search starts, and 0 means receive blocks with no time limit, so only
	 * close then ends the loop.
	 */
	private int mTimeout;
	
	/**
	 * Stops a second receive thread from starting; it is set before the thread starts and cleared
	 * when receive returns or close runs.
	 */
	private boolean mReceiving;
	private boolean mSending;
	
	// ------------------------------------------------------------------------
	// Constructor, Destructor
	// ------------------------------------------------------------------------
	public IPInstaller() {
		mResponseHandler = new ResponseHandler();
		
		mTimeout = 0;

		mReceiving = false;
		mSending = false;
		
		createReceiveSocket();
		createSendSocket();
	}
	
	private class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages whose obj is not IPInstallerData, and does nothing until a callback
			// is registered.
			if (mOnIPInstallerResponse != null && msg != null &&
					msg.obj instanceof IPInstallerData) {
				IPInstallerData deviceData = (IPInstallerData)msg.obj;
				mOnIPInstallerResponse.onIPInstallerResponse(deviceData);
			}
		}
	}
	
	private void createReceiveSocket() {
		try {
			// If binding the fixed port fails, the exception is only printed and mReceiveSocket
			// stays null.
			mReceiveSocket = new DatagramSocket(RECEIVE_PORT);
		} catch (Exception e) {
			// 예외 무시.
			e.printStackTrace();
		}
	}
	
	private void createSendSocket() {
		try {
			mSendSocket = new DatagramSocket();
			// Broadcast must be enabled for the request to reach a broadcast address; the socket
			// binds any free local port.
			mSendSocket.setBroadcast(true);
		} catch (Exception e) {
			// 예외 무시.
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------
	
	// ------------------------------------------------------------------------
	// Public
	// ------------------------------------------------------------------------
	/**
	 * Device의 응답 콜백 등록
	 * - Receive
	 */
	public void setOnIPInstallerResponse(OnIPInstallerResponse onIPInstallerResponse) {
		mOnIPInstallerResponse = onIPInstallerResponse;
	}

	/**
	 * UDP Receive Timeout 설정.
	 * - Receive
	 */
	public void setTimeout(int timeout) {
		// Takes effect on the next receive thread, since setSoTimeout is applied only when receive
		// starts.
		mTimeout = timeout;
	}
	
	/**
	 * Device Search 시작
	 * - Receive + Send
	 */
	public void search() {
		// Receive is started first so the listener is running before the request goes out, and
		// startSend adds a 500 ms delay for the same reason.
		startReceive();
		startSend();
	}
	// ------------------------------------------------------------------------
	
	// ------------------------------------------------------------------------
	// Private
	// ------------------------------------------------------------------------
	/**
	 * Receive 시작
	 * Device의 응답이 올 때까지 대기.
	 */
	private void startReceive() {
		// A search made while a receive thread is still running reuses that thread instead of
		// starting another.
		if (!mReceiving) {
			// Receive.
			mReceiving = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					IPInstaller.this.receive();
					// Cleared when receive returns after a timeout, a socket error or close, so
					// the next search can start a new listener.
					mReceiving = false;
				}
			}).start();
		}
	}
	
	/**
	 * Send 시작
	 * - 0.5초 Delay 한다.
	 */
	private void startSend() {
		if (!mSending) {
			// Send.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mSending = true;
						Thread.sleep(500);
						IPInstaller.this.send();
						mSending = false;
					} catch (Exception e) {
						// 예외 무시.
						Log.e(TAG, "[startSend] Exception");
						Log.e(TAG, Log.getStackTraceString(e));
					}
				}
			}).start();
		}
	}
	
	/**
	 * Close
	 * - Receive Socket close
	 * - Send Socket close
	 * - 외부에서 IPInstaller class 더이상 사용하지 않을 때 close 필요.
	 */
	public void close() {
		if (mReceiveSocket != null) {
			// Clearing the flag and closing the socket makes a blocked receive throw, which ends
			// the receive thread.
			mReceiving = false;
			mReceiveSocket.close();
		}
		if (mSendSocket != null) {
			mSendSocket.close();
		}
	}
	
	// ------------------------------------------------------------------------
	// Server - Send
	// ------------------------------------------------------------------------
	/**
	 * Send.
	 * - Search. Device Info를 요청한다.
	 */
	private void send() {
		Log.i(TAG, "[send] Start...");
		
		try {
			byte[] sendData = new byte[SEND_SIZE];
			// Only the first byte is set, and the other 101 bytes of the request stay zero.
			sendData[0] = REQUEST_TYPE_SM;
			
			// A system property can override the target address; otherwise the limited broadcast
			// address is used.
			InetAddress address = InetAddress.getByName(System.getProperty("ssm.ipinstaller.broadcast", "255.255.255.255"));
			
			DatagramPacket requestPacket = new DatagramPacket(sendData, sendData.length);	
			
			requestPacket.setAddress(address);
			requestPacket.setPort(SEND_PORT);

			// Send
			mSendSocket.send(requestPacket);
			mSendSocket.disconnect();

		} catch (IOException e) {
			// 예외 무시.
			Log.e(TAG, "[send] IOException");
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (Exception e) {
			// 예외 무시.
			Log.e(TAG, "[send] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			try {
				if (mSendSocket != null)
					mSendSocket.disconnect();
			} catch (Exception e) {
				Log.e(TAG, "[send] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		
		Log.i(TAG, "[send] End...");
	}
	// ------------------------------------------------------------------------
	
	// ------------------------------------------------------------------------
	// Server - Receive
	// ------------------------------------------------------------------------
	
	/**
	 * Receive.
	 * - mTimeout 초과 또는 소켓 종료 시 예외로 수신 종료.
	 */
	private void receive() {
		Log.i(TAG, "[receive] Start...");
		
		try {
			// A timeout makes receive throw SocketTimeoutException, which leaves the loop through
			// the catch below.
			mReceiveSocket.setSoTimeout(mTimeout);
			
			IPInstallerData deviceData = null;
			// One buffer is reused for every packet, but ServerData copies its fields into strings
			// and ints at once, so a later packet does not change earlier results.
			byte[] receiveData = new byte[RECEIVE_SIZE];
			while (mReceiving) {
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
				
				// Receive
				mReceiveSocket.receive(receivePacket);
				
				// Data Parsing.
				byte[] recvByte = receivePacket.getData();
				deviceData = new ServerData(recvByte);
				
				// Callback.
				Message msg = mResponseHandler.obtainMessage();
				msg.obj = deviceData;
				mResponseHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// 수신 Loop에서 예외 무시.
			Log.e(TAG, "[receive] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			try {
				if (mReceiveSocket != null)
					mReceiveSocket.disconnect();
			} catch (Exception e) {
				Log.e(TAG, "[receive] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}

		Log.i(TAG, "[receive] End...");
	}
	
	// ------------------------------------------------------------------------
	static String byteToString(byte[] data, int index, int length) {
		// Reads at most length bytes from index, stops at the first zero byte and turns each byte
		// into one char; for example '1','0','.','1',0 gives "10.1".
		StringBuilder sb = new StringBuilder();

		for (int i = index; i < index + length; ++i) {
			if ( data[i] == 0 )
				break;
			sb.append((char) data[i]);
		}
		
		return sb.toString();
	}
	
	static int byteToInt(byte[] data, int index, int length) {
		// Builds the value little-endian by shifting byte j left by 8*j; for example bytes
		// 0x90,0x1F,0x00,0x00 give 0x1F90 = 8080.
		int conv = 0;

		int j = 0;

		for (int i = index; i < index + length; ++i, ++j) {
			// The mask drops the sign that Java bytes carry. Without it 0x90 would become -112 and
			// set every upper bit when ORed in.
			int unsignedByte = data[i] & 0x000000FF;
			conv |= unsignedByte << (j * 8);
		}
		
		return conv;
	}
}
