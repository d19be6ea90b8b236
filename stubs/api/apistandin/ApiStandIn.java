// Stand-in for the learning portal's web API that the app calls (ServiceHelper). It is not part of
// the app: a small in-memory server on the JDK's HTTP server, seeded from stubs/api/data.json.
package apistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves "<name>.php" endpoints, "apptga_version.json" and placeholder files under "/files/".
 * Every reply is HTTP 200 JSON; errors are {"result":{"code":N,"error":"..."}} as the app expects.
 * State lives in memory for one run, starting from the data file.
 */
public class ApiStandIn {
	/** Salt LoginInfo.generateEncryptedPassword puts in front of the password before SHA-1. */
	static final String SALT = "01pgfe05nqkcp8749";
	static final String[] LETTERS = { "A", "B", "C", "D" };

	interface Handler { Object run(Req r) throws Exception; }

	/** Query and form params of one call (first value wins) plus the base URL for file links. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		String base;
		String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		int i(String k) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return 0; } }
		long l(String k) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { return 0; } }
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JSONObject db;
	private final Map<String, Handler> api = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Integer> calls = new HashMap<>();

	public static ApiStandIn start(int port) throws IOException { return new ApiStandIn(port); }

	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	/** The data the server works on, so a test can set up a case (e.g. a newer app version). */
	public JSONObject data() { return db; }

	/** How often the endpoint was called so far, so a test can tell a cached list from a fetched one. */
	public synchronized int calls(String name) { return calls.getOrDefault(name, 0); }

