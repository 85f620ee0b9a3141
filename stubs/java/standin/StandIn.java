// Stand-in for the video management server, its DDNS redirection server and the devices that answer
// the IP installer's search. Test double only, listening on 127.0.0.1; every answer comes from the data
// file (stubs/server-data.json). The media gateways (CGI and streams) are started by Gateways.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandIn {
	public static final int DDNS_PORT = 7016, SEARCH_PORT = 9055, SEARCH_REPLY_PORT = 9065;
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private StandIn() {
	}

	/** Starts the web API, the DDNS redirection, the device search and the media gateways. Closing stops them all. */
	public static Closeable start(File data) {
		final List<Closeable> parts = new ArrayList<Closeable>();
		Closeable all = new Closeable() {
			@Override
			public void close() {
				for (int i = parts.size() - 1; i >= 0; i--) {
					try {
						parts.get(i).close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				parts.clear();
			}
		};
		try {
			JsonNode root = new ObjectMapper().readTree(data);
			parts.add(WebApi.start(root));
			parts.add(ddns(root));
			parts.add(search(root));
			parts.add(Gateways.start(root));
			return all;
		} catch (IOException e) {
			try {
				all.close();
			} catch (IOException ignored) {
				// nothing more to free
			}
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : "stubs/server-data.json");
		start(data);
		JsonNode root = new ObjectMapper().readTree(data);
		System.out.println("web api: 127.0.0.1:" + root.path("webPort").asInt());
		System.out.println("ddns: 127.0.0.1:" + DDNS_PORT + ", device search: udp 127.0.0.1:" + SEARCH_PORT + " (replies to port " + SEARCH_REPLY_PORT + ")");
		for (JsonNode mg : root.path("mediaGateways"))
			System.out.println("media gateway " + mg.path("uid").asInt() + ": cgi 127.0.0.1:" + mg.path("httpPort").asInt() + ", stream 127.0.0.1:" + mg.path("rtspPort").asInt());
		Thread.currentThread().join();
	}

	/** DDNS redirection (TCP, EUC-KR): "DIRGETSVRINFO BMSP/0.3", "ID:<id>", "" -> status line and headers. */
	private static Closeable ddns(final JsonNode root) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(LOOPBACK, DDNS_PORT));
		return closing(server, thread("ddns", new Runnable() {
			@Override
			public void run() {
				Charset cs = Charset.forName("EUC-KR");
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						s.setSoTimeout(5000);
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), cs));
						String line, id = null;
						while ((line = in.readLine()) != null && !(line.isEmpty() && id != null))
							if (line.startsWith("ID:"))
								id = line.substring(3).trim();
						String reply = "BMSP/0.3 404 No ID Exist\r\n\r\n";
						for (JsonNode d : root.path("ddns"))
							if (d.path("id").asText().equals(id))
								reply = "BMSP/0.3 200 OK\r\nIP: " + d.path("ip").asText() + "\r\nWEB_PORT: " + d.path("webPort").asInt()
										+ "\r\nSTREAM_PORT: " + d.path("streamPort").asInt() + "\r\n\r\n";
						OutputStream out = s.getOutputStream();
						out.write(reply.getBytes(cs));
						s.shutdownOutput();
						while (in.read() >= 0) {
							// drain the client's trailing line until it closes
						}
					} catch (IOException e) {
						// closed server or a client that went away
					}
				}
			}
		}));
	}

	/** Device search (UDP): a request with byte[0] == 1 gets one 102-byte reply per searchDevices entry. */
	private static Closeable search(final JsonNode root) throws IOException {
		final DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(LOOPBACK, SEARCH_PORT));
		return closing(socket, thread("search", new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				while (!socket.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						if (p.getLength() < 1 || buf[0] != 1)
							continue;
						for (JsonNode d : root.path("searchDevices")) {
							byte[] b = new byte[102];
							ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
							bb.putInt(0, d.path("unitType").asInt());
							put(b, 4, 10, d.path("parentOid").asText());
							put(b, 14, 10, d.path("oid").asText());
							put(b, 24, 18, d.path("mac").asText());
							put(b, 42, 16, d.path("ip").asText());
							put(b, 58, 16, d.path("gateway").asText());
							put(b, 74, 16, d.path("subnet").asText());
							bb.putInt(90, d.path("port").asInt());
							socket.send(new DatagramPacket(b, b.length, p.getAddress(), SEARCH_REPLY_PORT));
						}
					} catch (IOException e) {
						// socket closed
					}
				}
			}
		}));
	}

	private static void put(byte[] b, int index, int length, String s) {
		byte[] v = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(v, 0, b, index, Math.min(length, v.length));
	}

	static Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, "standin-" + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Closes the socket, then waits for the thread that serves it: a thread blocked in accept or receive holds the port until it wakes. */
	static Closeable closing(Closeable socket, Thread server) {
		return () -> {
			socket.close();
			join(server);
		};
	}

	static void join(Thread t) {
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
