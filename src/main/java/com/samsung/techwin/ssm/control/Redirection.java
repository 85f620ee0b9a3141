/*
 * Asks a fixed redirection server, over a plain TCP socket, where the device with a given ID can
 * be reached, and keeps the returned host, web port and stream port for the getters.
 * setRedirection resolves the server name on a daemon worker thread from the nested LookupService
 * so the wait can be cut off, then connects, sends one text request and parses the reply line by
 * line. The getters return whatever the latest setRedirection call parsed.
 */
package com.samsung.techwin.ssm.control;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class Redirection
{
	/**
	 * Twenty seconds, used three ways: the wait for the name lookup, the connect limit and the
	 * read timeout on each blocking readLine.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static final String DDNS_HOST = "www.ddns-redirect.example";
	private static final int DDNS_PORT = 7016;

	
	private static final String TAG = "Redirection";
	
	public static final int ON = 0;
	public static final int OFF = 1;
	public static final int NOT_EXIST = 2;
	public static final int SERVER_ERROR = 3;
	public static final int NO_DDNS_HOST = 4;

	private Socket mSocket = null;
	private BufferedWriter mBufferedwriter = null;
	private BufferedReader mBufferedreader = null;
	private PrintWriter mPrintwriter = null;

	private String mId = "";
	/**
	 * These defaults stay when the reply lacks the matching key, and setRedirection never clears
	 * them, so a later call can leave values from an earlier one.
	 */
	private String mRedirectionHost = "";
	private int mRedirectionWebPort = -1;
	private int mRedirectionStreamPort = -1;
	private int mStatus = SERVER_ERROR;

	public Redirection()
	{
		super();
	}

	public Redirection(String id)
	{
		super();
		mId = id;
	}
	
	public String getRedirectionHost()
	{
		return mRedirectionHost;
	}
	
	public int getRedirectionWebPort()
	{
		return mRedirectionWebPort;
	}
	
	public int getRedirectionStreamPort()
	{
		return mRedirectionStreamPort;
	}
	
	/**
	 * Blocks on the lookup, connect and reads, so keep it off a thread that must stay responsive.
	 * Returns ON when the status line ends with OK, NOT_EXIST for "No ID Exist", and SERVER_ERROR
	 * for other status text, an empty reply, or an exception before a status line is accepted. An
	 * exception after that point leaves ON in place.
	 */
	public int setRedirection()
	{
		// Reset first so a failure before the status line reports SERVER_ERROR, not the previous
		// call's status.
		mStatus = SERVER_ERROR;

		try
		{
			SocketAddress socketAddr;
			// Resolve the DDNS host on a worker thread so the lookup can time out
			LookupService ls = LookupService.create();
			Future<InetAddress> inetaddr = ls.getByName(DDNS_HOST);
			
			
			// A timeout raises TimeoutException and a failed lookup arrives wrapped in
			// ExecutionException; both fall to the generic catch.
			InetAddress address = inetaddr.get(TIMEOUT, TimeUnit.MILLISECONDS);
			socketAddr = new InetSocketAddress(address.getHostAddress(), DDNS_PORT);
			
			mSocket = new Socket();
			mSocket.setSoTimeout(TIMEOUT);
			mSocket.connect(socketAddr, TIMEOUT);
			// The request and reply are encoded and decoded as EUC-KR.
			mBufferedwriter = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "EUC-KR"));
			mBufferedreader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "EUC-KR"));
			mPrintwriter = new PrintWriter(mBufferedwriter, true);

			// A protocol line, an ID header and a blank line; println adds one more line
			// separator. With id "cam1" the server gets "DIRGETSVRINFO BMSP/0.3", "ID:cam1" and
			// then empty lines.
			String request = String.format("DIRGETSVRINFO BMSP/0.3%nID:%s%n%n", mId);
			Log.i(TAG, "[setRedirection] Request : " + request.replaceAll("%n", " "));
			mPrintwriter.println(request);

			String response;
			boolean isHeaderParsed = false;
			StringBuilder sb = new StringBuilder();
			// The reply ends at an empty line or when the server closes the stream.
			while((response = mBufferedreader.readLine()) != null && !"".equals(response))
			{
				sb.append(response);
				sb.append(" ");
				if(!isHeaderParsed)
				{
					// The status line is split into at most three space-separated fields, and the
					// third holds the status text, e.g. "A B No ID Exist" gives "No ID Exist". A
					// line with fewer than three fields throws into the generic catch.
					String[] result = response.split(" ", 3);
					if(result[2].endsWith("OK"))
					{
						isHeaderParsed = true;
						mStatus = ON;
					}
					else if(result[2].endsWith("No ID Exist"))
					{
						mStatus = NOT_EXIST;
						break;
					}
					else
					{
						mStatus = SERVER_ERROR;
						break;
					}
				}

				// Also runs on the status line, which matches no key; later lines such as
				// "WEB_PORT: 8080" set the fields, unknown keys are ignored, and a non-numeric
				// port throws NumberFormatException.
				if(isHeaderParsed)
				{
					String[] keyValue = response.split(": ", 2);
					if("IP".equals(keyValue[0]))
					{
						mRedirectionHost = keyValue[1];
					}
					else if("WEB_PORT".equals(keyValue[0]))
					{
						mRedirectionWebPort = Integer.valueOf(keyValue[1]);
					}
					else if("STREAM_PORT".equals(keyValue[0]))
					{
						mRedirectionStreamPort = Integer.valueOf(keyValue[1]);
					}
				}
			}
			Log.i(TAG, "[setRedirection] Response : " + sb.toString());
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG, "[setRedirection] UnknownHostException");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		catch (IOException e)
		{
			Log.e(TAG, "[setRedirection] IOException");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		catch (Exception e)
		{
			Log.e(TAG, "[setRedirection] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		finally
		{
			// If one close throws, the exception is logged and the closes after it are skipped.
			try
			{
				mSocket.close();
				mPrintwriter.close();
				mBufferedreader.close();
				mBufferedwriter.close();
			}
			catch(Exception e)
			{
				Log.e(TAG, "[setRedirection] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}

		return mStatus;
	}
	
	/**
	 * Runs one InetAddress.getByName call on its own single-thread executor so the caller can wait
	 * on a Future with a time limit.
	 */
	private static class LookupService
	{
		private ExecutorService executor;

		private LookupService()
		{
			super();
			executor = Executors.newSingleThreadExecutor(new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable r)
				{
					Thread t = new Thread(r);
					// Daemon, so a lookup still stuck after the caller gives up does not keep the
					// process alive.
					t.setDaemon(true);
					return t;
				}
			});
		}

		static LookupService create()
		{
			return new LookupService();
		}

		Future<InetAddress> getByName(final String host)
		{
			FutureTask<InetAddress> future = new FutureTask<InetAddress>(new Callable<InetAddress>()
			{
				@Override
				public InetAddress call() throws UnknownHostException
				{
					return InetAddress.getByName(host);					
				}
			});

			executor.execute(future);
			// The queued task still runs, but the executor now rejects new work, so each lookup
			// needs a fresh create().
			executor.shutdown();
			return future;
		}
	}
}
