// Stand-in for the app's servers (update, API, upload): one small HTTP server on port 80 that
// stubs/hosts points update-server.example, api-server.example, upload-host.example and
// upload.example at. It answers api.php?cz=... from a JSON data file that it re-reads on every
// request (so a run or test can change it), serves files/ (the update package), stores
// uploadfile.php's multipart uploads and FootVideoActivity2's socket uploads (a header line
// "total=..;current=..;customerid=..;updiv=0" then the bytes from current on) in an upload folder.
// JSON goes through org.json, which android-all holds. Run alone with that jar on the class path:
// java -cp android-all.jar stubs/server/JiaoduServer.java [data.json [uploads-dir]]
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoduServer {
	static volatile Path data = Paths.get("stubs/server/data.json");
	static volatile Path uploads = Paths.get("target/uploads");
	static final Path FILES = Paths.get("stubs/server/files");

	public static void main(String[] args) throws Exception {
		if (!start(args.length > 0 ? Paths.get(args[0]) : data, args.length > 1 ? Paths.get(args[1]) : uploads)) {
			System.out.println("port 80 is taken: a server is already there");
			return;
		}
		System.out.println("JiaoduServer on port 80, data " + data + ", uploads " + uploads);
		Thread.currentThread().join();
	}

	// One server a JVM, even where a test framework loads this class more than once: the listening
	// thread, named JiaoduServer, is found by its name.
	static Thread running() {
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("JiaoduServer") && t.isAlive()) return t;
		return null;
	}

	/** Starts the server once; false when port 80 is already taken. */
	public static synchronized boolean start(Path dataFile, Path uploadDir) throws IOException {
		data = dataFile;
		uploads = uploadDir;
		if (running() != null) return true;
		ServerSocket listening = new ServerSocket();
		try {
			listening.setReuseAddress(true);
			listening.bind(new InetSocketAddress(80));
			listening.setSoTimeout(100);
		} catch (BindException e) {
			listening.close();
			return false;
		}
		Files.createDirectories(uploads);
		Thread accept = new Thread(() -> {
			try (ServerSocket l = listening) {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Socket socket = l.accept();
						socket.setSoTimeout(0);
						new Thread(() -> serve(socket)).start();
					} catch (SocketTimeoutException e) {
						// look at the interrupt flag again
					}
				}
			} catch (IOException e) {
				System.err.println("JiaoduServer: " + e);
			}
		}, "JiaoduServer");
		accept.setDaemon(true);
		accept.start();
		return true;
	}

	/** Stops the server of this JVM and frees port 80. */
	public static synchronized void stop() throws InterruptedException {
		Thread t = running();
		if (t != null) {
			t.interrupt();
			t.join();
		}
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String first = line(in);
			if (first == null) return;
			if (first.startsWith("total=")) {
				socketUpload(first, in);
				return;
			}
			Map<String, String> headers = new HashMap<>();
			for (String h; (h = line(in)) != null && !h.isEmpty();) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String target = first.split(" ")[1];
			String path = target.split("\\?")[0];
			Map<String, String> params = form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
			String type = headers.getOrDefault("content-type", "");
			byte[][] file = new byte[1][];
			if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), params, file);
			else params.putAll(form(new String(body, StandardCharsets.UTF_8)));
			byte[] answer;
			String contentType = "application/json; charset=utf-8";
			int code = 200;
			if (path.endsWith("/api.php")) {
				answer = api(params).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/uploadfile.php")) {
				answer = upload(params, file[0]).getBytes(StandardCharsets.UTF_8);
			} else if (Files.isRegularFile(FILES.resolve(path.substring(path.lastIndexOf('/') + 1)))) {
				answer = Files.readAllBytes(FILES.resolve(path.substring(path.lastIndexOf('/') + 1)));
				contentType = "application/vnd.android.package-archive";
			} else {
				code = 404;
				answer = "not found".getBytes(StandardCharsets.UTF_8);
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + contentType
					+ "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			System.err.println("JiaoduServer: " + e);
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	static void multipart(byte[] body, String boundary, Map<String, String> params, byte[][] file) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int headStart = at + mark.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
			int next = indexOf(body, mark, headStart);
			if (headEnd < 0 || next < 0) return;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				params.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				file[0] = value;
			} else {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- uploads ----

	// Marks the customer's video as uploaded and waiting for audit; false when there is no such customer.
	static synchronized boolean toAudit(String customerid) throws IOException {
		Map<String, Object> db = load();
		Map<String, Object> user = find(list(db, "users"), "customerid", customerid);
		if (user == null) return false;
		user.put("videostatus", "1");
		save(db);
		return true;
	}

	static String upload(Map<String, String> params, byte[] file) throws IOException {
		if (file == null || !toAudit(params.get("customerid"))) return result(0, "没有此用户或文件");
		Files.write(uploads.resolve(params.get("customerid") + "-" + params.get("file")), file);
		return result(1, "上传成功");
	}

	static void socketUpload(String head, InputStream in) throws IOException {
		Map<String, String> h = new HashMap<>();
		for (String part : head.split(";")) h.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
		long total = Long.parseLong(h.get("total")), current = Long.parseLong(h.get("current"));
		Path target = uploads.resolve(h.get("customerid") + "-socket.mp4");
		long length;
		try (RandomAccessFile raf = new RandomAccessFile(target.toFile(), "rw")) {
			raf.setLength(current);
			raf.seek(current);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) raf.write(buffer, 0, n);
			length = raf.length();
		}
		if (length == total) toAudit(h.get("customerid"));
	}

	// ---- api.php?cz=... ----

	static synchronized String api(Map<String, String> p) throws IOException {
		Map<String, Object> db = load();
		List<Object> users = list(db, "users");
		Map<String, Object> user = find(users, "customerid", p.get("customerid"));
		Map<String, Object> out = new LinkedHashMap<>();
		String cz = p.getOrDefault("cz", "");
		switch (cz) {
		case "getversion":
			return json(db.get("version"));
		case "login": {
			Map<String, Object> u = find(users, "mobile", p.get("mobile"));
			if (u == null || !u.get("password").equals(p.get("password"))) return result(0, "手机号或密码错误");
			out.put("customerid", u.get("customerid"));
			out.put("videostatus", u.get("videostatus"));
			break;
		}
		case "regist": {
			if (blank(p.get("mobile")) || blank(p.get("password"))) return result(0, "请填写手机号和密码");
			if (find(users, "mobile", p.get("mobile")) != null) return result(0, "该手机号已注册");
			Map<String, Object> u = new LinkedHashMap<>();
			u.put("customerid", String.valueOf(nextId(users, "customerid")));
			u.put("mobile", p.get("mobile"));
			u.put("password", p.get("password"));
			u.put("name", p.getOrDefault("name", ""));
			u.put("head", "1");
			u.put("videostatus", "-1");
			users.add(u);
			out.put("customerid", u.get("customerid"));
			break;
		}
		case "resetpwd": {
			Map<String, Object> u = find(users, "mobile", p.get("mobile"));
			if (u == null || blank(p.get("password"))) return result(0, "该手机号未注册");
			u.put("password", p.get("password"));
			break;
		}
		case "goods":
			out.put("list", list(db, "goods"));
			break;
		case "news":
			out.put("list", list(db, "messages"));
			break;
		default:
			if (user == null) return result(0, "请先登录");
			String id = (String) user.get("customerid");
			switch (cz) {
			case "userinfo":
				out.put("user", user);
				break;
			case "changeinfo":
				if (p.containsKey("mobile") && find(users, "mobile", p.get("mobile")) != null) return result(0, "该手机号已注册");
				for (String key : new String[] { "name", "mobile", "password", "head" }) {
					if (p.containsKey(key)) {
						if (blank(p.get(key))) return result(0, "内容不能为空");
						user.put(key, p.get(key));
					}
				}
				break;
			case "shootvideo":
				if ("-1".equals(user.get("videostatus"))) user.put("videostatus", "0");
				break;
			case "addcart": {
				Map<String, Object> goods = find(list(db, "goods"), "id", p.get("goodsid"));
				if (goods == null) return result(0, "没有此商品");
				Map<String, Object> item = new LinkedHashMap<>(goods);
				item.put("customerid", id);
				list(db, "carts").add(item);
				break;
			}
			case "cart":
				out.put("list", mine(list(db, "carts"), id));
				break;
			case "order": {
				List<Object> items = mine(list(db, "carts"), id);
				if (items.isEmpty()) return result(0, "购物车是空的");
				double total = 0;
				for (Object item : items) total += Double.parseDouble(String.valueOf(((Map<?, ?>) item).get("price")));
				Map<String, Object> order = new LinkedHashMap<>();
				order.put("id", String.valueOf(nextId(list(db, "orders"), "id")));
				order.put("customerid", id);
				order.put("items", items);
				order.put("total", String.valueOf(total));
				list(db, "orders").add(order);
				list(db, "carts").removeAll(items);
				out.put("id", order.get("id"));
				break;
			}
			case "orders":
				out.put("list", mine(list(db, "orders"), id));
				break;
			case "address":
				out.put("list", mine(list(db, "addresses"), id));
				break;
			case "saveaddress": {
				if (blank(p.get("name")) || blank(p.get("mobile")) || blank(p.get("address"))) return result(0, "请填写完整");
				List<Object> all = list(db, "addresses");
				Map<String, Object> a = find(all, "id", p.get("id"));
				if (a == null || !id.equals(a.get("customerid"))) {
					a = new LinkedHashMap<>();
					a.put("id", String.valueOf(nextId(all, "id")));
					a.put("customerid", id);
					all.add(a);
				}
				a.put("name", p.get("name"));
				a.put("mobile", p.get("mobile"));
				a.put("address", p.get("address"));
				break;
			}
			default:
				return result(0, "未知操作 " + cz);
			}
		}
		save(db);
		out.put("code", 1);
		return json(out);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String result(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg", msg);
		return json(m);
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> db, String key) {
		return (List<Object>) db.computeIfAbsent(key, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> find(List<Object> list, String key, String value) {
		for (Object o : list) if (value != null && value.equals(((Map<String, Object>) o).get(key))) return (Map<String, Object>) o;
		return null;
	}

	static List<Object> mine(List<Object> list, String customerid) {
		List<Object> out = new ArrayList<>();
		for (Object o : list) if (customerid.equals(((Map<?, ?>) o).get("customerid"))) out.add(o);
		return out;
	}

	static int nextId(List<Object> list, String key) {
		int max = 0;
		for (Object o : list) max = Math.max(max, Integer.parseInt(String.valueOf(((Map<?, ?>) o).get(key))));
		return max + 1;
	}

	// ---- the JSON data file ----

	static Map<String, Object> load() throws IOException {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> db = (Map<String, Object>) plain(new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)));
			return db;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static void save(Map<String, Object> db) throws IOException {
		Files.write(data, json(db).getBytes(StandardCharsets.UTF_8));
	}

	// org.json reads the file; the answers work on plain maps and lists of it.
	static Object plain(Object v) {
		if (v instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext();) {
				String key = keys.next();
				m.put(key, plain(((JSONObject) v).opt(key)));
			}
			return m;
		}
		if (v instanceof JSONArray) {
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).opt(i)));
			return l;
		}
		return v;
	}

	static String json(Object map) {
		return new JSONObject((Map<?, ?>) map).toString();
	}
}
