/*
 * Stands in for the game's socket server (the online mode): one JSON message a line, UTF-8; the app
 * sends {state, user_id, params...} and gets {state, data: {result}}. Plain: it keeps the rooms and who
 * joined them, and plays the other players' part from what the players send (the talker's word, the
 * clue handed to the guessers, the answers, the votes, the results). GameServer.start starts it.
 */
package dowr.standin;

import static dowr.standin.GameServer.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.ixvavan.www.dowr.socket.SocketClient;

public class SocketServer {

	record Room(String id, String name, int coin, int moustache) {
	}

	static class Player {
		final String id;
		String name;
		OutputStream out;
		Room room;
		int rounds, score, won;
		Round current, last;

		Player(String id) {
			this.id = id;
			name = "بازیکن " + id;
		}
	}

	static class Round {
		Player owner, talker;
		Round from;
		int page;
		String word, url, vote;
		boolean over;
		final List<JSONObject> rows = new ArrayList<>();
		final Set<Player> waiting = new HashSet<>();
	}

	/** The pages a player goes through, round after round: talker, guesser, voter, arbiter. */
	static final int[] PAGES = {0, 1, 3, 2};
	static final String[] BOTS = {"ربات سارا", "ربات علی"};
	static final String LETTERS = "ابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";
	static final List<Room> rooms = List.of(new Room("1", "اتاق آبی", 20, 3), new Room("2", "اتاق سبز", 50, 5),
			new Room("3", "اتاق طلایی", 100, 10));
	static final Map<String, Player> players = new HashMap<>();
	/** Each room's last clue a player recorded (state 3), with its word. */
	static final Map<Room, Round> clues = new HashMap<>();
	static final List<String> words = new ArrayList<>();
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(SocketServer::daemon);

	static {
		for (String[] c : GameServer.CATS)
			for (int i = 5; i < c.length; i++)
				if (c[i].length() <= 12)
					words.add(c[i]);
	}

