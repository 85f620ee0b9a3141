// Stand-in for a media gateway's RTSP stream service: an RTSP-shaped text protocol over TCP on
// 127.0.0.1 that serves small RGBA frames computed from camera, profile and time (no codecs),
// and 8 kHz PCM tone for profiles with audio. The client side is the stand-in MediaStream.
//
// Request (CRLF lines, blank line ends it):
//   OPEN stream://host:port/<cameraUid>/<profileUid>[/H|/M|/L] STREAM/1.0
//   Authorization: Basic base64(id:password)
//   Mode: live | playback <start> <current|-> <end> <speed> <dst> <overlap>
//         times yyyyMMddHHmmss, wall clock; dst 1: DST times (the first pass of the repeated hour of
//         the DST end day), 0: standard times (its second pass); overlap: the recording set
//   IFrame: 0|1        (1: one frame a second)
//   Audio: 0|1
// Reply "STREAM/1.0 200 OK" + "Framerate: <profile fps>" [+ "Transcode: 0 <W>x<H>"] + blank line, or
// 401 / 404 / 400 and the connection is closed. Then the client may send lines "PLAY <seconds from
// start> <speed>", "PAUSE", "TEARDOWN", while the server sends big-endian records:
//   'V' int w, int h, double ts, w*h*4 bytes RGBA   ts: playback seconds from start, live epoch seconds
//   'A' int rate, int channels, int n, n bytes PCM16LE
//   'R' int type (2 PLAY, 1 PAUSE), int code (0 or 400)
// Playback serves only times inside the camera's recordings of that set (gaps are skipped) up to the end time;
// after the last frame (stamped at the end of the last recording) the stream waits, as if paused.
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class GatewayStreamServer {
	static Closeable start(int port, final JsonNode users, final List<JsonNode> devices) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final Map<Socket, Thread> sessions = new ConcurrentHashMap<Socket, Thread>();
		final Thread acceptor = StandIn.thread("gateway-stream", () -> {
			try {
				while (true) {
					final Socket s = server.accept();
					sessions.put(s, StandIn.thread("gateway-stream", () -> {
						new Session(s, users, devices).run();
						sessions.remove(s);
					}));
				}
			} catch (IOException e) {
				// closed
			}
		});
		return () -> { // ends the open streams too; every socket is free when this returns
			StandIn.closing(server, acceptor).close();
			for (Map.Entry<Socket, Thread> e : sessions.entrySet())
				StandIn.closing(e.getKey(), e.getValue()).close();
		};
	}

	private static final class Session {
		final Socket socket;
		final JsonNode users;
		final List<JsonNode> devices;
		DataOutputStream out;
		Thread sender;
		JsonNode camera, profile;
		boolean live, iFrame, audio, paused, closed;
		int width, height, speed = 1;
		long clipStart; // instant (Gateways.instant) of the playback start time
		double pos; // seconds from clipStart of the next playback frame
		List<long[]> recordings; // seconds from clipStart
		long samples; // audio samples sent so far

		Session(Socket socket, JsonNode users, List<JsonNode> devices) {
			this.socket = socket;
			this.users = users;
			this.devices = devices;
		}

		void run() {
			try {
				out = new DataOutputStream(socket.getOutputStream());
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				int code = open(in);
				if (code != 200) {
					reply(code, code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : "Bad Request");
					return;
				}
				sender = StandIn.thread("gateway-stream", this::send);
				for (String line = in.readLine(); line != null && !line.equals("TEARDOWN"); line = in.readLine()) {
					String[] p = line.split(" ");
					if (!p[0].equals("PLAY") && !p[0].equals("PAUSE"))
						continue;
					int type = p[0].equals("PLAY") ? 2 : 1, result = 0;
					synchronized (this) {
						if (type == 2 && !speeds().contains(p[2])) {
							result = 400;
						} else if (type == 2) {
							pos = Double.parseDouble(p[1]);
							speed = Integer.parseInt(p[2]);
							paused = false;
							notifyAll();
						} else {
							paused = true;
						}
					}
					synchronized (out) {
						out.writeByte('R');
						out.writeInt(type);
						out.writeInt(result);
						out.flush();
					}
				}
			} catch (IOException | RuntimeException e) {
				// client gone or bad request
			} finally {
				synchronized (this) {
					closed = true;
					notifyAll();
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
				if (sender != null) { // the socket is free once its writer is out of its last write or sleep
					sender.interrupt();
					StandIn.join(sender);
				}
			}
		}

		/** Reads the OPEN request; returns the status and, on 200, sends the reply. */
		private int open(BufferedReader in) throws IOException {
			Map<String, String> h = new HashMap<String, String>();
			String request = in.readLine();
			for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
				String[] kv = l.split(": *", 2);
				h.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			if (request == null || !request.startsWith("OPEN ") || !h.containsKey("Mode"))
				return 400;
			if (!Gateways.authorized(users, h.get("Authorization")))
				return 401;
			String[] path = request.split(" ")[1].replaceFirst("^stream://[^/]*/", "").split("/");
			List<JsonNode[]> cams = Gateways.cameras(devices, -1, Integer.parseInt(path[0]));
			if (cams.isEmpty())
				return 404;
			JsonNode device = cams.get(0)[0];
			camera = cams.get(0)[1];
			for (JsonNode p : camera.path("profiles"))
				if (p.path("uid").asText().equals(path[1]))
					profile = p;
			if (profile == null)
				return 404;
			int shrink = path.length > 2 ? "HML".indexOf(path[2]) + 1 : 0; // transcode: 3/4, 1/2, 1/4 size
			width = Math.max(1, profile.path("width").asInt() * (4 - shrink) / 4);
			height = Math.max(1, profile.path("height").asInt() * (4 - shrink) / 4);
			iFrame = "1".equals(h.get("IFrame"));
			audio = "1".equals(h.get("Audio")) && profile.path("audio").asInt() == 1;
			String[] mode = h.get("Mode").split(" ");
			live = mode[0].equals("live");
			if (!live) {
				boolean second = mode[5].equals("0");
				clipStart = Gateways.instant(device, Gateways.sec(mode[1]), second);
				long cur = mode[2].equals("-") ? clipStart : Gateways.instant(device, Gateways.sec(mode[2]), second);
				long end = Gateways.instant(device, Gateways.sec(mode[3]), second);
				pos = cur - clipStart;
				speed = Integer.parseInt(mode[4]);
				recordings = Gateways.recordings(device, camera, Integer.parseInt(mode[6]), Math.min(clipStart, cur), end);
				for (long[] r : recordings) {
					r[0] -= clipStart;
					r[1] = Math.min(r[1], end) - clipStart;
				}
			}
			reply(200, "OK", "Framerate: " + profile.path("fps").asInt(),
					shrink > 0 ? "Transcode: 0 " + width + "x" + height : null);
			return 200;
		}

		private void reply(int code, String text, String... headers) throws IOException {
			StringBuilder sb = new StringBuilder("STREAM/1.0 " + code + " " + text + "\r\n");
			for (String h : headers)
				if (h != null)
					sb.append(h).append("\r\n");
			out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		private List<String> speeds() {
			return Arrays.asList(camera.path("pbSpeed").asText("1").split(","));
		}

		/** Sends frames (and audio) at the frame rate until the connection ends. */
		private void send() {
			double interval = iFrame ? 1.0 : 1.0 / Math.max(1, profile.path("fps").asInt());
			long next = System.nanoTime();
			try {
				while (true) {
					double t;
					int sp;
					synchronized (this) {
						while (paused && !closed)
							wait();
						if (closed)
							return;
						sp = speed;
						if (live) {
							t = System.currentTimeMillis() / 1000.0;
						} else {
							long[] r = null;
							for (long[] c : recordings)
								if (c[1] >= pos && c[1] >= c[0]) {
									r = c;
									break;
								}
							if (r == null) { // past the last recording: the stream ends
								paused = true;
								continue;
							}
							t = Math.max(pos, r[0]);
							pos = t < r[1] ? Math.min(t + sp * interval, r[1]) : t + sp * interval;
						}
					}
					byte[] px = frame(t);
					synchronized (out) {
						out.writeByte('V');
						out.writeInt(width);
						out.writeInt(height);
						out.writeDouble(t);
						out.write(px);
						if (audio && (live || sp == 1))
							writeTone((int) Math.round(8000 * interval));
						out.flush();
					}
					next = Math.max(next + (long) (interval * 1e9), System.nanoTime());
					long wait = next - System.nanoTime();
					if (wait > 0)
						Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				}
			} catch (IOException | InterruptedException e) {
				// connection closed
			}
		}

		/** Background colour from the camera, top stripe from the profile, a white bar that crosses every 10 s. */
		private byte[] frame(double t) {
			int cam = camera.path("uid").asInt(), prof = profile.path("uid").asInt();
			int barX = (int) (((clipStart % 10 + t) % 10) / 10 * width), barW = Math.max(1, width / 16);
			byte[] px = new byte[width * height * 4];
			for (int y = 0, i = 0; y < height; y++)
				for (int x = 0; x < width; x++, i += 4) {
					boolean bar = x >= barX && x < barX + barW, stripe = y < height / 8;
					px[i] = (byte) (bar ? 255 : stripe ? prof * 40 : cam * 67);
					px[i + 1] = (byte) (bar ? 255 : stripe ? prof * 40 : cam * 131);
					px[i + 2] = (byte) (bar ? 255 : stripe ? prof * 40 : cam * 29);
					px[i + 3] = (byte) 255;
				}
			return px;
		}

		/** 'A' record: n samples of a 440 Hz tone, 8 kHz mono PCM16LE. */
		private void writeTone(int n) throws IOException {
			out.writeByte('A');
			out.writeInt(8000);
			out.writeInt(1);
			out.writeInt(n * 2);
			for (int i = 0; i < n; i++, samples++) {
				int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000));
				out.writeByte(v & 255);
				out.writeByte(v >> 8);
			}
		}
	}
}
