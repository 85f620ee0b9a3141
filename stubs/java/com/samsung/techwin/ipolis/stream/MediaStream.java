// Stand-in for the native media library's stream client (com.samsung.techwin.ipolis.stream), which
// can't be had: pure Java, no codecs. It talks the stand-in stream protocol (standin.GatewayStreamServer)
// over TCP and hands on the RGBA frames and PCM it receives.
package com.samsung.techwin.ipolis.stream;

import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of streams. open() and close() return at once; their results come as events 20 and 21
 * (exactly one each) on the stream's own thread. The pool hands its callbacks (video, audio and
 * events) to the listener one at a time, under one lock that open/close/play/pause never take, so
 * the listener may call them from inside a callback. Nothing is called back once destroy() has
 * returned.
 */
public class MediaStream {
	public interface OnMediaListener {
		void onVideo(VideoInfo videoInfo, Object userCtx);
		void onAudio(AudioInfo audioInfo, Object userCtx);
		void onEvent(EventInfo evtInfo, Object userCtx);
	}

	private static final AtomicInteger nextHandle = new AtomicInteger();
	private static boolean neon;

	private final OnMediaListener listener;
	private final Object callback = new Object(); // held while the listener is called
	private final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private volatile boolean destroyed;
	private int capacity = 1;
	private volatile int transcodeCode;
	private volatile String transcodeMsg = "";

	private static class Stream {
		int handle, fps;
		Object userCtx;
		final Socket socket = new Socket();
		volatile OutputStream out;
		volatile int displayWidth, displayHeight;
		boolean closeRequested, finished, closeSent; // guarded by this
	}

	/** Picks the NEON build of the native code; nothing to pick here. */
	public static void setNeon(boolean isNeon) {
		neon = isNeon;
	}

	/** Loads the native code; there is none. */
	public static void callNativeLibrary() {
	}

	public MediaStream(OnMediaListener listener) {
		this.listener = listener;
	}

	/** Most streams open at the same time; more opens are answered with event 20, code 100002. */
	public void initialize(int streamCount) {
		capacity = streamCount;
	}