	static void start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					daemon(() -> serve(s)).start();
				}
			} catch (IOException ignored) {
			}
		}).start();
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "game-server");
		t.setDaemon(true);
		return t;
	}

	static void serve(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				JSONObject m;
				try {
					m = new JSONObject(line);
				} catch (JSONException e) {
					continue; // the client's greeting, and anything else that is not JSON
				}
				synchronized (SocketServer.class) {
					handle(m, s.getOutputStream());
				}
			}
		} catch (IOException ignored) {
		}
	}

	static void handle(JSONObject m, OutputStream out) {
		String state = m.optString("state");
		Player p = players.computeIfAbsent(m.optString("user_id"), Player::new);
		p.out = out;
		Round r = p.current;
		if (state.equals(SocketClient.STATE_6)) {
			JSONArray list = new JSONArray();
			for (Room room : rooms)
				list.put(json("image", GameServer.url("img/room" + room.id() + ".png"), "name", room.name(),
						"players", "" + count(room), "moustache", "" + room.moustache(), "coin", "" + room.coin(), "id", room.id()));
			send(p, state, list.toString());
		} else if (state.equals(SocketClient.STATE_5)) {
			rooms.stream().filter(room -> room.id().equals(m.optString("game_id"))).forEach(room -> p.room = room);
			if (!m.optString("name").trim().isEmpty())
				p.name = m.optString("name").trim();
		} else if (state.equals(SocketClient.STATE_0)) {
			if (p.room == null)
				p.room = rooms.get(0);
			if (r == null || r.over)
				begin(p);
			else {
				page(p);
				if (r.page == 1 && r.url != null)
					clue(p);
			}
		} else if (state.equals(SocketClient.STATE_2)) {
			send(p, state, r != null && r.page == 0 ? r.word : "");
		} else if (state.equals(SocketClient.STATE_3) && r != null && r.page == 0 && r.url == null) {
			r.url = m.optString("url");
			clues.put(p.room, r);
			for (Player q : players.values())
				if (q.current != null && q.current.talker == p && q.current.url == null) {
					q.current.url = r.url;
					q.current.from = r;
					r.waiting.add(q);
					clue(q);
				}
			bots(r, 0);
			if (r.waiting.isEmpty())
				finish(r);
		} else if (state.equals(SocketClient.STATE_7) && r != null && r.page == 1 && r.url != null && !r.over) {
			boolean right = m.optString("word").replaceAll("\\s+", "").equals(r.word.replaceAll("\\s+", ""));
			JSONObject row = row(p.name, m.optString("time"), right ? 10 : 0, right, r.word);
			r.rows.add(row);
			if (right) {
				p.score++;
				reward(p, 10);
			}
			if (r.from != null && !r.from.over) {
				r.from.rows.add(row);
				r.from.waiting.remove(p);
				if (r.from.waiting.isEmpty())
					finish(r.from);
			}
			bots(r, 1);
			r.rows.add(row(r.talker != null ? r.talker.name : BOTS[0], "-", right ? 5 : 0, right, r.word));
			finish(r);
		} else if ((state.equals(SocketClient.EVENT_VOTE) || state.equals(SocketClient.EVENT_VOTE_YES)
				|| state.equals(SocketClient.EVENT_VOTE_NO)) && r != null && r.page == 3 && r.vote == null) {
			r.vote = state.equals(SocketClient.EVENT_VOTE_YES) ? "بله" : state.equals(SocketClient.EVENT_VOTE_NO) ? "خیر" : "-";
			r.rows.add(row(p.name, r.vote, r.vote.equals("-") ? 0 : 2, r.vote.equals("بله"), r.word));
			reward(p, r.vote.equals("-") ? 0 : 2);
			for (int i = 0; i < BOTS.length; i++)
				r.rows.add(row(BOTS[i], (p.rounds + i) % 3 != 0 ? "بله" : "خیر", 2, (p.rounds + i) % 3 != 0, r.word));
			finish(r);
		} else if (state.equals(SocketClient.EVENT_GAME_RESULTS)) {
			send(p, state, new JSONArray(p.last != null ? p.last.rows : List.of()).toString());
		} else if (state.equals(SocketClient.EVENT_RESULTS_SEEN) && r != null && r.over) {
			p.rounds++;
			begin(p);
		} else if (state.equals(SocketClient.STATE_18)) {
			JSONArray rows = new JSONArray();
			String[][] texts = {{"بازی ها", "" + p.rounds}, {"جواب درست", "" + p.score}, {"سکه بازی آنلاین", "" + p.won}};
			for (String[] t : texts)
				rows.put(json("text1", t[0], "text2", t[1], "photo", GameServer.url("img/avatar" + p.id + ".png"), "follow", 0,
						"coinup", p.won, "followers", p.room == null ? 0 : count(p.room) - 1, "profileName", p.name));
			send(p, state, rows.toString());
		}
	}

	/** A new round for the player: its page, then what the other players do on that page. */
	static void begin(Player p) {
		Round r = p.current = new Round();
		r.owner = p;
		r.page = PAGES[p.rounds % PAGES.length];
		r.word = words.get(Math.floorMod(p.id.hashCode() + p.rounds * 7, words.size()));
		page(p);
		Round clue = clues.get(p.room);
		boolean other = clue != null && clue.owner != p;
		if (r.page == 1) {
			for (Player q : players.values())
				if (q != p && q.room == p.room && q.current != null && q.current.page == 0 && q.current.url == null) {
					r.talker = q;
					r.word = q.current.word;
					return; // the talker's clue is handed on when it comes (state 3)
				}
		}
		if (r.page == 1 || r.page == 3) {
			r.url = other ? clue.url : GameServer.url("voice/0");
			r.word = other ? clue.word : r.word;
		}
		if (r.page == 1)
			clue(p);
		else if (r.page == 3)
			voting(p, r, 10);
		else if (r.page == 2) {
			bots(r, 0);
			later(() -> finish(r));
		}
	}

	/** The voting page asks for nothing, so its clue and word are pushed again until a vote comes. */
	static void voting(Player p, Round r, int times) {
		if (r.vote != null || p.current != r || times == 0)
			return;
		send(p, SocketClient.EVENT_VOTING_VOICE, r.url);
		send(p, SocketClient.EVENT_VOTING_WORD, r.word);
		later(() -> voting(p, r, times - 1));
	}

	static void later(Runnable step) {
		timer.schedule(() -> {
			synchronized (SocketServer.class) {
				step.run();
			}
		}, 2, TimeUnit.SECONDS);
	}

	static long count(Room room) {
		return players.values().stream().filter(q -> q.room == room).count();
	}

	static void page(Player p) {
		GameServer.User user = GameServer.user(p.id);
		send(p, SocketClient.STATE_0, json("page", p.current.page, "coin", user != null ? user.coin : p.won,
				"moustache", p.score, "rtl", 0).toString());
	}

	/** Hands the round's clue to a guesser: the places (a "_" a letter) and its letters among others, shuffled. */
	static void clue(Player p) {
		Round r = p.current;
		List<Character> chars = new ArrayList<>();
		for (char c : r.word.replace(" ", "").toCharArray())
			chars.add(c);
		Random random = new Random(r.word.hashCode());
		for (int extra = Math.min(4, 21 - chars.size()); extra > 0; extra--)
			chars.add(LETTERS.charAt(random.nextInt(LETTERS.length())));
		Collections.shuffle(chars, random);
		StringBuilder letters = new StringBuilder();
		chars.forEach(letters::append);
		send(p, SocketClient.STATE_1, json("url", r.url, "places", r.word.replaceAll("\\S", "_"),
				"randomChars", letters.toString()).toString());
	}

	/** The answers of the server's guessers in round r, the first `skip` of them left out. */
	static void bots(Round r, int skip) {
		int right = 0;
		for (int i = skip; i < BOTS.length; i++) {
			boolean ok = (r.owner.rounds + i) % 3 != 0;
			right += ok ? 1 : 0;
			r.rows.add(row(BOTS[i], "" + (6 + 5 * i), ok ? 10 : 0, ok, r.word));
		}
		if (r.page == 0) {
			r.rows.add(0, row(r.owner.name, "-", 5 * right, right > 0, r.word));
			reward(r.owner, 5 * right);
		}
	}

	/** Coins won online go to the player's coins on the HTTP server too. */
	static void reward(Player p, int coins) {
		p.won += coins;
		synchronized (GameServer.class) {
			if (GameServer.user(p.id) != null)
				GameServer.user(p.id).coin += coins;
		}
	}

	static JSONObject row(String name, String time, int coin, boolean right, String word) {
		return json("name", name, "time", time, "coin", "+" + coin, "color", right ? "green" : "red", "word", word);
	}

	/** Ends a round: state 9 opens the results, which the player then asks for. */
	static void finish(Round r) {
		r.over = true;
		r.owner.last = r;
		send(r.owner, SocketClient.STATE_9, "");
	}

	/** Closes the server's side of the player's connection, as a server that goes down does. */
	public static synchronized void drop(String userId) throws IOException {
		players.get(userId).out.close();
	}

	static void send(Player p, String state, String result) {
		try {
			p.out.write(GameServer.ascii(json("state", state, "data", json("result", result)).toString() + "\n"));
			p.out.flush();
		} catch (IOException ignored) {
		}
	}
}
