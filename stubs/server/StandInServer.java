// Stand-in for the app's own backend and for the Twitter and Facebook calls it makes: one process, state in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), cuaqs = new LinkedHashMap<>();
	static final List<Map<String, Object>> comments = new ArrayList<>(), resets = new ArrayList<>(), tweets = new ArrayList<>(), fbPosts = new ArrayList<>();
	// pairs: follows (follower, followed), likes and recuaqs (cuaq, user), in the order they were made
	static final List<List<String>> follows = new ArrayList<>(), likes = new ArrayList<>(), recuaqs = new ArrayList<>();
	static final Map<String, String> pushIds = new HashMap<>();
	static final Map<String, byte[]> media = new HashMap<>();
	static final String MEDIA_URL = "http://api.app.example/media/", START = String.format("%08x", System.currentTimeMillis() / 1000);
	static final Random random = new Random();
	static long seq;

	record Reply(int code, Object body) {}

	public static void main(String[] args) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[0]), args[1].toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), https, HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 50))) {
			s.createContext("/", StandInServer::handle);
			s.start();
		}
		System.out.println("StandInServer listening on 127.0.0.1:80 (http), :443 (https), :8080 (http)");
	}

	static void handle(HttpExchange x) throws IOException {
		Object r;
		try {
			synchronized (users) {
				r = route(x);
			}
		} catch (Exception e) {
			System.err.println("StandInServer: " + x.getRequestMethod() + " " + x.getRequestURI() + " failed");
			e.printStackTrace();
			r = new Reply(500, "Server error");
		}
		int code = r == null ? 404 : 200;
		if (r instanceof Reply rp) {
			code = rp.code();
			r = rp.body();
		}
		byte[] b = r == null ? new byte[0] : r instanceof byte[] bytes ? bytes : (r instanceof String ? (String) r : json(r)).getBytes(StandardCharsets.UTF_8);
		if (r instanceof String || r instanceof Map || r instanceof List)
			x.getResponseHeaders().set("Content-Type", (r instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	@SuppressWarnings("unchecked")
	static Object route(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), raw = text(x.getRequestBody().readAllBytes());
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Map<String, Object> j = raw.trim().startsWith("{") ? (Map<String, Object>) new Json(raw).value()
				: type.contains("form-urlencoded") ? new HashMap<>(form(raw)) : new HashMap<>();
		Map<String, Object> in = (Map<String, Object>) (j.get("user") instanceof Map ? j.get("user") : j.get("cuaq"));
		Map<String, Object> u, c;
		switch (p) {
		case "/api/register_solledor":
		case "/api/register_facebook":
			return register(in, null);
		case "/api/register_twitter":
			return register(in, twitterKey(in));
		case "/api/login_solledor":
			u = byName(s(in, "username"));
			return u != null && !s(u, "password").isEmpty() && s(u, "password").equals(s(in, "password")) ? u.get("id") : new Reply(401, "Wrong username or password");
		case "/api/login_facebook":
			u = users.values().stream().filter(o -> !s(in, "email").isEmpty() && s(in, "email").equalsIgnoreCase(s(o, "email"))).findFirst().orElse(null);
			if (u == null)
				return new Reply(404, "Facebook user not registered");
			u.put("oauthTokenFB", in.get("oauthTokenFB"));
			return u.get("id");
		case "/api/login_twitter":
			u = users.values().stream().filter(o -> twitterKey(in).equals(o.get("twitterKey"))).findFirst().orElse(null);
			if (u == null)
				return new Reply(404, "Twitter user not registered");
			u.put("oauthTokenTW", in.get("oauthTokenTW"));
			u.put("oauthSecreTW", in.get("oauthSecreTW"));
			return u.get("id");
		case "/api/getUserInfo":
			u = users.get(q.get("idUser"));
			return u == null ? null : userInfo(u);
		case "/api/getFollowedCI":
			return follows.stream().filter(f -> f.get(0).equals(q.get("idUser"))).map(f -> friend(users.get(f.get(1)))).toList();
		case "/api/getFollowersCI":
			return follows.stream().filter(f -> f.get(1).equals(q.get("idUser"))).map(f -> friend(users.get(f.get(0)))).toList();
		case "/api/follow":
		case "/api/followRemove":
			List<String> f = List.of(s(j, "user"), s(j, "userFollow"));
			if (!users.containsKey(f.get(0)) || !users.containsKey(f.get(1)) || f.get(0).equals(f.get(1)))
				return new Reply(400, "Unknown user");
			follows.remove(f);
			if (p.equals("/api/follow"))
				follows.add(f);
			return "OK";
		case "/api/push/register":
			if (!s(j, "idUser").isEmpty() && s(j, "regId").isEmpty())
				pushIds.remove(s(j, "idUser"));
			else if (!s(j, "idUser").isEmpty())
				pushIds.put(s(j, "idUser"), s(j, "regId"));
			return "OK";
		case "/api/settings/testsendmail":
			Map<String, Object> reset = new LinkedHashMap<>(j);
			u = byName(s(j, "username"));
			reset.put("idUser", u != null ? u.get("id") : users.values().stream().filter(o -> s(j, "username").equalsIgnoreCase(s(o, "email"))).map(o -> o.get("id")).findFirst().orElse(null));
			resets.add(reset);
			return "OK";
		// for the tests: what the server keeps and no app call reads back
		case "/stand-in/state":
			return Map.of("resets", new ArrayList<>(resets), "pushIds", new HashMap<>(pushIds));
		case "/api/settings/image":
			if ((u = users.get(s(j, "idUser"))) == null)
				return null;
			String photo = store(s(j, "content"), newId() + ".jpg");
			if (photo == null)
				return new Reply(400, "No image");
			u.put("urlImage", photo);
			return photo;
		case "/api/settings/information":
			if ((u = users.get(s(j, "idUser"))) == null)
				return null;
			u.put("info1", s(j, "info1"));
			u.put("info2", s(j, "info2"));
			return "OK";
		case "/api/settings/changepassword":
			if ((u = users.get(s(j, "idUser"))) == null)
				return null;
			if (s(u, "password").isEmpty() || !s(u, "password").equals(s(j, "pass")) || !s(j, "passnew").equals(s(j, "passnew2")) || s(j, "passnew").length() < 8)
				return new Reply(400, "Password not changed");
			u.put("password", s(j, "passnew"));
			return "OK";
		case "/api/settings/voiceNick":
			if ((u = users.get(s(in, "idUser"))) == null)
				return null;
			String nick = store(s(in, "content"), newId() + ".opus");
			if (nick == null)
				return new Reply(400, "No audio");
			u.put("voiceNick", nick);
			u.put("voiceNickDuration", s(in, "voicenickduration"));
			return nick;
		case "/api/cuaq/upload":
		case "/api/cuaq/comment":
			c = new LinkedHashMap<>(in);
			boolean comment = p.endsWith("comment");
			if (comment && !cuaqs.containsKey(s(c, "idCuaq")))
				return null;
			if (!users.containsKey(s(c, "userId")))
				return new Reply(400, "Unknown user");
			String id = newId(), audio = store(s(c.remove("content"), ""), id + ".opus");
			if (audio == null)
				return new Reply(400, "No audio");
			c.put("id", id);
			c.put("url", audio);
			if (comment) {
				comments.add(c);
				return withUser(c, "id");
			}
			c.put("url_corta", Long.toString(seq, 36));
			c.put("numViews", 0L);
			cuaqs.put(id, c);
			return packet(c, "id");
		case "/api/cuaq/view":
			if ((c = cuaqs.get(q.get("idCuaq"))) == null)
				return null;
			c.put("numViews", (Long) c.get("numViews") + 1);
			return "OK";
		case "/api/cuaq/like":
		case "/api/cuaq/addRecuaq":
			List<String> pair = List.of(String.valueOf(q.get("idCuaq")), String.valueOf(q.get("idUser")));
			List<List<String>> list = p.endsWith("like") ? likes : recuaqs;
			if (!cuaqs.containsKey(pair.get(0)) || !users.containsKey(pair.get(1)))
				return null;
			if (!list.contains(pair))
				list.add(pair);
			return "OK";
		case "/api/cuaq/cuaqbyid":
			c = cuaqs.get(q.get("cuaqId"));
			return c == null ? null : packet(c, "id");
		case "/api/cuaq/all":
			u = byName(s(q, "username"));
			String owner = u != null ? s(u, "id") : s(q, "username");
			return cuaqs.values().stream().filter(o -> s(o, "userId").equals(owner)).map(o -> packet(o, "id")).toList();
		case "/api/getCuaqsLikes":
			return likes.stream().filter(l -> l.get(1).equals(q.get("idUser"))).map(l -> packet(cuaqs.get(l.get(0)), "id")).toList();
		case "/stand-in/forgetCuaqs": // not the app's: lets a test start from a server where nobody has published
			cuaqs.clear();
			comments.clear();
			likes.clear();
			recuaqs.clear();
			return "OK";
		// Twitter (signpost OAuth 1.0a and twitter4j 3.0.5 on the 1.1 API)
		case "/oauth/request_token":
			// Gives a fresh random token and secret without checking the request's OAuth signature
			// or consumer key, which Twitter checks and refuses when wrong;
			// oauth_callback_confirmed is true here whatever the request sent.
			return "oauth_token=" + token() + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true";
		case "/oauth/access_token":
			// Twitter answers with the account that authorized the request token; here the account
			// id is the hash of the verifier, so any verifier string makes an account, and the
			// same verifier always gives the same one. For example, two logins that bring the same
			// verifier both get user_id equal to that verifier's hashCode with its sign bit
			// cleared.
			String verifier = oauth(x, raw, "oauth_verifier"), tw = "" + (verifier.hashCode() & 0x7fffffff);
			if (verifier.isEmpty()) // the user denied access: Twitter's callback brings no verifier
				return new Reply(401, "Invalid request token");
			return "oauth_token=" + tw + "-" + token() + "&oauth_token_secret=" + token() + "&user_id=" + tw + "&screen_name=tw" + tw;
		case "/1.1/account/verify_credentials.json":
			// Twitter answers an invalid or revoked token with 401; here every token, even a
			// missing one, gives a user. The id is the token's part before the first hyphen when
			// that part is 1 to 18 digits, else the token's hash.
			return twitterUser(oauth(x, raw, "oauth_token"));
		case "/1.1/statuses/update.json":
			Map<String, Object> status = new LinkedHashMap<>();
			// Twitter refuses a status that repeats a recent one of the same account and limits
			// its length; this stub keeps and returns each status as sent. Its id comes from the
			// same counter that newId uses, so ids of tweets and of records interleave.
			status.put("id", ++seq);
			status.put("id_str", "" + seq);
			status.put("text", s(j, "status"));
			status.put("created_at", twitterDate());
			status.put("user", twitterUser(oauth(x, raw, "oauth_token")));
			tweets.add(status);
			return status;
		case "/1.1/statuses/user_timeline.json":
			// Twitter's user_timeline lists newest first, honours count, since_id and max_id, and
			// also takes screen_name; here every tweet of the user comes back oldest first,
			// matched only by user_id, with other parameters ignored.
			return tweets.stream().filter(t -> ((Map<?, ?>) t.get("user")).get("id_str").equals(q.get("user_id"))).toList();
		}
		if (p.startsWith("/media/"))
			return media.get(p.substring(7));
		if (p.startsWith("/api/cuaqs/") || p.startsWith("/api/users/"))
			return paged(p.split("/"));
		// Facebook SDK 3.20: GET /v2.2/me and POST /v2.2/me/feed, all parameters in the query
		if (p.endsWith("/me"))
			return facebookUser(s(q, "access_token"));
		if (p.endsWith("/me/feed")) {
			Map<String, Object> post = new LinkedHashMap<>(q);
			// Facebook refuses a feed post without publish permission for the token; here any
			// token posts. The post keeps every query parameter as sent, and its id is the token's
			// user id, an underscore and the next counter value.
			post.put("id", facebookUser(s(q, "access_token")).get("id") + "_" + ++seq);
			fbPosts.add(post);
			return Map.of("id", post.get("id"));
		}
		return null;
	}

	// /api/cuaqs/<list>/<uid>[/<q>]/<gt|lt>/<n>/<target|none> and /api/users/<list>/<uid>[/<q>]/<gt|lt>/<n>/<target|none>;
	// /api/users/suggestions/random/<uid>/<n>
	static Object paged(String[] s) {
		String uid = s[4], dir = s[s.length - 3], target = s[s.length - 1], term = s.length > 8 ? s[5].toLowerCase() : "";
		List<String> followed = follows.stream().filter(f -> f.get(0).equals(uid)).map(f -> f.get(1)).toList();
		if (s[2].equals("users")) {
			List<Map<String, Object>> l = new ArrayList<>(users.values());
			Collections.reverse(l);
			if (s[3].equals("suggestions")) {
				l.removeIf(o -> o.get("id").equals(s[5]) || follows.contains(List.of(s[5], o.get("id"))));
				Collections.shuffle(l);
				return page(l, "gt", Integer.parseInt(s[6]), "none", "users", StandInServer::friend);
			}
			l.removeIf(o -> !s(o, "username").toLowerCase().contains(term));
			return page(l, dir, Integer.parseInt(s[s.length - 2]), target, "users", StandInServer::friend);
		}
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : cuaqs.values()) {
			String id = s(c, "id");
			boolean in = switch (s[3]) {
			case "timeline" -> !s(c, "userId").equals(uid) && !Boolean.FALSE.equals(c.get("isPublic"));
			case "followedCuaqs" -> followed.contains(s(c, "userId")) || recuaqs.stream().anyMatch(r -> r.get(0).equals(id) && followed.contains(r.get(1)));
			case "allCuaqs" -> !Boolean.FALSE.equals(c.get("isPublic"));
			case "findOrientation" -> (s(c, "title") + "\n" + s(c, "tags")).replace(" ", "").toLowerCase().contains(term);
			case "nCuaqsofUser" -> s(c, "userId").equals(uid);
			case "likedCuaqs" -> likes.contains(List.of(id, uid));
			default -> false;
			};
			if (in)
				l.add(0, c);
		}
		Map<String, Object> e = page(l, dir, Integer.parseInt(s[s.length - 2]), target, "cuaqs", o -> packet(o, "_id"));
		e.put("totalCuaqs", l.size());
		return e;
	}

	// l is newest first; lt: the n just older than target, gt: the n just newer, none: the n newest
	static Map<String, Object> page(List<Map<String, Object>> l, String dir, int n, String target, String key, Function<Map<String, Object>, Object> out) {
		List<Map<String, Object>> c = target.equals("none") ? l : l.stream().filter(o -> Integer.signum(s(o, "id").compareTo(target)) == (dir.equals("lt") ? -1 : 1)).toList();
		List<Map<String, Object>> pg = !target.equals("none") && dir.equals("gt") ? c.subList(Math.max(0, c.size() - n), c.size()) : c.subList(0, Math.min(n, c.size()));
		Map<String, Object> e = new LinkedHashMap<>();
		e.put(key + "List", pg.stream().map(out).toList());
		e.put(key + "ListLength", pg.size());
		e.put("areThereMore", c.size() > pg.size());
		return e;
	}

	static Object register(Map<String, Object> in, String twitterKey) {
		String mail = s(in, "email");
		if (s(in, "username").isEmpty())
			return new Reply(400, "Username missing");
		if (byName(s(in, "username")) != null)
			return new Reply(409, "Username alredy registered");
		if (!mail.isEmpty() && users.values().stream().anyMatch(o -> mail.equalsIgnoreCase(s(o, "email"))))
			return new Reply(409, "Email alredy registered");
		if (twitterKey != null && users.values().stream().anyMatch(o -> twitterKey.equals(o.get("twitterKey"))))
			return new Reply(409, "Twitter alredy registered");
		Map<String, Object> u = new HashMap<>(in);
		u.put("id", newId());
		u.put("twitterKey", twitterKey);
		users.put(s(u, "id"), u);
		return u.get("id");
	}

	// the Twitter account of a login: idTWitter when sent, else the user id that starts a Twitter access token
	static String twitterKey(Map<String, Object> in) {
		String id = s(in, "idTWitter"), token = s(in, "oauthTokenTW");
		return !id.isEmpty() && !id.equals("null") ? id : token.split("-")[0];
	}

	static Map<String, Object> userInfo(Map<String, Object> u) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : List.of("id", "username", "info1", "info2", "urlImage", "voiceNick", "voiceNickDuration"))
			o.put(k, u.get(k));
		o.put("name", u.get("username"));
		o.put("followed", follows.stream().filter(f -> f.get(0).equals(u.get("id"))).map(f -> f.get(1)).toList());
		o.put("followers", follows.stream().filter(f -> f.get(1).equals(u.get("id"))).map(f -> f.get(0)).toList());
		return o;
	}

	static Object friend(Map<String, Object> u) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : List.of("id", "username", "info1"))
			o.put(k, u.get(k));
		o.put("url", u.get("urlImage"));
		return o;
	}

	// a cuaq or comment with its author's current name and photo, its id under idKey
	static Map<String, Object> withUser(Map<String, Object> c, String idKey) {
		Map<String, Object> o = new LinkedHashMap<>(c);
		Map<String, Object> u = users.get(s(c, "userId"));
		o.put("username", u.get("username"));
		o.put("userImageURL", u.get("urlImage"));
		o.put(idKey, o.remove("id"));
		return o;
	}

	static Map<String, Object> packet(Map<String, Object> c, String idKey) {
		Map<String, Object> o = withUser(c, idKey);
		o.put("likes", likes.stream().filter(l -> l.get(0).equals(c.get("id"))).map(l -> l.get(1)).toList());
		List<Object> cs = new ArrayList<>();
		for (Map<String, Object> m : comments)
			if (m.get("idCuaq").equals(c.get("id")))
				cs.add(0, withUser(m, idKey));
		o.put("commentsCuaqs", cs);
		return o;
	}

	static Map<String, Object> twitterUser(String accessToken) {
		String id = accessToken.split("-")[0].matches("\\d{1,18}") ? accessToken.split("-")[0] : "" + (accessToken.hashCode() & 0x7fffffff);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", Long.valueOf(id));
		o.put("id_str", id);
		o.put("name", "tw" + id);
		o.put("screen_name", "tw" + id);
		o.put("created_at", twitterDate());
		return o;
	}

	/**
	 * Facebook's /me rejects an invalid token and gives the real profile of its owner; here any
	 * access_token, even a missing one, gives a profile whose id is the token's hash with the sign
	 * bit cleared, so one token always maps to the same user. The email is always made from that
	 * id, never the account's own.
	 */
	static Map<String, Object> facebookUser(String accessToken) {
		String id = "" + (accessToken.hashCode() & 0x7fffffff);
		return Map.of("id", id, "name", "fb" + id, "username", "fb" + id, "email", "fb" + id + "@facebook.example");
	}

	static String twitterDate() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
	}

	static String oauth(HttpExchange x, String raw, String key) {
		Matcher m = Pattern.compile(key + "=\"?([^\"&,\\s]*)").matcher(x.getRequestHeaders().getFirst("Authorization") + "&" + x.getRequestURI().getRawQuery() + "&" + raw);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
	}

	static String token() {
		return Long.toHexString(random.nextLong());
	}

	static String newId() {
		return START + String.format("%016x", ++seq);
	}

	static Map<String, Object> byName(String name) {
		return users.values().stream().filter(o -> s(o, "username").equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	// stores Base64 (line breaks allowed) as /media/<name>; null when there is nothing to store
	static String store(String base64, String name) {
		byte[] b = Base64.getMimeDecoder().decode(base64);
		if (b.length == 0)
			return null;
		media.put(name, b);
		return MEDIA_URL + name;
	}

	static String s(Map<?, ?> m, String k) {
		return s(m == null ? null : m.get(k), "");
	}

	static String s(Object v, String dflt) {
		return v == null ? dflt : v.toString();
	}

	/** Bodies are JSON, read as UTF-8 as a JSON backend reads them. */
	static String text(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&"))
			if (kv.indexOf('=') > 0)
				m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}

	// compact JSON, ASCII only; null members are left out
	static String json(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringJoiner sj = new StringJoiner(",", "{", "}");
			m.forEach((k, v) -> {
				if (v != null)
					sj.add(json(k) + ":" + json(v));
			});
			return sj.toString();
		}
		if (o instanceof Collection<?> c) {
			StringJoiner sj = new StringJoiner(",", "[", "]");
			c.forEach(v -> sj.add(json(v)));
			return sj.toString();
		}
		if (o == null || o instanceof Number || o instanceof Boolean)
			return String.valueOf(o);
		StringBuilder b = new StringBuilder("\"");
		for (char ch : o.toString().toCharArray())
			b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 32 || ch > 126 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		return b.append('"').toString();
	}

	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == (c == '{' ? '}' : ']'))
					i++;
				else
					do {
						space();
						if (c == '[')
							l.add(value());
						else {
							String k = string();
							space();
							i++;
							m.put(k, value());
						}
						space();
					} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"')
				return string();
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String t = s.substring(start, i);
			return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : t.matches("-?\\d{1,18}") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}

		String string() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else
						c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
				b.append(c);
			}
			return b.toString();
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