	public static void main(String[] args) throws Exception {
		ApiStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	private ApiStandIn(int port) throws IOException {
		String file = System.getProperty("apistandin.data", "stubs/api/data.json");
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			expand("videos");
			expand("notes");
			for (JSONObject e : all("events")) if (e.has("in_days")) {
				String d = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + e.optInt("in_days") * 86400000L));
				set(e, "start_date", d);
				set(e, "end_date", d);
			}
		} catch (JSONException e) {
			throw new IOException("Bad data file " + file, e);
		}
		on("login", this::login); on("demo_student", this::demoStudent); on("fb-call", this::fbCall);
		on("save-dummy-data", this::saveDummyData); on("logout", this::logout); on("forgot-password", this::forgotPassword);
		on("push-notification", this::pushNotification); on("load-class-settings", this::classSettings);
		on("load-subjects", this::subjects); on("load-chapters", this::chapters); on("load-videos", this::videos);
		on("load-notes", this::notes); on("load-mcq", this::loadMcq); on("load-questionbank-linear", this::questionBankLinear);
		on("load-questionbank", this::questionBank); on("save-mcq", this::saveMcq);
		on("scorecard-1", r -> scorecard(r, false)); on("scorecard-2", r -> scorecard(r, true));
		on("scorecard-screen-1", this::scorecardScreen); on("answer-book", this::answerBook); on("logbook", this::logbook);
		on("load-qod", this::loadQod); on("save-qod", this::saveQod); on("qod-winner", this::qodWinner);
		on("load-discussions", this::discussions); on("add-discussion", this::addDiscussion);
		on("add-discussion-comment", this::addComment); on("latest-feeds", this::feeds); on("message-board", this::messages);
		on("calendar-events", this::events); on("add-event", this::addEvent); on("get-class-mates", this::classMates);
		on("profile", this::profile); on("save-profile", this::saveProfile); on("load-standards", this::standards);
		on("load-testpapers", this::testPapers); on("load-classes", r -> ok("ok"));
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	private void on(String name, Handler h) { api.put(name, h); }

	/** Repeats entries with "repeat": n (ids id..id+n-1) so a chapter can hold more than one page. */
	private void expand(String key) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : all(key)) {
			int n = Math.max(1, e.optInt("repeat", 1));
			for (int k = 0; k < n; k++) {
				JSONObject c = new JSONObject(e.toString());
				c.remove("repeat");
				c.put("id", e.optInt("id") + k);
				if (n > 1) c.put("title", e.optString("title") + " (" + (k + 1) + ")");
				out.put(c);
			}
		}
		db.put(key, out);
	}

	// ------------------------------------------------------------------ transport

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath(), host = ex.getRequestHeaders().getFirst("Host");
			int f = path.indexOf("/files/");
			if (f >= 0) { serveFile(ex, path.substring(f + 7)); return; }
			String name = path.substring(path.lastIndexOf('/') + 1);
			Object out;
			if (name.equalsIgnoreCase("apptga_version.json")) {
				JSONObject v = db.optJSONObject("version");
				out = o("version_code", v.optInt("version_code"), "version_name", v.optString("version_name"),
						"force_update", v.optBoolean("force_update"));
				set((JSONObject) out, "result", new JSONObject(out.toString()));
			} else if (name.endsWith(".php") && api.containsKey(name.substring(0, name.length() - 4))) {
				Req r = new Req();
				r.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
				form(r.p, ex.getRequestURI().getRawQuery());
				if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
					form(r.p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
				calls.merge(name.substring(0, name.length() - 4), 1, Integer::sum);
				out = api.get(name.substring(0, name.length() - 4)).run(r);
			} else out = err(404, "Unknown endpoint");
			send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", err(500, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Splits "a=1&b=2"; values are URL-decoded once, and kept raw when they are not valid encoding. */
	static void form(Map<String, String> m, String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.putIfAbsent(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static String dec(String v) {
		try { return URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; }
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(b); }
	}

	/** Uploaded photos, generated PNGs, small HTML notes/papers and a few bytes standing for a video. */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] b;
		String type;
		if (uploads.containsKey(name)) { b = uploads.get(name); type = name.endsWith(".jpg") ? "image/jpeg" : "image/png"; }
		else if (name.endsWith(".png")) { b = png(name); type = "image/png"; }
		else if (name.endsWith(".html")) { b = page(name); type = "text/html; charset=utf-8"; }
		else if (name.endsWith(".mp4")) {
			b = ("\0\0\0\u0018ftypisom\0\0\2\0isommp41\0\0\0\u0020free" + String.format("%-24.24s", name)).getBytes(StandardCharsets.ISO_8859_1);
			type = "video/mp4";
		} else { send(ex, 404, "text/plain", "Not found".getBytes()); return; }
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String[] p = range.substring(6).split("-", 2);
			int s = p[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(p[1])) : Integer.parseInt(p[0]);
			int e = p[0].isEmpty() || p[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(p[1]));
			if (s > e) { send(ex, 416, "text/plain", new byte[0]); return; }
			ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
			send(ex, 206, type, Arrays.copyOfRange(b, s, e + 1));
		} else send(ex, 200, type, b);
	}

	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 + (name.hashCode() & 0x7f7f7f);
		for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private byte[] page(String name) {
		String key = name.startsWith("note_") ? "notes" : name.startsWith("paper_") ? "test_papers" : "";
		JSONObject e = key.isEmpty() ? null : one(key, "id", name.replaceAll("\\D", ""));
		String title = e == null ? name : e.optString("title"), text = e == null ? "" : e.optString("description");
		return ("<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(text)
				+ "</p><p><i>Placeholder file served by the API stand-in.</i></p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	// ------------------------------------------------------------------ data helpers

	static JSONObject set(JSONObject j, String k, Object v) {
		try { j.put(k, v == null ? "" : v); } catch (JSONException e) { throw new IllegalStateException(e); }
		return j;
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) set(j, (String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject ok(String msg) { return o("result", o("code", 0, "error", "", "success", msg)); }

	static JSONObject err(int code, String msg) { return o("result", o("code", code, "error", msg)); }

	/** {"key":[{"Data":rec},...]} with a plain "result" beside it. */
	static JSONObject list(String key, List<JSONObject> recs) {
		JSONArray a = new JSONArray();
		for (JSONObject rec : recs) a.put(o("Data", rec));
		return o(key, a, "result", o("code", 0, "error", ""));
	}

	private JSONArray table(String key) {
		JSONArray a = db.optJSONArray(key);
		if (a == null) set(db, key, a = new JSONArray());
		return a;
	}

	private List<JSONObject> all(String key) {
		JSONArray a = table(key);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private List<JSONObject> where(String key, String field, Object v) {
		return all(key).stream().filter(e -> e.optString(field).equals(String.valueOf(v))).collect(Collectors.toList());
	}

	private JSONObject one(String key, String field, Object v) {
		List<JSONObject> l = where(key, field, v);
		return l.isEmpty() ? null : l.get(0);
	}

	private int nextId(String key) { return all(key).stream().mapToInt(e -> e.optInt("id")).max().orElse(0) + 1; }

	static <T> List<T> slice(List<T> l, int start, int limit) {
		int s = Math.min(Math.max(start, 0), l.size());
		return l.subList(s, limit <= 0 ? l.size() : Math.min(l.size(), s + limit));
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

	static String num(double d) {
		String s = String.format(Locale.US, "%.2f", d).replaceAll("0+$", "").replaceAll("\\.$", "");
		return s.equals("-0") ? "0" : s;
	}

	static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private JSONObject user(int id) { return one("users", "login_id", id); }

	private JSONObject findUser(String name) {
		for (JSONObject u : all("users"))
			if (!name.isEmpty() && (name.equalsIgnoreCase(u.optString("username")) || name.equalsIgnoreCase(u.optString("email")))) return u;
		return null;
	}

	private JSONObject cls(int id) { JSONObject c = one("classes", "id", id); return c == null ? new JSONObject() : c; }

	private String userImg(Req r, JSONObject u) {
		String p = u.optString("photo");
		return r.base + "files/" + (p.isEmpty() ? "user_" + u.optInt("login_id") + ".png" : p);
	}

	private String subjectName(int id) { JSONObject s = one("subjects", "id", id); return s == null ? "" : s.optString("subject"); }

	private int standardNo(int stdId) { JSONObject s = one("standards", "id", stdId); return s == null ? 0 : s.optInt("standard"); }

	private JSONObject chapter(int subjectId, int no) {
		for (JSONObject c : where("chapters", "subject_id", subjectId)) if (c.optInt("chapter_no") == no) return c;
		return new JSONObject();
	}

	// ------------------------------------------------------------------ account

	/** The "result" object UserInfo.parse maps. */
	private JSONObject userResult(Req r, JSONObject u) {
		JSONObject c = cls(u.optInt("class_id"));
		JSONObject dev = one("devices", "login_id", u.optInt("login_id"));
		String ci = r.base + "files/class_" + c.optInt("id") + ".png", ui = userImg(r, u);
		return o("code", 0, "error", "", "login_id", u.optInt("login_id"), "studname", u.optString("name"),
				"facebook_id", u.optString("facebook_id"), "im", "", "class_id", u.optInt("class_id"), "std_id", u.optInt("std_id"),
				"class_slug", c.optString("slug"), "classname", c.optString("name"), "class_image_thumbs", ci,
				"class_image_medium", ci, "class_image_large", ci, "image_thumbs", ui, "image_medium", ui, "image_large", ui,
				"imei_id", dev == null ? "" : dev.optString("imei_id"));
	}

	private Object login(Req r) throws Exception {
		JSONObject u = findUser(r.s("username"));
		if (u == null || u.optString("password").isEmpty() || !sha1(SALT + u.optString("password")).equalsIgnoreCase(r.s("password")))
			return err(1001, "Invalid username or password");
		return o("result", userResult(r, u));
	}

	private Object demoStudent(Req r) {
		JSONObject u = one("users", "demo", true);
		return u == null ? err(1001, "No demo account available") : o("result", userResult(r, u));
	}

	/** Success must not contain the text "error" anywhere (FB_LoginInfo), so code/error are left out. */
	private Object fbCall(Req r) {
		String id = r.s("fb_id");
		for (JSONObject u : all("users"))
			if (!id.isEmpty() && (id.equalsIgnoreCase(u.optString("facebook_id")) || id.equalsIgnoreCase(u.optString("email")))) {
				JSONObject res = userResult(r, u);
				res.remove("code");
				res.remove("error");
				return o("result", res);
			}
		return err(1003, "Record not found");
	}

	/** json_data is a JSON object with the visitor's name, email, phone and purpose. */
	private Object saveDummyData(Req r) {
		JSONObject lead;
		try { lead = new JSONObject(r.s("json_data")); } catch (JSONException e) { return err(1005, "Could not read your details"); }
		if (lead.optString("name").isEmpty() || lead.optString("email").isEmpty()) return err(1005, "Name and e-mail are required");
		table("leads").put(set(set(lead, "login_id", r.i("login_id")), "add_date", now()));
		return ok("Thank you, your details have been saved.");
	}

	private Object logout(Req r) {
		JSONArray d = table("devices");
		for (int i = d.length() - 1; i >= 0; i--) if (d.optJSONObject(i).optInt("login_id") == r.i("login_id")) d.remove(i);
		return ok("Logged out");
	}

	/** Mails the stored password (kept in the "outbox" table; nothing is really sent). */
	private Object forgotPassword(Req r) {
		JSONObject u = findUser(r.s("username"));
		if (u == null || u.optString("password").isEmpty()) return err(1002, "No account found for " + r.s("username"));
		String mail = u.optString("email");
		table("outbox").put(o("to", mail, "date", now(), "text", "Your password is " + u.optString("password")));
		return ok("Your password has been sent to " + mail.replaceAll("(?<=^.).*(?=@)", "***") + ".");
	}

	private Object pushNotification(Req r) {
		if (user(r.i("login_id")) == null) return err(1006, "Unknown user");
		logout(r);
		table("devices").put(o("login_id", r.i("login_id"), "registration_id", r.s("registration_id"), "imei_id", r.s("imei_id"),
				"device_type", r.s("device_type")));
		return ok("Device registered");
	}

	private Object profile(Req r) {
		JSONObject u = user(r.i("profile_id"));
		if (u == null) return err(1006, "Profile not found");
		return list("ProfileData", List.of(o("id", u.optInt("login_id"), "login_id", u.optInt("login_id"), "class_id", u.optInt("class_id"),
				"name", u.optString("name"), "address", u.optString("address"), "area_id", 0, "zipcode", u.optString("zipcode"),
				"city_id", 0, "state_id", 0, "school_id", u.optString("school"), "phone_number", u.optString("phone"),
				"emailid", u.optString("email"), "thumbs_imgurl", userImg(r, u), "otherinfo", "", "authorise", 1,
				"add_date", u.optString("add_date"), "gender", u.optString("gender"), "state_name", u.optString("state"),
				"city_name", u.optString("city"))));
	}

	/** POST. "photo" is Base64 in a form body. */
	private Object saveProfile(Req r) {
		JSONObject u = user(r.i("profile_id") > 0 ? r.i("profile_id") : r.i("student_id"));
		if (u == null) return err(1006, "Profile not found");
		if (r.s("name").isEmpty()) return err(1081, "Name is required");
		String photo = r.s("photo");
		if (!photo.isEmpty()) {
			byte[] b;
			try { b = Base64.getMimeDecoder().decode(photo); } catch (IllegalArgumentException e) { return err(1080, "The photo could not be read"); }
			String name = "user_" + u.optInt("login_id") + "_" + (uploads.size() + 1) + (b.length > 1 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? ".jpg" : ".png");
			uploads.put(name, b);
			set(u, "photo", name);
		}
		set(u, "name", r.s("name"));
		set(u, "email", r.s("emailid"));
		set(u, "phone", r.s("phone_number"));
		set(u, "school", r.s("school_name"));
		set(u, "facebook_id", r.s("facebook_id"));
		return ok("Profile saved");
	}

	/** The student's classmates A-Z by name, as a directory lists them (ChatActivity's letter bar counts on that order). */
	private Object classMates(Req r) {
		JSONObject me = user(r.i("login_id"));
		if (me == null) return err(1006, "Unknown user");
		return list("ClassMateList", where("users", "class_id", me.optInt("class_id")).stream()
				.filter(u -> u != me && !u.optBoolean("demo")).sorted(Comparator.comparing((JSONObject u) -> u.optString("name")))
				.map(u -> o("imgurl", userImg(r, u), "name", u.optString("name"), "emailid", u.optString("email"), "phone_number", u.optString("phone")))
				.collect(Collectors.toList()));
	}

	// ------------------------------------------------------------------ class content

	private Object classSettings(Req r) {
		JSONObject c = one("classes", "id", r.i("class_id"));
		if (c == null) return err(1004, "Class not found");
		JSONObject s = o("id", c.optInt("id"), "login_id", c.optInt("login_id"), "enable", 1, "authorise", 1,
				"imgurl", r.base + "files/class_" + c.optInt("id") + ".png", "video_url", "");
		for (String k : new String[] { "name", "address", "phone_number", "emailid", "contact_person", "description", "facebook",
				"twitter", "website", "linkedin", "meta_title", "flt", "flt_title", "aimt", "aimt_title" }) set(s, k, c.optString(k));
		return list("Settings", List.of(s));
	}

	private Object standards(Req r) {
		return list("StandardList", all("standards").stream().filter(s -> r.i("class_id") == 0 || s.optInt("class_id") == r.i("class_id"))
				.map(s -> o("id", s.optInt("id"), "standard", s.optInt("standard"), "authorise", 1, "enable", 1, "class_id", s.optInt("class_id"),
						"add_date", s.optString("add_date"), "subjects", where("subjects", "standard_id", s.optInt("id")).size()))
				.collect(Collectors.toList()));
	}

	private Object subjects(Req r) {
		return list("SubjectList", where("subjects", "standard_id", r.i("standard_id")).stream()
				.map(s -> o("id", s.optInt("id"), "subject", s.optString("subject"), "authorise", 1, "added_by", 0, "updated_by", 0,
						"deleted", 0, "enable", 1, "slug", 0, "standard_id", s.optInt("standard_id"), "add_date", s.optString("add_date"),
						"update_date", s.optString("add_date")))
				.collect(Collectors.toList()));
	}

	private Object chapters(Req r) {
		int sid = r.i("subject_id");
		JSONObject s = one("subjects", "id", sid);
		if (s == null) return err(1007, "Subject not found");
		return list("ChapterList", where("chapters", "subject_id", sid).stream()
				.filter(c -> r.i("class_id") == 0 || c.optInt("class_id") == r.i("class_id"))
				.map(c -> o("id", c.optInt("id"), "chapter_no", c.optInt("chapter_no"), "chapter", c.optString("chapter"),
						"summary", c.optString("summary"), "standard_id", s.optInt("standard_id"), "subject_id", sid, "class_id", c.optInt("class_id"),
						"added_by", 0, "updated_by", 0, "deleted", 0, "enable", 1, "slug", 0, "position", c.optInt("chapter_no"),
						"standard", standardNo(s.optInt("standard_id")), "subject", s.optString("subject"), "add_date", c.optString("add_date"),
						"update_date", c.optString("add_date"), "videos_count", where("videos", "chapter_id", c.optInt("id")).size(),
						"notes_count", where("notes", "chapter_id", c.optInt("id")).size()))
				.collect(Collectors.toList()));
	}

	/** Fields shared by videos and notes of a chapter. */
	private JSONObject content(JSONObject e) {
		JSONObject c = one("chapters", "id", e.optInt("chapter_id"));
		if (c == null) c = new JSONObject();
		JSONObject s = one("subjects", "id", c.optInt("subject_id"));
		int std = s == null ? 0 : s.optInt("standard_id");
		return o("id", e.optInt("id"), "tutor_id", 0, "chapter_id", e.optInt("chapter_id"), "topic_id", 0, "class_id", c.optInt("class_id"),
				"standard_id", std, "brief_desc", e.optString("title"), "description", e.optString("description"), "standard", standardNo(std),
				"chapter", c.optString("chapter"), "subject", s == null ? "" : s.optString("subject"));
	}

	/** The video's own link when the data gives one (e.g. a Vimeo page), else its placeholder file. */
	private static String videoUrl(Req r, JSONObject v) { return v.optString("url", r.base + "files/video_" + v.optInt("id") + ".mp4"); }

	private Object videos(Req r) {
		return list("VideoList", slice(where("videos", "chapter_id", r.i("chapter_id")), r.i("start"), r.i("limit")).stream()
				.map(v -> set(set(set(content(v), "video_type", 1), "video_url", videoUrl(r, v)), "doc_url", ""))
				.collect(Collectors.toList()));
	}

	private Object notes(Req r) {
		return list("NoteList", slice(where("notes", "chapter_id", r.i("chapter_id")), r.i("start"), r.i("limit")).stream()
				.map(n -> {
					String url = r.base + "files/note_" + n.optInt("id") + ".html";
					return set(set(set(set(content(n), "fileurl", url), "absolute_url", url), "doc_id", n.optString("doc_id")), "access_key", n.optString("access_key"));
				}).collect(Collectors.toList()));
	}

	private Object testPapers(Req r) {
		return list("TestPapersList", all("test_papers").stream()
				.filter(p -> (r.i("subject_id") == 0 || p.optInt("subject_id") == r.i("subject_id"))
						&& (r.i("class_id") == 0 || p.optInt("class_id") == r.i("class_id"))
						&& (r.i("standard_id") == 0 || p.optInt("standard_id") == r.i("standard_id")))
				.map(p -> o("id", p.optInt("id"), "tutor_id", 0, "standard_id", p.optInt("standard_id"), "subject_id", p.optInt("subject_id"),
						"class_id", p.optInt("class_id"), "brief_desc", p.optString("title"), "description", p.optString("description"),
						"fileurl", r.base + "files/paper_" + p.optInt("id") + ".html", "tags", "", "standard", standardNo(p.optInt("standard_id")),
						"subject", subjectName(p.optInt("subject_id"))))
				.collect(Collectors.toList()));
	}

	// ------------------------------------------------------------------ tests

	private JSONObject quiz(int id) { return one("quizzes", "id", id); }

	private List<JSONObject> questions(JSONObject q) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray ids = q.optJSONArray("questions");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject x = one("questions", "id", ids.optInt(i));
			if (x != null) l.add(x);
		}
		return l;
	}

	/** Bank questions of the test's subject in the chapters its listed questions come from: those a random-order test (test_type 0) draws from. */
	private List<JSONObject> bank(JSONObject q) {
		Set<String> chs = questions(q).stream().map(x -> x.optString("chapter_no")).collect(Collectors.toSet());
		return where("questions", "subject_id", q.optInt("subject_id")).stream().filter(x -> chs.contains(x.optString("chapter_no"))).collect(Collectors.toList());
	}

	/** The questions an attempt holds: a random-order test's are the bank questions the app sent answers for. */
	private List<JSONObject> questions(JSONObject q, JSONObject a) {
		if (q.optInt("test_type", 1) == 1 || a == null) return questions(q);
		return bank(q).stream().filter(x -> a.optJSONObject("answers").has(x.optString("id"))).collect(Collectors.toList());
	}

	private JSONObject attempt(int student, int quizId) {
		for (JSONObject a : all("attempts")) if (a.optInt("student_id") == student && a.optInt("quiz_id") == quizId) return a;
		return null;
	}

	private static String ans(JSONObject a, JSONObject x) {
		JSONObject m = a == null ? null : a.optJSONObject("answers");
		return m == null ? "" : m.optString(x.optString("id")).trim();
	}

	/** 0 = not answered, 1 = correct, 2 = wrong. Numeric questions are right when ll <= value <= ul. */
	private static int status(JSONObject x, String a) {
		boolean numeric = x.has("ul");
		if (a.isEmpty() || (!numeric && a.equals("0"))) return 0;
		if (!numeric) return a.equals(x.optString("right_answer")) ? 1 : 2;
		try {
			double v = Double.parseDouble(a.replace(',', '.'));
			return v >= Double.parseDouble(x.optString("ll")) && v <= Double.parseDouble(x.optString("ul")) ? 1 : 2;
		} catch (NumberFormatException e) { return 2; }
	}

	private double mark(String k) { return db.optJSONObject("marking").optDouble(k); }

	private double score(JSONObject q, JSONObject a) {
		double s = 0;
		for (JSONObject x : questions(q, a)) { int st = status(x, ans(a, x)); s += st == 1 ? mark("correct") : st == 2 ? -mark("wrong") : 0; }
		return s;
	}

	/** Minutes on one question: the attempt's time shared by the per-question times the app sent, else evenly. */
	private double minutes(JSONObject q, JSONObject a, JSONObject x) {
		JSONObject t = a.optJSONObject("times");
		long sum = 0;
		for (Iterator<String> it = t == null ? Collections.emptyIterator() : t.keys(); it.hasNext();) sum += t.optLong(it.next());
		double total = a.optLong("time_ms") / 60000.0;
		return sum > 0 ? total * t.optLong(x.optString("id")) / sum : total / Math.max(1, questions(q, a).size());
	}

	private String topic(JSONObject x) {
		String t = x.optString("topic");
		return t.isEmpty() ? chapter(x.optInt("subject_id"), x.optInt("chapter_no")).optString("chapter") : t;
	}

	/** Kind 4 (FLT) and 6 (AIMT) quizzes are listed under the class's titles. */
	private String quizSubject(JSONObject q) {
		int t = q.optInt("quiz_type");
		return t == 4 ? cls(q.optInt("class_id")).optString("flt_title") : t == 6 ? cls(q.optInt("class_id")).optString("aimt_title") : subjectName(q.optInt("subject_id"));
	}

	private JSONObject quizRec(JSONObject q, int student) {
		JSONObject a = attempt(student, q.optInt("id"));
		boolean done = a != null && a.optInt("completed") == 1;
		double limit = q.optInt("time_limit"), left = a == null || done ? limit : Math.max(0, limit - a.optLong("time_ms") / 60000.0);
		JSONArray chs = new JSONArray();
		questions(q).stream().map(x -> x.optString("chapter_no")).distinct().forEach(n -> chs.put(o("chapter_no", n)));
		return o("id", q.optInt("id"), "test_title", q.optString("title"), "instructions", q.optString("instructions"),
				"question_limit", questions(q).size(), "time_limit", num(left), "standard_id", q.optInt("standard_id"),
				"subject_id", q.optInt("subject_id"), "class_id", q.optInt("class_id"), "add_date", q.optString("add_date"), "tags", "",
				"test_type", q.optInt("test_type", 1), "standard", standardNo(q.optInt("standard_id")), "subject", quizSubject(q),
				"student_appear", a != null, "completed", done ? 1 : 0, "Chapters", chs);
	}

	/** Variants: one quiz by quiz_id; full tests by quiz_type (4/6); else subject tests (subject_id 0 = all), paged. */
	private Object loadMcq(Req r) {
		int student = r.i("student_id") > 0 ? r.i("student_id") : r.i("login_id");
		List<JSONObject> qs;
		if (r.p.containsKey("quiz_id")) qs = where("quizzes", "id", r.i("quiz_id"));
		else {
			int type = r.i("quiz_type");
			qs = all("quizzes").stream().filter(q -> q.optInt("class_id") == r.i("class_id") && q.optInt("standard_id") == r.i("standard_id")
					&& q.optInt("quiz_type") == type && (type != 0 || r.i("subject_id") == 0 || q.optInt("subject_id") == r.i("subject_id")))
					.sorted(Comparator.comparing((JSONObject q) -> q.optString("add_date")).reversed()).collect(Collectors.toList());
			if (type == 0) qs = slice(qs, r.i("start"), r.i("limit"));
		}
		return list("QuizList", qs.stream().map(q -> quizRec(q, student)).collect(Collectors.toList()));
	}

	private JSONObject questionRec(Req r, JSONObject x, JSONObject answers) {
		boolean numeric = x.has("ul"), image = x.optBoolean("image");
		JSONArray op = x.optJSONArray("options");
		JSONObject q = o("id", x.optInt("id"), "question", image ? "" : x.optString("question"), "right_answer", x.optString("right_answer"),
				"question_graph", "", "question_type", numeric ? 2 : 1, "ul", x.optString("ul"), "ll", x.optString("ll"),
				"answer_id", answers == null ? "" : answers.optString(x.optString("id")),
				"qimage", image ? r.base + "files/q_" + x.optInt("id") + ".png" : "", "chapter_no", x.optInt("chapter_no"), "subject_id", x.optInt("subject_id"));
		for (int i = 0; i < 4; i++) set(q, "option" + (i + 1), op == null ? "" : op.optString(i));
		return q;
	}

	/** Questions of a test in order; answer_id carries this student's answers of an unfinished attempt. */
	private Object questionBankLinear(Req r) {
		JSONObject q = quiz(r.i("test_id"));
		if (q == null) return err(1010, "Test not found");
		JSONObject a = attempt(r.i("student_id"), q.optInt("id"));
		List<JSONObject> qs = slice(questions(q), r.i("start"), r.i("limit"));
		if (qs.isEmpty()) return err(1010, "No questions available");
		JSONObject answers = a != null && a.optInt("completed") == 0 ? a.optJSONObject("answers") : null;
		return list("QuestionBankList", qs.stream().map(x -> questionRec(r, x, answers)).collect(Collectors.toList()));
	}

	/** Questions of a subject whose chapter_no is in the comma list, with answers of unfinished attempts. */
	private Object questionBank(Req r) {
		Set<String> chs = new HashSet<>(Arrays.asList(r.s("chapter_no").replace(" ", "").split(",")));
		List<JSONObject> qs = slice(where("questions", "subject_id", r.i("subject_id")).stream()
				.filter(x -> chs.contains(x.optString("chapter_no"))).collect(Collectors.toList()), r.i("start"), r.i("limit"));
		if (qs.isEmpty()) return err(1010, "No questions available");
		JSONObject answers = new JSONObject();
		for (JSONObject a : where("attempts", "student_id", r.i("student_id")))
			if (a.optInt("completed") == 0) for (Iterator<String> it = a.optJSONObject("answers").keys(); it.hasNext();) {
				String k = it.next();
				set(answers, k, a.optJSONObject("answers").optString(k));
			}
		return list("QuestionBankList", qs.stream().map(x -> questionRec(r, x, answers)).collect(Collectors.toList()));
	}

	/** First value among keys matching one of the names, ignoring case; null if none. */
	static String pick(JSONObject o, String... names) {
		for (String n : names) for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			if (k.equalsIgnoreCase(n)) return o.optString(k);
		}
		return null;
	}

	/** mcq_json as [{question_id, answer, time_spent}...], tolerant of key aliases, an object keyed by id, or one more URL encoding. */
	static List<String[]> parseMcq(String s) {
		List<String[]> out = new ArrayList<>();
		if (s.isEmpty()) return out;
		Object v = null;
		for (String c : new String[] { s, dec(s) }) {
			try { v = new JSONTokener(c).nextValue(); } catch (Exception e) { v = null; }
			if (v instanceof JSONArray || v instanceof JSONObject) break;
		}
		JSONArray a = v instanceof JSONArray ? (JSONArray) v : null;
		if (v instanceof JSONObject) {
			JSONObject m = (JSONObject) v;
			for (String k : new String[] { "answers", "mcq", "data", "mcq_json" }) if (a == null) a = m.optJSONArray(k);
			if (a == null) {
				a = new JSONArray();
				for (Iterator<String> it = m.keys(); it.hasNext();) {
					String k = it.next();
					a.put(m.optJSONObject(k) != null ? set(m.optJSONObject(k), "question_id", k) : o("question_id", k, "answer", m.optString(k)));
				}
			}
		}
		if (a == null) return null;
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.optJSONObject(i);
			if (e == null) continue;
			String id = pick(e, "question_id", "que_id", "QueBankInfo_id", "id", "questionId"),
					an = pick(e, "answer", "answer_id", "user_answer", "ans"), t = pick(e, "time_spent", "timestamp", "time");
			if (id != null) out.add(new String[] { id.trim(), an == null ? "" : an.trim(), t == null ? "" : t.trim() });
		}
		return out;
	}

	/** POST. Upserts the student's attempt; completed=1 finalises it (later saves are ignored). */
	private Object saveMcq(Req r) {
		int student = r.i("student_id") > 0 ? r.i("student_id") : r.i("login_id");
		JSONObject q = quiz(r.i("test_id"));
		if (user(student) == null) return err(1020, "Unknown student");
		if (q == null) return err(1020, "Test not found");
		List<String[]> items = parseMcq(r.s("mcq_json"));
		if (items == null) return err(1020, "The answers could not be read");
		JSONObject a = attempt(student, q.optInt("id"));
		if (a == null) table("attempts").put(a = o("student_id", student, "quiz_id", q.optInt("id"), "completed", 0, "time_ms", 0,
				"answers", new JSONObject(), "times", new JSONObject()));
		if (a.optInt("completed") == 1) return ok("This test was already submitted.");
		Set<String> ids = (q.optInt("test_type", 1) == 1 ? questions(q) : bank(q)).stream().map(x -> x.optString("id")).collect(Collectors.toSet());
		for (String[] it : items) if (ids.contains(it[0])) {
			set(a.optJSONObject("answers"), it[0], it[1]);
			if (!it[2].isEmpty() && !a.optJSONObject("times").has(it[0]))
				try { set(a.optJSONObject("times"), it[0], Long.parseLong(it[2])); } catch (NumberFormatException e) { }
		}
		long used = r.l("end_time") - r.l("start_time");
		if (r.l("start_time") > 0 && used > 0) set(a, "time_ms", Math.min(a.optLong("time_ms") + used, q.optInt("time_limit") * 60000L));
		if (r.i("completed") != 1) return ok("Your answers have been saved. You can resume this test later.");
		set(set(a, "completed", 1), "finished", now());
		return ok("Your answers have been submitted.");
	}

	private List<JSONObject> classAttempts(JSONObject q, JSONObject me) {
		return where("attempts", "quiz_id", q.optInt("id")).stream().filter(a -> a.optInt("completed") == 1 && user(a.optInt("student_id")) != null
				&& user(a.optInt("student_id")).optInt("class_id") == me.optInt("class_id")).collect(Collectors.toList());
	}

	/** scorecard-1 (per chapter) and scorecard-2 (per subject) of the student's finished attempt, against the class. */
	private Object scorecard(Req r, boolean bySubject) {
		JSONObject q = quiz(r.i("test_id")), me = user(r.i("login_id"));
		JSONObject mine = q == null || me == null ? null : attempt(me.optInt("login_id"), q.optInt("id"));
		if (mine == null || mine.optInt("completed") != 1) return err(1041, "Test not attempted yet");
		List<JSONObject> qs = questions(q, mine), cls = classAttempts(q, me);
		double cm = mark("correct"), wm = mark("wrong"), max = qs.size() * cm, my = score(q, mine);
		double[] sc = cls.stream().mapToDouble(a -> score(q, a)).toArray();
		double avg = Arrays.stream(sc).average().orElse(0);
		JSONObject td = o("test_id", q.optInt("id"), "test_title", q.optString("title"), "question_limit", qs.size(), "time_limit", q.optInt("time_limit"),
				"my_score", num(my), "my_test_avg_score_percentage", num(max > 0 ? 100 * my / max : 0),
				"class_test_avg_score_percentage", num(max > 0 ? 100 * avg / max : 0), "class_average_score", num(avg),
				"my_test_avg_time", num(mine.optLong("time_ms") / 60000.0),
				"class_test_avg_time", num(cls.stream().mapToDouble(a -> a.optLong("time_ms") / 60000.0).average().orElse(0)),
				"overall_ranking", (Arrays.stream(sc).filter(s -> s > my).count() + 1) + "/" + cls.size(),
				"highest_score", num(Arrays.stream(sc).max().orElse(my)), "lowest_score", num(Arrays.stream(sc).min().orElse(my)));
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		for (JSONObject x : qs)
			groups.computeIfAbsent(x.optInt("subject_id") + (bySubject ? "" : ":" + x.optInt("chapter_no")), k -> new ArrayList<>()).add(x);
		String k = bySubject ? "subject" : "chapter";
		JSONArray det = new JSONArray();
		for (List<JSONObject> g : groups.values()) {
			int n = g.size(), att = 0, cor = 0, clsRight = 0;
			double myT = 0, clsT = 0;
			Set<String> good = new LinkedHashSet<>(), bad = new LinkedHashSet<>();
			for (JSONObject x : g) {
				int st = status(x, ans(mine, x));
				att += st > 0 ? 1 : 0;
				cor += st == 1 ? 1 : 0;
				(st == 1 ? good : bad).add(topic(x));
				myT += minutes(q, mine, x);
				for (JSONObject a : cls) { clsRight += status(x, ans(a, x)) == 1 ? 1 : 0; clsT += minutes(q, a, x); }
			}
			good.removeAll(bad);
			JSONObject x0 = g.get(0), d = o("total_right", "" + cor, "timespent", num(myT), "class_total_right", "" + clsRight,
					"class_timespent", num(cls.isEmpty() ? 0 : clsT / cls.size()), k + "_questions", n, "attended", att, "correct", cor,
					k + "_questions_mark", num(n * cm), "attended_mark", num(att * cm),
					"correct_mark", String.format(Locale.US, "%.2f", cor * cm), "wrong_mark", String.format(Locale.US, "%.2f", (att - cor) * wm),
					"strength", new JSONArray(good), "weakness", new JSONArray(bad));
			if (bySubject) {
				set(d, "subject", subjectName(x0.optInt("subject_id")));
				set(d, "subject_id", x0.optInt("subject_id"));
				set(d, "total_questions", n);
				set(d, "class_total_questions", n * cls.size());
			} else {
				JSONObject c = chapter(x0.optInt("subject_id"), x0.optInt("chapter_no"));
				set(d, "chapter", c.optString("chapter"));
				set(d, "chapter_id", c.optInt("id"));
				set(d, "chapter_no", x0.optInt("chapter_no"));
				set(d, "total_questions", "" + n);
				set(d, "class_total_questions", "" + n * cls.size());
			}
			det.put(d);
		}
		return o("TestDetails", set(td, bySubject ? "SubjectDetails" : "ChapterDetails", det), "result", o("code", 0, "error", ""));
	}

	private JSONObject testRec(JSONObject q, int me, int total) {
		JSONObject a = attempt(me, q.optInt("id"));
		boolean done = a != null && a.optInt("completed") == 1;
		return o("id", q.optInt("id"), "test_title", q.optString("title"), "quiz_type", q.optInt("quiz_type"),
				"total_marks", num(questions(q, done ? a : null).size() * mark("correct")), "score", done ? num(score(q, a)) : "0", "completed", done ? 1 : 0,
				"subject", q.optInt("quiz_type") == 0 ? subjectName(q.optInt("subject_id")) : "", "total_tests", total);
	}

	private int done(List<JSONObject> qs, int me) {
		return (int) qs.stream().filter(q -> { JSONObject a = attempt(me, q.optInt("id")); return a != null && a.optInt("completed") == 1; }).count();
	}

	private JSONObject section(String name, List<JSONObject> qs, int me) {
		return o("section_name", name, "total_tests", qs.size(), "completed", done(qs, me),
				"data", new JSONArray(qs.stream().map(q -> testRec(q, me, 0)).collect(Collectors.toList())));
	}

	/** Section 1 = FLT, 2 = AIMT (when the class enables them), 3 = subject tests grouped by subject. */
	private Object scorecardScreen(Req r) {
		int me = r.i("login_id");
		JSONObject u = user(me);
		if (u == null) return err(1006, "Unknown user");
		JSONObject c = cls(u.optInt("class_id"));
		List<JSONObject> qz = all("quizzes").stream().filter(q -> q.optInt("class_id") == u.optInt("class_id")
				&& q.optInt("standard_id") == u.optInt("std_id")).collect(Collectors.toList());
		JSONObject out = o("result", o("code", 0, "error", ""));
		for (int t : new int[] { 4, 6 }) {
			String p = t == 4 ? "flt" : "aimt";
			if (c.optString(p).equalsIgnoreCase("Y")) set(out, t == 4 ? "section_1" : "section_2",
					section(c.optString(p + "_title"), qz.stream().filter(q -> q.optInt("quiz_type") == t).collect(Collectors.toList()), me));
		}
		List<JSONObject> regular = qz.stream().filter(q -> q.optInt("quiz_type") == 0).collect(Collectors.toList());
		JSONArray subs = new JSONArray();
		for (JSONObject s : where("subjects", "standard_id", u.optInt("std_id"))) {
			List<JSONObject> l = regular.stream().filter(q -> q.optInt("subject_id") == s.optInt("id")).collect(Collectors.toList());
			subs.put(o("subject_name", s.optString("subject"), "total_tests", l.size(), "completed", done(l, me),
					"data", new JSONArray(l.stream().map(q -> testRec(q, me, l.size())).collect(Collectors.toList()))));
		}
		return set(out, "section_3", o("section_name", "Subject wise", "total_tests", regular.size(), "completed", done(regular, me), "data", subs));
	}

	/** "B. 4 m/s" for a choice, the value itself for a numeric answer. */
	private static String readable(JSONObject x, String a) {
		JSONArray op = x.optJSONArray("options");
		int k = x.has("ul") ? 0 : a.matches("[1-4]") ? Integer.parseInt(a) : 0;
		return k == 0 || op == null ? a : LETTERS[k - 1] + ". " + op.optString(k - 1).replaceAll("<[^>]*>", "");
	}

	private Object answerBook(Req r) {
		JSONObject q = quiz(r.i("quiz_id")), a = q == null ? null : attempt(r.i("login_id"), q.optInt("id"));
		if (a == null || a.optInt("completed") != 1) return err(1041, "Test not attempted yet");
		List<JSONObject> qs = questions(q, a), out = new ArrayList<>();
		for (int i = 0; i < qs.size(); i++) {
			JSONObject x = qs.get(i);
			int st = status(x, ans(a, x));
			String right = x.has("ul") && x.optString("right_answer").isEmpty() ? x.optString("ll") + " to " + x.optString("ul") : readable(x, x.optString("right_answer"));
			out.add(o("question_id", x.optInt("id"), "question", x.optBoolean("image") ? "" : x.optString("question"),
					"your_answer", st == 0 ? "" : readable(x, ans(a, x)), "answer_status", st == 1 ? "Correct answered" : st == 2 ? "Wrong answered" : "Not answered",
					"correct_answer", right, "qimage", x.optBoolean("image") ? r.base + "files/q_" + x.optInt("id") + ".png" : "",
					"answer_description", x.optString("description"), "aimage", x.optBoolean("answer_image") ? r.base + "files/a_" + x.optInt("id") + ".png" : "",
					"chapter_no", x.optString("chapter_no"), "question_no", i + 1));
		}
		return list("AnswerList", out);
	}

	private Object logbook(Req r) {
		JSONObject q = quiz(r.i("quiz_id")), a = q == null ? null : attempt(r.i("login_id"), q.optInt("id"));
		if (a == null) return err(1041, "Test not attempted yet");
		return list("AnswerList", questions(q, a).stream().map(x -> o("question_id", x.optInt("id"), "question", x.optString("question"),
				"your_answer", readable(x, ans(a, x)), "correct_answer", readable(x, x.optString("right_answer")))).collect(Collectors.toList()));
	}

	// ------------------------------------------------------------------ question of the day

	/** The class's question dated quiz_date, else its undated one. */
	private JSONObject qod(int classId, String date) {
		JSONObject undated = null;
		for (JSONObject q : where("qod", "class_id", classId)) {
			if (q.optString("date").equals(date)) return q;
			if (q.optString("date").isEmpty() && undated == null) undated = q;
		}
		return undated;
	}

	private Object loadQod(Req r) throws IOException {
		String date = r.s("quiz_date").isEmpty() ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) : r.s("quiz_date");
		JSONObject q = qod(r.i("class_id"), date);
		if (q == null) return o("QODList", new JSONArray(), "result", o("code", 0, "error", ""));
		JSONArray op = q.optJSONArray("options");
		JSONObject d = o("id", q.optInt("id"), "quiz_date", date, "question", q.optString("question"),
				"question_graph", q.optBoolean("image") ? Base64.getEncoder().encodeToString(png("qod_" + q.optInt("id"))) : "",
				"right_answer", q.optString("right_answer"), "answer_given", qodAnswer(r.i("login_id"), q.optInt("id")) != null);
		for (int i = 0; i < 4; i++) set(d, "option" + (i + 1), op == null ? "" : op.optString(i));
		return list("QODList", List.of(d));
	}

	private JSONObject qodAnswer(int student, int qodId) {
		for (JSONObject a : where("qod_answers", "qod_id", qodId)) if (a.optInt("student_id") == student) return a;
		return null;
	}

	private Object saveQod(Req r) {
		JSONObject q = one("qod", "id", r.i("question_id"));
		if (q == null || user(r.i("student_id")) == null) return err(1050, "Question not found");
		if (qodAnswer(r.i("student_id"), q.optInt("id")) != null) return err(1051, "You have already answered this question");
		table("qod_answers").put(o("qod_id", q.optInt("id"), "student_id", r.i("student_id"), "answer_id", r.i("answer_id"),
				"time_spent", r.l("time_spent"), "correct", String.valueOf(r.i("answer_id")).equals(q.optString("right_answer")), "date", now()));
		return ok("Your answer has been saved.");
	}

	/** Fastest correct answer to today's question of the student's class. */
	private Object qodWinner(Req r) {
		JSONObject u = user(r.i("login_id"));
		if (u == null) return err(1006, "Unknown user");
		JSONObject q = qod(u.optInt("class_id"), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		String text = "There is no question of the day today.";
		if (q != null) {
			Optional<JSONObject> w = where("qod_answers", "qod_id", q.optInt("id")).stream().filter(a -> a.optBoolean("correct"))
					.min(Comparator.comparingLong((JSONObject a) -> a.optLong("time_spent")).thenComparing(a -> a.optString("date")));
			text = w.map(a -> "Winner of the day: " + user(a.optInt("student_id")).optString("name") + " (" + a.optLong("time_spent") + " s)")
					.orElse("No correct answers yet for today's question.");
		}
		return list("QODList", List.of(o("winner_text", text)));
	}

	// ------------------------------------------------------------------ discussions, feed, board, calendar

	private JSONObject commentRec(Req r, JSONObject c, JSONObject d) {
		JSONObject a = user(c.optInt("login_id"));
		String img = a == null ? "" : userImg(r, a);
		return o("id", c.optInt("id"), "forum_question_id", d.optInt("id"), "comment", c.optString("comment"), "authorise", "1",
				"login_id", c.optInt("login_id"), "class_id", d.optInt("class_id"), "standard_id", d.optInt("standard_id"),
				"subject_id", d.optInt("subject_id"), "add_date", c.optString("add_date"), "sname", a == null ? "" : a.optString("name"),
				"simgurl", img, "cname", "", "cimgurl", "", "picture_url", img);
	}

	private Object discussions(Req r) {
		return list("DiscussionsList", where("discussions", "class_id", r.i("class_id")).stream()
				.sorted(Comparator.comparing((JSONObject d) -> d.optString("add_date")).reversed())
				.map(d -> o("id", d.optInt("id"), "title", d.optString("title"), "description", d.optString("description"), "authorise", 1,
						"login_id", d.optInt("login_id"), "standard_id", d.optInt("standard_id"), "class_id", d.optInt("class_id"),
						"subject_id", d.optInt("subject_id"), "add_date", d.optString("add_date"), "tags", "", "subject", subjectName(d.optInt("subject_id")),
						"CommentList", new JSONArray(where("comments", "discussion_id", d.optInt("id")).stream().map(c -> commentRec(r, c, d)).collect(Collectors.toList()))))
				.collect(Collectors.toList()));
	}

	private Object addDiscussion(Req r) {
		JSONObject u = user(r.i("login_id"));
		if (u == null) return err(1006, "Unknown user");
		if (r.s("title").isEmpty()) return err(1060, "Please enter a title");
		int id = nextId("discussions");
		table("discussions").put(o("id", id, "title", r.s("title"), "description", r.s("description"), "login_id", u.optInt("login_id"),
				"class_id", r.i("class_id") > 0 ? r.i("class_id") : u.optInt("class_id"), "standard_id", r.i("standard_id") > 0 ? r.i("standard_id") : u.optInt("std_id"),
				"subject_id", r.i("subject_id"), "add_date", now()));
		return o("result", o("code", 0, "error", "", "success", "Discussion added", "id", id));
	}

	private Object addComment(Req r) {
		JSONObject d = one("discussions", "id", r.i("discussion_id"));
		if (d == null) return err(1061, "Discussion not found");
		if (user(r.i("login_id")) == null) return err(1006, "Unknown user");
		if (r.s("comment").isEmpty()) return err(1062, "Please enter a comment");
		table("comments").put(o("id", nextId("comments"), "discussion_id", d.optInt("id"), "login_id", r.i("login_id"), "comment", r.s("comment"), "add_date", now()));
		return ok("Comment added");
	}

	private JSONObject feed(int id, String type, JSONObject e, int subjectId, String activity, String url) {
		return o("id", id, "class_id", e.optInt("class_id"), "standard_id", e.optInt("standard_id"), "activity", activity,
				"url", url, "add_date", e.optString("add_date"), "subject_id", subjectId, "content_id", e.optInt("id"),
				"redirect_url", type.equals("Video") || type.equals("Test") ? url : "", "type", type,
				"absolute_url", type.equals("Note") || type.equals("Test") ? url : "", "doc_id", e.optString("doc_id"), "access_key", e.optString("access_key"));
	}

	/** Built from the class's tests, videos, notes, papers and discussions, newest first; ids are type-coded. */
	private Object feeds(Req r) {
		int cid = r.i("class_id");
		List<JSONObject> f = new ArrayList<>();
		for (JSONObject q : where("quizzes", "class_id", cid))
			f.add(feed(300000 + q.optInt("id"), "Quiz", q, q.optInt("subject_id"), "New test: <b>" + esc(q.optString("title")) + "</b>", ""));
		for (String key : new String[] { "videos", "notes" })
			for (JSONObject v : all(key)) {
				JSONObject c = one("chapters", "id", v.optInt("chapter_id"));
				if (c == null || c.optInt("class_id") != cid) continue;
				JSONObject e = new JSONObject(), s = one("subjects", "id", c.optInt("subject_id"));
				set(set(set(set(e, "id", v.optInt("id")), "class_id", cid), "standard_id", s.optInt("standard_id")), "add_date", v.optString("add_date"));
				set(set(e, "doc_id", v.optString("doc_id")), "access_key", v.optString("access_key"));
				boolean video = key.equals("videos");
				f.add(feed((video ? 100000 : 200000) + v.optInt("id"), video ? "Video" : "Note", e, c.optInt("subject_id"),
						"New " + (video ? "video" : "note") + " in " + esc(c.optString("chapter")) + ": <b>" + esc(v.optString("title")) + "</b>",
						video ? videoUrl(r, v) : r.base + "files/note_" + v.optInt("id") + ".html"));
			}
		for (JSONObject p : where("test_papers", "class_id", cid))
			f.add(feed(500000 + p.optInt("id"), "Test", p, p.optInt("subject_id"), "New test paper: <b>" + esc(p.optString("title")) + "</b>",
					r.base + "files/paper_" + p.optInt("id") + ".html"));
		for (JSONObject d : where("discussions", "class_id", cid)) {
			JSONObject a = user(d.optInt("login_id"));
			f.add(feed(400000 + d.optInt("id"), "Discussion", d, d.optInt("subject_id"),
					(a == null ? "Someone" : esc(a.optString("name"))) + " started a discussion: <b>" + esc(d.optString("title")) + "</b>", ""));
		}
		f.sort(Comparator.comparing((JSONObject e) -> e.optString("add_date")).thenComparing(e -> e.optInt("id")).reversed());
		return list("FeedList", slice(f, r.i("start"), r.i("limit")));
	}

	/** Class messages for everyone or for this student; none is an error (the app never shows an empty list). */
	private Object messages(Req r) {
		List<JSONObject> m = where("messages", "class_id", r.i("class_id")).stream()
				.filter(e -> e.optInt("student_id") == 0 || e.optInt("student_id") == r.i("student_id"))
				.sorted(Comparator.comparing((JSONObject e) -> e.optString("add_date")).reversed())
				.map(e -> o("add_date", e.optString("add_date"), "id", e.optInt("id"), "message", e.optString("message").replace("{base}", r.base),
						"class_id", e.optInt("class_id"), "enable", 1, "slug", 0, "message_id", e.optInt("id"), "group_id", e.optInt("group_id"),
						"student_id", e.optInt("student_id"), "groupname", e.optString("groupname")))
				.collect(Collectors.toList());
		return m.isEmpty() ? err(1030, "No Message Available") : list("MessageList", m);
	}

	/** The student's own events plus class-wide ones (login_id 0); dates MM/dd/yyyy, times hh:mm AM. */
	private Object events(Req r) {
		JSONObject u = user(r.i("login_id"));
		if (u == null) return err(1006, "Unknown user");
		return list("EventList", all("events").stream()
				.filter(e -> e.optInt("login_id") == u.optInt("login_id") || (e.optInt("login_id") == 0 && e.optInt("class_id") == u.optInt("class_id")))
				.map(e -> o("id", e.optInt("id"), "login_id", e.optInt("login_id"), "title", e.optString("title"), "description", e.optString("description"),
						"location", e.optString("location"), "start_date", e.optString("start_date"), "end_date", e.optString("end_date"),
						"start_time", e.optString("start_time"), "end_time", e.optString("end_time"), "repeated", e.optInt("repeated"),
						"repeat_period", e.optInt("repeat_period"), "reminder", e.optInt("reminder"), "seen", 0))
				.collect(Collectors.toList()));
	}

	/** start_datetime/end_datetime as the app formats them: "MM/dd/yyyy hh:mm AM". */
	private Object addEvent(Req r) {
		JSONObject u = user(r.i("student_id"));
		if (u == null) return err(1006, "Unknown user");
		if (r.s("title").isEmpty()) return err(1070, "Please enter a title");
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
		f.setLenient(false);
		String[] s = r.s("start_datetime").split(" ", 2), e = r.s("end_datetime").split(" ", 2);
		try { f.parse(r.s("start_datetime")); f.parse(r.s("end_datetime")); } catch (Exception ex) { return err(1071, "Invalid date, expected MM/dd/yyyy hh:mm AM"); }
		table("events").put(o("id", nextId("events"), "login_id", u.optInt("login_id"), "class_id", u.optInt("class_id"), "title", r.s("title"),
				"description", r.s("description"), "location", r.s("location"), "start_date", s[0], "start_time", s[1], "end_date", e[0],
				"end_time", e[1], "repeated", r.i("repeat"), "repeat_period", 0, "reminder", r.i("reminder")));
		return ok("Event added");
	}
}
