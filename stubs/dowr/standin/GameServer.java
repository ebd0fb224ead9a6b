/*
 * Stands in for the game's HTTP server: every endpoint of ApiEndpoints the app calls, the voice upload
 * (up.php), the help video (play-video-help) and the images and media its answers name. Plain: it
 * listens on loopback and computes each answer from the request and a small in-memory state.
 */
package dowr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	/** One user of the app, as the server keeps it. */
	public static class User {
		public final String id;
		public int coin = 50;
		public String device, gcmToken, mobile, referrer, spinDay;
		/** How many set-gcm-token requests arrived. */
		public int gcmTokenUploads;
		/** The last set-user-profile data, and what set-judge and set-dificult-grade received. */
		public JSONObject profile;
		public final List<JSONObject> reports = new ArrayList<>();
		/** Bought category ids, each with the time it was bought (its max_created). */
		public final Map<String, Long> bought = new HashMap<>();
		public final List<JSONObject> words = new ArrayList<>();
		public final List<String> videos = new ArrayList<>();
		final Set<String> offers = new HashSet<>();
		int spins;
		int[] spin;

		User(String id) {
			this.id = id;
		}
	}

	/** What get-version answers; a test may raise it to see the update prompt. */
	public static volatile int latestVersion = 11;
	/** A test's switch: while down, each request's connection is closed unanswered (counted in refused). */
	public static volatile boolean down;
	public static volatile int refused;

	static final long CREATED = 1600000000L;
	static final int[] WHEEL = {5, 10, 20, 50, 5, 15, 30, 100};
	// id, name, img, cat_order, price, then the category's words
	static final String[][] CATS = {
			{"1", "اشیاء منزل", "ashiamanzel.drawable", "1", "0", "یخچال", "مبل", "فرش", "قاشق", "آینه", "جارو"},
			{"2", "دیجیتال", "digital.drawable", "7", "150", "موبایل", "لپ تاپ", "هدفون", "شارژر", "کیبورد", "دوربین"},
			{"3", "انسان", "ensan.drawable", "12", "200", "دندان", "ابرو", "زانو", "شانه", "انگشت", "قلب"},
			{"4", "اصطلاحات", "farsi.drawable", "15", "250", "آب زیر کاه", "سر به هوا", "دل شکسته", "زبان دراز", "چشم سفید", "دست و دلباز"},
			{"5", "فوتبال", "football.drawable", "17", "300", "دروازه", "پنالتی", "کرنر", "داور", "آفساید", "هافبک"},
			{"6", "جانوران", "janevaran.drawable", "3", "0", "زرافه", "کانگورو", "پنگوئن", "عقاب", "خرگوش", "لاک پشت"},
			{"7", "خودرو", "khodro.drawable", "8", "150", "ترمز", "فرمان", "لاستیک", "کاپوت", "آمبولانس", "تاکسی"},
			{"8", "خوراکی", "khoraki.drawable", "2", "0", "قورمه سبزی", "پیتزا", "بستنی", "کباب", "آش رشته", "سالاد"},
			{"9", "مدرسه", "madrese.drawable", "10", "200", "تخته سیاه", "مداد", "زنگ تفریح", "کارنامه", "معلم", "دفتر"},
			{"10", "مشاغل", "mashghel.drawable", "4", "100", "نانوا", "خلبان", "آرایشگر", "نجار", "پرستار", "آتش نشان"},
			{"11", "معروف ها", "mashahir.drawable", "16", "300", "حافظ", "سعدی", "فردوسی", "مولوی", "خیام", "نظامی"},
			{"12", "موسیقی", "moosighi.drawable", "9", "150", "گیتار", "ویولن", "سنتور", "پیانو", "تنبک", "کمانچه"},
			{"13", "دهه 60", "nosta.drawable", "14", "200", "نوار کاست", "آتاری", "ضبط صوت", "کوپن", "گرامافون", "چرخ خیاطی"},
			{"14", "شهر و کشور", "shahr.drawable", "13", "200", "تهران", "اصفهان", "ژاپن", "برزیل", "شیراز", "مصر"},
			{"15", "طبیعت", "tabiat.drawable", "6", "100", "آبشار", "کوه", "جنگل", "رنگین کمان", "کویر", "دریاچه"},
			{"16", "ورزشی", "varzeshi.drawable", "5", "100", "کشتی", "والیبال", "شنا", "تنیس", "دوومیدانی", "وزنه برداری"},
			{"17", "ظاهر شخصی", "zaher.drawable", "11", "200", "عینک", "سبیل", "ریش", "کچل", "خال", "کک و مک"},
			{"18", "پوشاک", "img/cat18.png", "18", "150", "کلاه", "شلوار", "کراوات", "دستکش", "جوراب", "پالتو"}};
	// id, title (the banner's image for type 11), price1 (the price before the discount), price2 (the price paid), count, sku, type, meta
	static final String[][] PACKAGES = {
			{"1", "200 سکه", "5000", "5000", "200", "coin200", "0", ""},
			{"2", "500 سکه", "12000", "10000", "500", "coin500", "1", ""},
			{"3", "1000 سکه", "24000", "18000", "1000", "coin1000", "2", ""},
			{"4", "3500 سکه", "70000", "50000", "3500", "coin3500", "3", ""},
			{"5", "img/special.png", "150000", "90000", "5000", "coin5000", "11", "3|coin5000"}};
	static final byte[] VIDEO = "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom".getBytes(StandardCharsets.ISO_8859_1);
	static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	static final Map<String, User> users = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>(), owners = new HashMap<>();
	static final Set<String> tokens = new HashSet<>();
	static final List<byte[]> voices = new ArrayList<>(List.of(silence()));
	static String address;
	static long clock = CREATED;

	/** Starts both servers once per JVM (port 0: any free one) and returns "127.0.0.1:PORT". */
	public static synchronized String start(int port) {
		for (int tries = 0; address == null; tries++) {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				try {
					SocketServer.start(http.getAddress().getPort() + 1);
				} catch (IOException e) {
					http.stop(0);
					if (port != 0 || tries > 20)
						throw e;
					continue;
				}
				http.createContext("/", GameServer::handle);
				http.setExecutor(Executors.newCachedThreadPool(SocketServer::daemon));
				http.start();
				address = "127.0.0.1:" + http.getAddress().getPort();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return address;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("dowr.server=" + start(args.length > 0 ? Integer.parseInt(args[0]) : 18082));
		Thread.currentThread().join();
	}

	/** The user the server knows by this id, or null. */
	public static synchronized User user(String id) {
		return users.get(id);
	}

	/** The sign-up code "sent" to this mobile, or null. */
	public static synchronized String code(String mobile) {
		return codes.get(mobile);
	}

	/** Bytes of the n-th uploaded voice clue (0 is the server's own silent clue). */
	public static synchronized byte[] voice(int n) {
		return voices.get(n);
	}

	static String url(String path) {
		return "http://" + address + "/" + path;
	}

	static void handle(HttpExchange x) throws IOException {
		if (down) {
			refused++;
			x.close();
			return;
		}
		String path = x.getRequestURI().getPath(), type = "application/json";
		byte[] out;
		int code = 200;
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			if (x.getRequestMethod().equals("GET")) {
				if (path.startsWith("/img/")) {
					type = "image/png";
					out = png(path);
				} else if (path.startsWith("/voice/")) {
					type = path.equals("/voice/0") ? "audio/wav" : "audio/3gpp";
					out = voice(Integer.parseInt(path.substring(7)));
				} else if (path.startsWith("/video/") || path.endsWith("/play-video-help")) {
					type = "video/mp4";
					out = VIDEO;
				} else
					throw new IndexOutOfBoundsException(path);
			} else {
				JSONObject answer;
				synchronized (GameServer.class) {
					answer = answer(path.substring(path.lastIndexOf('/') + 1), x, body);
				}
				out = ascii(answer.toString());
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			code = 404;
			out = ascii(err("not found").toString());
		} catch (Exception e) {
			code = 500;
			out = ascii(err(String.valueOf(e)).toString());
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static JSONObject answer(String endpoint, HttpExchange x, byte[] body) throws JSONException {
		if (endpoint.equals("up.php")) {
			String[] file = multipart(x, body).get("file");
			if (file == null || file[0] == null)
				return json("status", "0");
			voices.add(file[1].getBytes(StandardCharsets.ISO_8859_1));
			return json("status", "1", "url", url("voice/" + (voices.size() - 1)));
		}
		if (endpoint.equals("set-video")) {
			Map<String, String[]> parts = multipart(x, body);
			User u = users.get(parts.containsKey("user_id") ? text(parts.get("user_id")[1]) : "");
			String[] video = parts.get("video");
			String entry = video == null ? null : video[0] + ":" + video[1].length();
			if (u == null || video == null || video[0] == null || u.videos.contains(entry))
				return json("result", "no", "error", "refused", "title", "خطا", "description",
						u != null && u.videos.contains(entry) ? "این ویدیو قبلا در مسابقه ثبت شده است" : "ویدیو دریافت نشد");
			u.videos.add(entry);
			return ok("title", "تبریک", "description", "ویدیوی شما دریافت شد و پس از بررسی در مسابقه شرکت داده می شود");
		}
		String form = "{}";
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
			if (pair.startsWith("data="))
				form = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
		JSONObject d = new JSONObject(form);
		long since = Long.parseLong(d.optString("time", "0"));
		if (endpoint.equals("check-user")) {
			String device = d.optString("id", d.optString("user_id", d.optString("mobile_model")));
			User user = users.values().stream().filter(v -> device.equals(v.device)).findFirst().orElse(null);
			if (user == null) {
				users.put((user = new User("" + (1001 + users.size()))).id, user);
				user.device = device;
			}
			return ok("user_id", user.id, "coin", "" + user.coin);
		}
		if (endpoint.equals("full-version")) {
			if (!d.optString("sku").equals("FullVersion") || d.optString("token").isEmpty())
				return err("not_buy");
			if (!tokens.add(d.optString("token")))
				return err("open_before");
			for (String[] c : CATS)
				if (users.containsKey(d.optString("user_id")))
					users.get(d.optString("user_id")).bought.put(c[0], ++clock);
			return ok();
		}
		User u = users.get(d.optString("user_id"));
		if (u == null)
			return err("کاربر شناخته نشد");
		JSONArray data = new JSONArray();
		switch (endpoint) {
			case "get-category":
				for (String[] c : CATS)
					if (u.bought.getOrDefault(c[0], CREATED) > since)
						data.put(json("cat_id", Integer.parseInt(c[0]), "name", c[1], "img", c[2].startsWith("img/") ? url(c[2]) : c[2],
								"cat_order", c[3], "user_id", c[4].equals("0") || u.bought.containsKey(c[0]) ? u.id : JSONObject.NULL,
								"price", c[4], "status", "1", "max_created", "" + u.bought.getOrDefault(c[0], CREATED)));
				return ok("data", data);
			case "get-word":
				for (String[] c : CATS)
					for (int i = 5, id; i < c.length; i++)
						if (CREATED + (id = Integer.parseInt(c[0]) * 100 + i) > since)
							data.put(json("id", "" + id, "category_id", c[0], "word", c[i], "difficult_ratio", "" + (1 + i % 3),
									"status", "1", "created", "" + (CREATED + id)));
				return ok("data", data);
			case "get-video-list":
				for (int i = 1; i <= 3; i++)
					if (CREATED + i > since)
						data.put(json("id", "" + i, "image", url("img/video" + i + ".png"), "url", url("video/" + i),
								"status", "1", "created", "" + (CREATED + i)));
				return ok("data", data);
			case "get-list-coin":
				for (String[] p : PACKAGES)
					if (CREATED + Long.parseLong(p[0]) > since)
						data.put(json("id", p[0], "title", p[1].startsWith("img/") ? url(p[1]) : p[1], "price1", p[2], "price2", p[3],
								"count", p[4], "sku", p[5], "type", p[6], "meta", p[7], "status", "1", "created", "" + (CREATED + Long.parseLong(p[0]))));
				return ok("data", data);
			case "get-news-list":
				String[] news = {"خوش آمدید", "لیست پوشاک اضافه شد"};
				for (int i = 0; i < news.length; i++)
					if (CREATED + i + 1 > since)
						data.put(json("id", "" + (i + 1), "title", news[i], "image", url("img/news" + (i + 1) + ".png"),
								"description", news[i] + ". برای دیدن لیست ها به صفحه اصلی بروید.", "action_type", "0",
								"version_start", "0", "version_end", "1000", "status", "1", "created", "" + (CREATED + i + 1)));
				return ok("data", data);
			case "get-default":
				return ok("coin", "" + u.coin, "data", json("id", "1", "update_time", "0", "update_title", "نسخه جدید",
						"update_text", "نسخه جدید بازی آماده است", "update_link", "", "update_link_text", "دانلود",
						"moaref_coin_from", "50", "moaref_coin_to", "100", "help_text", "کلمه را بدون گفتن خود کلمه برای هم تیمی هایت توضیح بده.",
						"video_info", "از بازی خود فیلم بگیرید و در مسابقه شرکت کنید.", "video_help", "ویدیوهای برگزیده هر هفته در صفحه ویدیوها پخش می شوند.",
						"roulette", JSONObject.NULL));
			case "get-version":
				return ok("data", json("version", latestVersion, "mforce", 0, "title", "نسخه جدید", "text", "نسخه " + latestVersion + " بازی آماده است"));
			case "register":
				if (d.optString("mobile").length() < 4)
					return err("شماره موبایل نامعتبر است");
				codes.put(d.optString("mobile"), "" + (1000 + Math.floorMod(d.optString("mobile").hashCode(), 9000)));
				return ok();
			case "set-register":
				if (!d.optString("code").equals(codes.get(d.optString("mobile"))))
					return err("کد وارد شده اشتباه است");
				User owner = users.get(owners.computeIfAbsent(d.optString("mobile"), m -> u.id));
				owner.mobile = d.optString("mobile");
				return ok("user_id", owner.id);
			case "set-user-profile":
				u.profile = d;
				return ok("user_id", u.id);
			case "check-buy":
				for (String[] p : PACKAGES)
					if (p[5].equals(d.optString("sku")) && !d.optString("token").isEmpty()) {
						if (!tokens.add(d.optString("token")))
							return err("این خرید قبلا ثبت شده است");
						u.coin += Integer.parseInt(p[4]);
						return ok("coin", "" + u.coin);
					}
				return err("خرید تایید نشد");
			case "buy-category":
				for (String[] c : CATS)
					if (c[0].equals(d.optString("category_id"))) {
						if (u.bought.containsKey(c[0]) || c[4].equals("0"))
							return err("این لیست را قبلا خریده اید");
						if (u.coin < Integer.parseInt(c[4]))
							return err("سکه کافی ندارید");
						u.coin -= Integer.parseInt(c[4]);
						u.bought.put(c[0], ++clock);
						return ok("coin", "" + u.coin);
					}
				return err("لیست پیدا نشد");
			case "set-moaref":
				User referrer = users.get(d.optString("moaref_id"));
				if (u.referrer != null)
					return err("شما قبلا معرف خود را ثبت کرده اید");
				if (referrer == null || referrer == u)
					return err("کد معرف نامعتبر است");
				u.referrer = referrer.id;
				u.coin += 100; // moaref_coin_to, as get-default says
				referrer.coin += 50; // moaref_coin_from
				return ok("coin", "" + u.coin);
			case "free-coin":
				int num = d.optInt("num", -1), coins = num == 0 ? 10 : 20;
				if (num < 0 || num > 2 || num > 0 && !u.offers.add("" + num))
					return err("این جایزه قابل دریافت نیست");
				u.coin += coins;
				return ok("data", "" + coins);
			case "set-reward-roulette":
				if (u.spin == null)
					return err("اول گردونه را بگیرید");
				u.coin += u.spin[2];
				u.spins++;
				u.spinDay = LocalDate.now().toString();
				u.spin = null; // and on as get-roulette, with the next spin
			case "get-roulette":
				if (u.spin == null) {
					int segment = (u.spins * 5 + 3) % WHEEL.length;
					u.spin = new int[]{segment * 360 / WHEEL.length + 180 / WHEEL.length,
							LocalDate.now().toString().equals(u.spinDay) ? 10 : 0, WHEEL[segment]};
				}
				return ok("degree", u.spin[0], "price", u.spin[1], "reward", u.spin[2], "user_coin", "" + u.coin,
						"content", "جایزه این دور: " + u.spin[2] + " سکه", "image", JSONObject.NULL);
			case "set-dificult-grade":
				d.put("data", new JSONArray(d.optString("data"))); // and kept as set-judge keeps its text
			case "set-judge":
				u.reports.add(d);
				return ok();
			case "set-gcm-token":
				u.gcmToken = d.optString("gcm_token");
				u.gcmTokenUploads++;
				return ok();
			case "get-add-words":
				return ok("data", new JSONArray(u.words));
			case "get-addword-category":
				for (String[] c : CATS)
					data.put(json("name", c[1], "id", c[0], "coin", "5"));
				return ok("data", data);
			case "get-category-help":
			case "set-new-word":
				String[] category = Arrays.stream(CATS).filter(c -> c[0].equals(d.optString("category"))).findFirst().orElse(null);
				String word = d.optString("word").trim();
				if (endpoint.equals("get-category-help"))
					return ok("data", category == null ? "" : "کلمه هایی از لیست " + category[1] + " بفرستید، مثل " + category[5] + " یا " + category[6] + ".");
				if (word.isEmpty() || category == null)
					return ok("data", "no");
				if (Arrays.stream(CATS).anyMatch(c -> Arrays.asList(c).subList(5, c.length).contains(word))
						|| users.values().stream().anyMatch(v -> v.words.stream().anyMatch(w -> w.optString("word").equals(word))))
					return ok("data", "repeatetive");
				u.words.add(json("word", word, "status_word", "2", "status_category", "0", "accept_description", "",
						"coin", "5", "list_name", category[1]));
				return ok("data", "yes");
			default:
				throw new IndexOutOfBoundsException(endpoint);
		}
	}

	static JSONObject json(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return new JSONObject(map);
	}

	static JSONObject ok(Object... pairs) {
		return json(Stream.concat(Stream.of("result", "yes"), Arrays.stream(pairs)).toArray());
	}

	static JSONObject err(String error) {
		return json("result", "no", "error", error);
	}

	/** Multipart form fields by name: {file name or null, content as ISO-8859-1 text}. */
	static Map<String, String[]> multipart(HttpExchange x, byte[] body) {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, String[]> parts = new HashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			String header = part.substring(0, Math.max(head, 0));
			Matcher name = NAME.matcher(header), file = FILE.matcher(header);
			if (head >= 0 && name.find())
				parts.put(name.group(1), new String[]{file.find() ? text(file.group(1)) : null,
						part.substring(head + 4, Math.max(head + 4, part.length() - 2))});
		}
		return parts;
	}

	static String text(String iso) {
		return new String(iso.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** JSON text with every non-ASCII character escaped, so any reader's charset reads it right. */
	static byte[] ascii(String json) {
		StringBuilder s = new StringBuilder();
		for (char c : json.toCharArray())
			s.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return s.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, path.hashCode() | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** One second of silence as an 8 kHz 8-bit WAV: the clue of the players the server plays. */
	static byte[] silence() {
		ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(8000);
		while (b.hasRemaining())
			b.put((byte) 128);
		return b.array();
	}
}
