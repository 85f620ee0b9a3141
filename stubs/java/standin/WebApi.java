// Stand-in for the video management server's web API (login session, sites, user groups, layouts,
// media gateways, devices, ordering, presets). Test double on 127.0.0.1:webPort; every answer is
// computed from the data file, in the XML/JSON shapes the app's WebParser reads.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class WebApi {
	static final String LOGIN_KEY = "SEED_KEY_PLACEHOLDER", DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";
	private static final ObjectMapper M = new ObjectMapper();
	private static final String XML = "application/xml", JSON = "application/json";

	private final JsonNode root;
	/** Live sessions: session id -> user entry of the data file. */
	private final Map<String, JsonNode> sessions = new ConcurrentHashMap<String, JsonNode>();

	private WebApi(JsonNode root) {
		this.root = root;
	}

	static Closeable start(JsonNode root) throws IOException {
		final WebApi api = new WebApi(root);
		final HttpServer server = HttpServer.create(new InetSocketAddress(StandIn.LOOPBACK, root.path("webPort").asInt(9999)), 0);
		server.createContext("/", ex -> {
			try {
				api.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		server.start();
		return () -> server.stop(0);
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		if (path.equals("/V1/Session") && method.equals("POST")) {
			login(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			return;
		}
		String sid = session(ex);
		if (sid == null) {
			send(ex, 401, "text/plain", "");
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Matcher m;
		if (path.equals("/V1/Session")) {
			if (method.equals("DELETE"))
				sessions.remove(sid);
			send(ex, 200, XML, "");
		} else if (path.equals("/V1/Domain/Site")) {
			StringBuilder x = new StringBuilder("<SITELIST>");
			for (JsonNode s : root.path("sites"))
				x.append("<SITE>").append(el("UID", s.path("uid"))).append(el("ParentUID", s.path("parent"))).append(el("Name", s.path("name"))).append("</SITE>");
			send(ex, 200, XML, x + "</SITELIST>");
		} else if ((m = match("/V1/Domain/Site/(\\d+)/ordering", path)) != null) {
			ObjectNode o = M.createObjectNode();
			ArrayNode a = o.putArray("ordering");
			for (JsonNode d : root.path("devices"))
				if (d.path("site").asText().equals(m.group(1)))
					a.addObject().put("site_id", d.path("site").asInt()).put("device_id", d.path("uid").asInt()).put("ordering_num", d.path("ordering").asInt());
			send(ex, 200, JSON, o.toString());
		} else if ((m = match("/V1/Domain/UserGroup/(\\d+)(/Permission|/Layouts)?", path)) != null) {
			JsonNode ug = find(root.path("userGroups"), m.group(1));
			if (ug == null)
				send(ex, 404, XML, "");
			else if (m.group(2) == null)
				send(ex, 200, XML, "<USERGROUPLIST><USERGROUP>" + el("UID", ug.path("uid")) + el("Name", ug.path("name"))
						+ el("Permission", ug.path("permission")) + "</USERGROUP></USERGROUPLIST>");
			else if (m.group(2).equals("/Permission"))
				send(ex, 200, JSON, channels(ug));
			else
				send(ex, 200, XML, layoutMapping(ug));
		} else if ((m = match("/V1/Management/Preference/Layout/UserGroup/(\\d+)", path)) != null) {
			JsonNode ug = find(root.path("userGroups"), m.group(1));
			if (ug == null || ug.path("layouts").size() == 0) {
				send(ex, 404, XML, "");
				return;
			}
			StringBuilder x = new StringBuilder("<LAYOUTLIST>");
			for (JsonNode uid : ug.path("layouts")) {
				JsonNode l = find(root.path("layouts"), uid.asText());
				x.append("<LAYOUTINFO><LAYOUT>").append(el("UID", l.path("uid"))).append(el("Name", l.path("name")))
						.append(el("PatternID", l.path("patternId"))).append(el("ScreenMode", l.path("screenMode")));
				for (JsonNode c : l.path("cameras"))
					x.append("<LAYOUTCAM>").append(el("Channel", c.path("channel"))).append(el("CamUID", c.path("camera"))).append("</LAYOUTCAM>");
				x.append("</LAYOUT></LAYOUTINFO>");
			}
			send(ex, 200, XML, x + "</LAYOUTLIST>");
		} else if (path.equals("/v2/components") && "mediagateway".equals(q.get("component_type"))) {
			ObjectNode o = M.createObjectNode();
			ArrayNode a = o.putArray("Component");
			for (JsonNode g : root.path("mediaGateways")) {
				ObjectNode c = a.addObject().put("UID", g.path("uid").asInt()).put("Address", g.path("address").asText());
				ArrayNode info = c.putArray("AdditionalInfo");
				kv(info, "http_port", g.path("httpPort"));
				kv(info, "rtsp_port", g.path("rtspPort"));
				kv(info, "wan_address", g.path("wanAddress"));
				kv(info, "ddns_enable", g.path("ddnsEnable"));
				kv(info, "ddns_id", g.path("ddnsId"));
			}
			send(ex, 200, JSON, o.toString());
		} else if (path.equals("/v2/devices") && find(root.path("userGroups"), q.get("usergroup")) != null) {
			send(ex, 200, JSON, devices(find(root.path("userGroups"), q.get("usergroup"))));
		} else if ((m = match("/v2/devices/(\\d+)/channels/(\\d+)/preset", path)) != null) {
			JsonNode d = find(root.path("devices"), m.group(1));
			JsonNode c = d == null ? null : find(d.path("cameras"), m.group(2));
			if (c == null) {
				send(ex, 404, XML, "");
				return;
			}
			StringBuilder x = new StringBuilder("<PRESETLIST>");
			for (JsonNode p : c.path("presets"))
				x.append("<PRESET>").append(el("CameraUID", c.path("uid"))).append(el("Index", p.path("num"))).append(el("Name", p.path("name"))).append("</PRESET>");
			send(ex, 200, XML, x + "</PRESETLIST>");
		} else {
			send(ex, 404, "text/plain", "");
		}
	}

	/** POST /V1/Session: 200 + LOGINRESPONSE, 700 unknown id, 701 wrong password, 704 + LockTime header. */
	private void login(HttpExchange ex, String body) throws IOException {
		JsonNode user = null;
		for (JsonNode u : root.path("users"))
			if (u.path("id").asText().equals(tag(body, "ID")))
				user = u;
		if (user == null) {
			send(ex, 700, XML, "");
		} else if (user.has("lockTime")) {
			ex.getResponseHeaders().set("LockTime", user.path("lockTime").asText());
			send(ex, 704, XML, "");
		} else if (!user.path("password").asText().equals(decrypt(tag(body, "Password")))) {
			send(ex, 701, XML, "");
		} else {
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, user);
			send(ex, 200, XML, "<LOGINRESPONSE>" + el("UID", user.path("uid")) + el("UserGroupUID", user.path("userGroup"))
					+ "<LockTime>0</LockTime><SessionId>" + sid + "</SessionId></LOGINRESPONSE>");
		}
	}

	/** Checks "TSM base64(sessionId:hmac(uri:x-ssm-date, password))"; returns the live session id or null. */
	private String session(HttpExchange ex) {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String text = new String(Base64.getDecoder().decode(auth.substring(4).trim()), StandardCharsets.UTF_8);
			String sid = text.substring(0, text.lastIndexOf(':'));
			JsonNode user = sessions.get(sid);
			String key = user.path("password").asText().isEmpty() ? DEFAULT_KEY : user.path("password").asText();
			String data = ex.getRequestURI().toString() + ":" + ex.getRequestHeaders().getFirst("x-ssm-date");
			return text.substring(sid.length() + 1).equals(hmac(data, key)) ? sid : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Cameras of the user group, grouped per site of their device (ParentUID = device, Type 8). As
	 * in the server's JSON form of this XML list, a list of one entry comes as that object.
	 */
	private String channels(JsonNode ug) {
		Set<String> cams = set(ug.path("cameras"));
		ObjectNode o = M.createObjectNode();
		ObjectNode mapping = o.putObject("UserGroupMapping");
		ArrayNode sites = M.createArrayNode();
		for (JsonNode s : root.path("sites")) {
			ArrayNode list = M.createArrayNode();
			for (JsonNode d : root.path("devices"))
				for (JsonNode c : d.path("cameras"))
					if (d.path("site").asInt() == s.path("uid").asInt() && cams.contains(c.path("uid").asText()))
						list.addObject().put("ParentUID", d.path("uid").asInt()).put("UID", c.path("uid").asInt()).put("Type", 8);
			if (list.size() > 0) {
				ObjectNode sm = sites.addObject().put("SiteUID", s.path("uid").asInt()).put("ParentUID", s.path("parent").asInt());
				sm.set("UserGroupMappingUIDList", list.size() == 1 ? list.get(0) : list);
			}
		}
		if (sites.size() > 0)
			mapping.set("SiteUserGroupMapping", sites);
		return o.toString();
	}

	/** Layouts of the user group (ParentUID = the layout's site, 1 = the root the app lists, UID = layout). */
	private String layoutMapping(JsonNode ug) {
		Set<String> layouts = set(ug.path("layouts"));
		StringBuilder x = new StringBuilder("<UserGroupMappingList><UserGroupMapping>");
		for (JsonNode l : root.path("layouts"))
			if (layouts.contains(l.path("uid").asText()))
				x.append("<SiteUserGroupMapping>").append(el("SiteUID", l.path("site"))).append("<UserGroupMappingUIDList>")
						.append(el("ParentUID", l.path("site"))).append(el("UID", l.path("uid"))).append("</UserGroupMappingUIDList></SiteUserGroupMapping>");
		return x + "</UserGroupMapping></UserGroupMappingList>";
	}

	/** Devices that have cameras of the user group, with only those cameras as channels. */
	private String devices(JsonNode ug) {
		Set<String> cams = set(ug.path("cameras"));
		ObjectNode o = M.createObjectNode();
		ArrayNode devices = o.putArray("Device");
		for (JsonNode d : root.path("devices")) {
			ArrayNode channels = M.createArrayNode();
			for (JsonNode c : d.path("cameras")) {
				if (!cams.contains(c.path("uid").asText()))
					continue;
				ObjectNode ch = channels.addObject().put("UID", c.path("uid").asInt()).put("ParentUID", d.path("uid").asInt())
						.put("Type", 8).put("SubType", 0).put("Name", c.path("name").asText());
				ArrayNode info = ch.putArray("AdditionalInfo");
				kv(info, "video_uid", c.path("videoUid"));
				kv(info, "video_uidl", c.path("videoUidLow"));
				kv(info, "mobile_profile_uid", c.path("mobileProfileUid"));
				kv(info, "audio_on", c.path("audio"));
				kv(info, "video_on", M.getNodeFactory().textNode("1"));
				kv(info, "covert_on", M.getNodeFactory().numberNode(c.path("covert").asInt(0)));
				// bit 0x400 lets the app offer the profile choice; given when the camera has several profiles
				kv(info, "unit_cap", M.getNodeFactory().textNode(c.path("profiles").size() > 1 ? "1024" : "0"));
			}
			if (channels.size() == 0)
				continue;
			ObjectNode dev = devices.addObject().put("UID", d.path("uid").asInt()).put("ParentUID", d.path("parent").asInt())
					.put("Name", d.path("name").asText()).put("OID", d.path("oid").asText());
			kv(dev.putArray("AdditionalInfo"), "model_name", d.path("modelName"));
			dev.putObject("ChannelList").set("Channel", channels);
		}
		return o.toString();
	}

	static String decrypt(String base64) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(LOGIN_KEY.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String hmac(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static JsonNode find(JsonNode list, String uid) {
		for (JsonNode n : list)
			if (n.path("uid").asText().equals(uid))
				return n;
		return null;
	}

	private static Set<String> set(JsonNode list) {
		Set<String> s = new HashSet<String>();
		for (JsonNode n : list)
			s.add(n.asText());
		return s;
	}

	private static void kv(ArrayNode info, String key, JsonNode value) {
		info.addObject().put("Key", key).set("Value", value);
	}

	private static String el(String name, JsonNode value) {
		String v = value.asText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&"))
				q.put(URLDecoder.decode(kv.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), "UTF-8"));
		return q;
	}
}