	/** Copies both configs now and returns the stream's handle (unique in the process). */
	public int open(int channel, RtspConnectionConfig rtsp, Object userCtx, StreamConfig conf) {
		final Stream s = new Stream();
		s.handle = nextHandle.getAndIncrement();
		s.userCtx = userCtx;
		if (destroyed)
			return s.handle;
		final String host = rtsp.getHost();
		final int port = rtsp.getPort();
		final int refused = streams.size() >= capacity ? 100002 : 0;
		final String request = "OPEN stream://" + host + ":" + port + "/" + rtsp.getCameraUid() + "/"
				+ rtsp.getVideoUid() + rtsp.getUriSuffix() + " STREAM/1.0\r\n"
				+ "Authorization: Basic " + Base64.getEncoder().encodeToString(
						(rtsp.getId() + ":" + rtsp.getPassword()).getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "\r\n"
				+ "Mode: " + (conf.isLiveMode() ? "live" : "playback " + time(conf.getStartTime()) + " "
						+ time(conf.getCurrentTime()) + " " + time(conf.getEndTime()) + " " + conf.getSpeed() + " "
						+ (conf.isOverlap() ? 1 : 0) + " " + conf.getOverlapIndex()) + "\r\n"
				+ "IFrame: " + (rtsp.isIFrame() ? 1 : 0) + "\r\n"
				+ "Audio: " + (conf.isAudioEnable() ? 1 : 0) + "\r\n\r\n";
		streams.put(s.handle, s);
		start(new Runnable() {
			public void run() {
				int code = refused;
				DataInputStream in = null;
				if (code == 0) {
					try {
						s.socket.connect(new InetSocketAddress(host, port), 5000);
						s.socket.getOutputStream().write(request.getBytes("UTF-8"));
						in = new DataInputStream(new BufferedInputStream(s.socket.getInputStream()));
						code = Integer.parseInt(line(in).split(" ")[1]);
						int tCode = 0;
						String tMsg = "";
						for (String h = line(in); h.length() > 0; h = line(in)) {
							String[] kv = h.split(": *", 2);
							if (kv[0].equals("Framerate"))
								s.fps = Integer.parseInt(kv[1]);
							else if (kv[0].equals("Transcode")) {
								String[] t = kv[1].split(" ", 2);
								tCode = Integer.parseInt(t[0]);
								tMsg = t.length > 1 ? t[1] : "";
							}
						}
						code = code == 200 ? 0 : code;
						if (code == 0) {
							transcodeCode = tCode;
							transcodeMsg = tMsg;
							s.out = s.socket.getOutputStream();
						}
					} catch (IOException | RuntimeException e) {
						code = 100001;
					}
				}
				event(s, 20, code);
				if (code == 0) {
					try {
						receive(s, in);
					} catch (IOException | RuntimeException e) {
					}
				}
				close(s.socket);
				boolean sendClose, lost;
				synchronized (s) {
					s.finished = true;
					sendClose = s.closeRequested && !s.closeSent;
					s.closeSent |= sendClose;
					lost = code == 0 && !s.closeRequested;
				}
				if (lost)
					event(s, 99, 100003);
				else
					streams.remove(s.handle); // before event 21: the listener may open again inside it
				if (sendClose)
					event(s, 21, 0);
			}
		});
		return s.handle;
	}

	/** Frames are scaled to this size (nearest pixel) from now on. */
	public void setDisplaySize(int handle, int width, int height) {
		Stream s = streams.get(handle);
		if (s != null) {
			s.displayWidth = width;
			s.displayHeight = height;
		}
	}

	/** Ends the stream; event 21 follows once. */
	public void close(int handle) {
		final Stream s = streams.get(handle);
		if (s == null)
			return;
		boolean sendClose;
		synchronized (s) {
			if (s.closeRequested)
				return;
			s.closeRequested = true;
			sendClose = s.finished && !s.closeSent;
			s.closeSent |= sendClose;
		}
		if (sendClose) {
			streams.remove(handle);
			start(new Runnable() {
				public void run() {
					event(s, 21, 0);
				}
			});
		} else {
			send(s, "TEARDOWN");
			close(s.socket);
		}
	}

	/** Ends every stream without further events and waits for the stream threads. */
	public void destroy() {
		destroyed = true;
		for (Stream s : streams.values())
			close(s.socket);
		List<Thread> all;
		synchronized (threads) {
			all = new ArrayList<Thread>(threads);
		}
		for (Thread t : all) {
			try {
				if (t != Thread.currentThread())
					t.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		streams.clear();
	}

	/** The profile's frame rate as the stream server reported it at open. */
	public int getVideoFrameRate(int handle) {
		Stream s = streams.get(handle);
		return s == null ? 0 : s.fps;
	}

	/** Transcode result of the latest successful open: 0 when none was asked or it was done. */
	public int getTranscodeMsgCode() {
		return transcodeCode;
	}

	public Object getTranscodeMsg() {
		return transcodeMsg;
	}

	/** Playback: go to timeStamp (seconds from the start time) and play at speed; event 2 answers. */
	public void play(int handle, double timeStamp, int speed) {
		request(handle, "PLAY " + timeStamp + " " + speed, 2);
	}

	/** Event 1 answers. */
	public void pause(int handle) {
		request(handle, "PAUSE", 1);
	}

	private void request(int handle, String line, final int type) {
		final Stream s = streams.get(handle);
		if (s == null || !send(s, line)) {
			final Stream any = s != null ? s : new Stream();
			any.handle = handle;
			start(new Runnable() {
				public void run() {
					event(any, type, 100003);
				}
			});
		}
	}

	private boolean send(Stream s, String line) {
		OutputStream out = s.out;
		if (out == null)
			return false;
		try {
			synchronized (out) {
				out.write((line + "\r\n").getBytes("UTF-8"));
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Records: 'V' w h ts rgba, 'A' rate channels length pcm, 'R' type code (answer to PLAY/PAUSE). */
	private void receive(Stream s, DataInputStream in) throws IOException {
		boolean first = true;
		for (int kind = in.read(); kind >= 0; kind = in.read()) {
			if (kind == 'V') {
				int w = in.readInt(), h = in.readInt();
				double ts = in.readDouble();
				byte[] px = new byte[w * h * 4];
				in.readFully(px);
				if (first) {
					first = false;
					event(s, 3, 0);
				}
				int dw = s.displayWidth, dh = s.displayHeight;
				if (dw > 0 && dh > 0 && (dw != w || dh != h)) {
					px = scale(px, w, h, dw, dh);
					w = dw;
					h = dh;
				}
				deliver(s, new VideoInfo(s.handle, w, h, ts, px));
			} else if (kind == 'A') {
				int rate = in.readInt(), channels = in.readInt();
				byte[] pcm = new byte[in.readInt()];
				in.readFully(pcm);
				deliver(s, new AudioInfo(s.handle, rate, channels, pcm));
			} else if (kind == 'R') {
				int type = in.readInt();
				event(s, type, in.readInt());
			} else {
				throw new IOException("bad record " + kind);
			}
		}
	}

	private void event(Stream s, int type, int code) {
		deliver(s, new EventInfo(type, code, s.handle));
	}

	private void deliver(Stream s, Object info) {
		synchronized (callback) {
			if (destroyed)
				return;
			try {
				if (info instanceof VideoInfo)
					listener.onVideo((VideoInfo) info, s.userCtx);
				else if (info instanceof AudioInfo)
					listener.onAudio((AudioInfo) info, s.userCtx);
				else
					listener.onEvent((EventInfo) info, s.userCtx);
			} catch (RuntimeException e) {
				e.printStackTrace(); // a failing listener must not end the stream's events
			}
		}
	}

	private void start(Runnable r) {
		Thread t = new Thread(r, "MediaStream");
		t.setDaemon(true);
		synchronized (threads) {
			threads.add(t);
		}
		t.start();
	}

	private static byte[] scale(byte[] px, int w, int h, int dw, int dh) {
		byte[] out = new byte[dw * dh * 4];
		for (int y = 0; y < dh; y++)
			for (int x = 0; x < dw; x++)
				System.arraycopy(px, ((y * h / dh) * w + x * w / dw) * 4, out, (y * dw + x) * 4, 4);
		return out;
	}

	private static String time(GregorianCalendar c) {
		return c == null ? "-" : new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
	}

	private static String line(DataInputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("connection closed");
			if (c != '\r')
				b.write(c);
		}
		return b.toString("UTF-8");
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
