// Stand-in for the media gateways of the video management server: for each mediaGateways entry of
// the data file, the CGI HTTP server (httpPort) and the stream server (rtspPort, GatewayStreamServer),
// on 127.0.0.1. Every answer is computed from the data file (devices[].cameras[] of the gateway).
// Camera "recordings": {"daily":true,"start":"HHmmss","end":"HHmmss","event":n} recurs every day,
// {"start":"yyyyMMddHHmmss","end":"yyyyMMddHHmmss","event":n} is one dated recording. Both ends are
// included; times are the device's wall-clock times. A recording may name its overlap set ("overlap": n,
// default 0); the overlap CGI reports the sets that exist, the timeline and the stream answer from one.
// Inside, times are the device's standard time (wall clock less the DST hour), so the repeated hour of
// the DST end day is two distinct hours: a recording's times in it are in the first pass, or in the
// second with "pass": 2. The timeline gives the first pass as type 2 (DST1), the second as type 3 (DST2).
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class Gateways {
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final List<String> PTZ = Arrays.asList("left", "right", "up", "down", "zoomin", "zoomout", "near", "far", "stop");

	public static Closeable start(JsonNode root) throws IOException {
		final List<Closeable> parts = new ArrayList<Closeable>();
		final JsonNode users = root.path("users");
		for (JsonNode g : root.path("mediaGateways")) {
			final List<JsonNode> devices = new ArrayList<JsonNode>();
			for (JsonNode d : root.path("devices"))
				if (d.path("parent").asInt() == g.path("uid").asInt())
					devices.add(d);
			final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", g.path("httpPort").asInt()), 0);
			http.createContext("/cgi/", ex -> cgi(ex, users, devices));
			http.start();
			parts.add(() -> http.stop(0));
			parts.add(GatewayStreamServer.start(g.path("rtspPort").asInt(), users, devices));
		}
		return () -> {
			for (Closeable c : parts)
				c.close();
		};
	}

	private static void cgi(HttpExchange ex, JsonNode users, List<JsonNode> devices) throws IOException {
		int status = 200;
		String body;
		if (!authorized(users, ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ssm\"");
			status = 401;
			body = "";
		} else {
			body = answer(ex.getRequestURI().getPath().substring("/cgi/".length()),
					WebApi.query(ex.getRequestURI().getRawQuery()), devices);
			if (body == null) {
				status = 404;
				body = "";
			} else if (body.isEmpty()) {
				body = "NG";
			}
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** The body for one CGI path (lines end in CRLF), "" when nothing matches, null for an unknown path. */
	private static String answer(String path, Map<String, String> q, List<JsonNode> devices) {
		StringBuilder sb = new StringBuilder();
		List<JsonNode[]> cams = cameras(devices, num(q, "device"), num(q, "camera"));
		switch (path) {
		case "system":
			JsonNode last = null;
			for (JsonNode[] dc : cams) {
				JsonNode d = dc[0], c = dc[1];
				if (d != last)
					lines(sb, "deviceuid:" + d.path("uid").asInt(), "model_name:" + d.path("modelName").asText(),
							"gmt:" + d.path("gmt").asText(), "dst_enable:" + d.path("dstEnable").asInt(),
							"dst_start:" + d.path("dstStart").asText(), "dst_end:" + d.path("dstEnd").asText());
				last = d;
				lines(sb, "uid:" + c.path("uid").asInt(), "pb_speed:" + c.path("pbSpeed").asText("1"),
						"live:" + c.path("live").asInt(1), "playback:" + c.path("playback").asInt(1),
						"audio:" + c.path("audio").asInt(), "ptz:" + c.path("ptz").asInt(), "status:" + c.path("status").asInt());
			}
			return sb.toString();
		case "profile":
			for (JsonNode[] dc : cams)
				for (JsonNode p : dc[1].path("profiles")) {
					int u = p.path("uid").asInt();
					if (num(q, "profile") < 0 || num(q, "profile") == u)
						lines(sb, "uid" + u + "_codec:" + p.path("codec").asInt(), "uid" + u + "_codec_audio:" + p.path("audio").asInt(),
								"uid" + u + "_resolution:" + p.path("width").asInt() + "x" + p.path("height").asInt(),
								"uid" + u + "_quality:" + p.path("quality").asInt(), "uid" + u + "_fps:" + p.path("fps").asInt());
				}
			return sb.toString();
		case "calendar":
			if (cams.isEmpty())
				return "";
			YearMonth ym = YearMonth.of(num(q, "year"), num(q, "month"));
			sb.append("calendar=");
			for (int day = 1; day <= ym.lengthOfMonth(); day++) {
				long from = sec(ym.atDay(day).atStartOfDay()), to = from + 86399;
				boolean any = false;
				for (JsonNode[] dc : cams)
					any |= !recordings(dc[0], dc[1], -1, instant(dc[0], from, false), instant(dc[0], to, true)).isEmpty();
				sb.append(any ? '1' : '0');
			}
			return sb.append("\r\n").toString();
		case "overlap": // the device's recording sets: set 0 and those its recordings name
			if (cams.isEmpty())
				return "";
			TreeSet<Integer> sets = new TreeSet<Integer>(Arrays.asList(0));
			for (JsonNode[] dc : cams)
				for (JsonNode e : dc[1].path("recordings"))
					sets.add(e.path("overlap").asInt());
			sb.append("num=").append(sets.size()).append("\r\n");
			for (int i : sets)
				sb.append(i == 0 ? "" : ",").append(i);
			return sb.append("\r\n").toString();
		case "timeline":
			String date = q.get("date");
			for (JsonNode[] dc : cams) {
				long from = instant(dc[0], sec(date + q.get("start").substring(0, 6)), false);
				long to = instant(dc[0], sec(date + q.get("end").substring(0, 6)), true);
				for (long[] r : recordings(dc[0], dc[1], num(q, "overlap"), from, to)) {
					long[] s = wall(dc[0], Math.max(r[0], from)), e = wall(dc[0], Math.min(r[1], to));
					String cam = dc[1].path("uid").asInt() + ",";
					String times = time(s[0]) + "," + s[1] + "," + time(e[0]) + "," + e[1];
					lines(sb, num(q, "format") == 2 ? cam + times : cam + r[2] + "," + times);
				}
			}
			return sb.toString();
		case "presetlist":
			for (JsonNode[] dc : cams)
				for (JsonNode p : dc[1].path("presets"))
					lines(sb, "num:" + p.path("num").asInt(), "name:" + p.path("name").asText());
			return sb.toString();
		case "preset":
			return cams.isEmpty() ? "" : "OK";
		case "ptz":
			return cams.isEmpty() || cams.get(0)[1].path("ptz").asInt() != 1 || !PTZ.contains(q.get("action")) ? "" : "OK";
		default:
			return null;
		}
	}

	private static int num(Map<String, String> q, String key) {
		return q.containsKey(key) ? Integer.parseInt(q.get(key)) : -1;
	}

	private static void lines(StringBuilder sb, String... lines) {
		for (String l : lines)
			sb.append(l).append("\r\n");
	}

	/** {device, camera} pairs of this gateway; -1 matches every device or camera. */
	static List<JsonNode[]> cameras(List<JsonNode> devices, int device, int camera) {
		List<JsonNode[]> r = new ArrayList<JsonNode[]>();
		for (JsonNode d : devices)
			if (device < 0 || d.path("uid").asInt() == device)
				for (JsonNode c : d.path("cameras"))
					if (camera < 0 || c.path("uid").asInt() == camera)
						r.add(new JsonNode[] { d, c });
		return r;
	}

	/**
	 * The camera's recordings of overlap set overlap (-1: every set) that touch [from, to] as
	 * {start, end, event}, by start; seconds of standard time (instant).
	 */
	static List<long[]> recordings(JsonNode device, JsonNode camera, int overlap, long from, long to) {
		List<long[]> r = new ArrayList<long[]>();
		for (JsonNode e : camera.path("recordings")) {
			if (overlap >= 0 && e.path("overlap").asInt() != overlap)
				continue;
			List<String> days = new ArrayList<String>();
			if (e.path("daily").asBoolean())
				for (LocalDate d = day(from); !d.isAfter(day(to + 3600)); d = d.plusDays(1))
					days.add(d.format(DateTimeFormatter.BASIC_ISO_DATE));
			else
				days.add("");
			boolean second = e.path("pass").asInt(1) == 2;
			for (String d : days) {
				long s = instant(device, sec(d + e.path("start").asText()), second);
				long t = instant(device, sec(d + e.path("end").asText()), second);
				if (s <= to && t >= from)
					r.add(new long[] { s, t, e.path("event").asInt(1) });
			}
		}
		r.sort((a, b) -> Long.compare(a[0], b[0]));
		return r;
	}

	static long sec(String yyyyMMddHHmmss) {
		return sec(LocalDateTime.parse(yyyyMMddHHmmss, DT));
	}

	static long sec(LocalDateTime t) {
		return t.toEpochSecond(ZoneOffset.UTC);
	}

	static String time(long sec) {
		return LocalDateTime.ofEpochSecond(sec, 0, ZoneOffset.UTC).format(DT);
	}

	private static LocalDate day(long sec) {
		return LocalDateTime.ofEpochSecond(sec, 0, ZoneOffset.UTC).toLocalDate();
	}

	/**
	 * The instant (seconds of the device's standard time) of a wall-clock time: an hour less from the
	 * DST start to its end; in the repeated hour before the end only in the first pass (second false).
	 */
	static long instant(JsonNode device, long wall, boolean second) {
		long[] dst = dst(device, wall);
		return wall >= dst[0] && wall < dst[1] - (second ? 3600 : 0) ? wall - 3600 : wall;
	}

	/**
	 * {wall-clock time, timeline time type} of an instant: 1 (DST) from the DST start to the repeated
	 * hour, 2 (DST1) and 3 (DST2) in its first and second pass, else 0.
	 */
	private static long[] wall(JsonNode device, long t) {
		long[] dst = dst(device, t);
		long end = dst[1] - 3600; // the DST end as an instant
		if (t >= dst[0] && t < end)
			return new long[] { t + 3600, t < end - 3600 ? 1 : 2 };
		return new long[] { t, dst[1] > 0 && t >= end && t < end + 3600 ? 3 : 0 };
	}

	/**
	 * {start, end} of DST in the year of t as wall-clock times, {0, 0} without DST. Rules are
	 * month/week(5 = last)/weekday(0 = Sunday)/hour, start before end in the year.
	 */
	private static long[] dst(JsonNode device, long t) {
		if (device.path("dstEnable").asInt() != 1)
			return new long[2];
		int year = day(t).getYear();
		return new long[] { rule(device.path("dstStart").asText(), year), rule(device.path("dstEnd").asText(), year) };
	}

	private static long rule(String rule, int year) {
		String[] p = rule.split("/");
		int week = Integer.parseInt(p[1]);
		DayOfWeek dow = DayOfWeek.of((Integer.parseInt(p[2]) + 6) % 7 + 1);
		LocalDate d = LocalDate.of(year, Integer.parseInt(p[0]), 1).with(week >= 5
				? TemporalAdjusters.lastInMonth(dow) : TemporalAdjusters.dayOfWeekInMonth(week, dow));
		return sec(d.atTime(Integer.parseInt(p[3]), 0));
	}

	/** header = "Basic base64(id:password)" of one of the users. */
	static boolean authorized(JsonNode users, String header) {
		if (header == null || !header.startsWith("Basic "))
			return false;
		String idPw;
		try {
			idPw = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		for (JsonNode u : users)
			if (idPw.equals(u.path("id").asText() + ":" + u.path("password").asText()))
				return true;
		return false;
	}
}
