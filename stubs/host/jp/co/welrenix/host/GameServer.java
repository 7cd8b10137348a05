// Stand-in for the game server at https://solve.puzzle.example/user.php (the api/ handlers' replies), and for Facebook's profile pictures (https://graph.facebook.com/<id>/picture).
package jp.co.welrenix.host;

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
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the game's POSTs on 127.0.0.1 from its own state, kept in memory: players by gid, their
 * best moves and quotes per puzzle, their purchases and Facebook links. The puzzles come from
 * puzzles.txt, one a day in turn; a day ends at midnight UTC. GET /<id>/picture is the user's profile
 * picture: a 64x64 JPEG of one colour per id.
 */
public class GameServer
{
	public static final String PUZZLES = "stubs/host/jp/co/welrenix/host/puzzles.txt";

	static class Puzzle {
		int pid, titleAds, inGameAds;
		String board, answer, solve, next;
	}

	static class Player {
		long gid;
		String fb = "", friends = "";
		Map<Integer, String> moves = new HashMap<Integer, String>();	// best solution per pid
		Map<Integer, Integer> quotes = new HashMap<Integer, Integer>();	// qt sent with the score
		Set<String> bought = new HashSet<String>();						// "pid/productId"
	}

	private final List<Puzzle> puzzles = new ArrayList<Puzzle>();
	private final Map<Long, Player> players = new HashMap<Long, Player>();
	private final Map<String, Player> byFb = new HashMap<String, Player>();
	private final Map<Integer, Set<Long>> served = new HashMap<Integer, Set<Long>>();
	private final List<String> log = new ArrayList<String>();
	private final HttpServer server;

	public GameServer(int port, String puzzleFile) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(puzzleFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (line.trim().isEmpty() || f[0].startsWith("#")) continue;
			Puzzle z = new Puzzle();
			z.pid = Integer.parseInt(f[0]);
			z.board = f[1];
			z.answer = f[2];
			z.solve = f[3];
			z.next = f[4];
			z.titleAds = Integer.parseInt(f[5]);
			z.inGameAds = Integer.parseInt(f[6]);
			if (!solves(z.board, z.answer)) throw new IOException("answer does not solve puzzle " + z.pid);
			puzzles.add(z);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/user.php", this::handle);
		server.createContext("/", this::picture);
	}

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	public String getUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/user.php"; }

	/** The base address of the profile pictures, as the app's tokerukana.pictures setting takes it. */
	public String getPicturesUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

	/** The requests answered since the last call, one line each: the non-empty fields, then the reply. */
	public synchronized List<String> takeLog()
	{
		List<String> lines = new ArrayList<String>(log);
		log.clear();
		return lines;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
		String body = new String(ex.getRequestBody().readAllBytes(), charset);
		Map<String, String> q = new HashMap<String, String>();
		StringBuilder line = new StringBuilder();
		String reply;
		synchronized (this) {
			try {
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq < 0) continue;
					String key = URLDecoder.decode(pair.substring(0, eq), charset), value = URLDecoder.decode(pair.substring(eq + 1), charset);
					q.put(key, value);
					if (!value.isEmpty() && !key.equals("sig")) line.append(key).append('=').append(value).append(' ');
				}
				reply = answer(q).toString();
			} catch (RuntimeException | JSONException e) {
				reply = "{\"success\":0}";
			}
			log.add(line + "-> " + reply);
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private void picture(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		if (!path.matches("/[^/]+/picture")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String id = path.split("/")[1];
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] rgb = new int[64 * 64];
		Arrays.fill(rgb, id.hashCode() * 0x9E3779B1);	// spreads near ids apart
		image.setRGB(0, 0, 64, 64, rgb, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		synchronized (this) {
			log.add(path + " -> 64x64 JPEG");
		}
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, out.size());
		try (OutputStream os = ex.getResponseBody()) {
			out.writeTo(os);
		}
	}

	/** The reply's keys for one request; any RuntimeException or JSONException means malformed. */
	private JSONObject answer(Map<String, String> q) throws JSONException
	{
		int action = Integer.parseInt(q.get("action"));
		long gid = Long.parseLong(q.get("gid"));
		JSONObject r = new JSONObject().put("success", 1);
		if (action == 1) {
			long max = 0;
			for (long g : players.keySet()) max = Math.max(max, g);
			return r.put("gid", Long.toString(player(max + 1).gid));
		}
		Player p = player(gid);
		if (action == 52) {
			// links the Facebook id to this gid, or hands back the gid it is already linked to
			String fb = q.get("fb");
			if (fb == null || fb.isEmpty()) throw new IllegalArgumentException("fb");
			if (!byFb.containsKey(fb)) {
				p.fb = fb;
				byFb.put(fb, p);
			}
			byFb.get(fb).friends = q.get("fl") == null ? "" : q.get("fl");
			return r.put("gid", Long.toString(byFb.get(fb).gid));
		}
		long day = System.currentTimeMillis() / 1000 / 86400;
		long ttl = (day + 1) * 86400 - System.currentTimeMillis() / 1000;
		if (action == 2 || action == 6) {
			Puzzle today = puzzles.get((int) (day % puzzles.size()));
			// action 6 fetches tomorrow's puzzle; revert 1 sends the game back to today's when
			// this gid has not bought it
			if (action == 6 && !p.bought.contains(today.pid + "/" + today.next)) return r.put("revert", 1);
			Puzzle z = action == 6 ? puzzles.get((int) ((day + 1) % puzzles.size())) : today;
			servedTo(z.pid).add(p.gid);
			int auth = p.bought.contains(z.pid + "/" + z.solve) ? 1 : 0;
			r.put("revert", 0).put("data", z.board).put("pid", z.pid).put("result", clearRate(z.pid));
			r.put("ttl", action == 6 ? ttl + 86400 : ttl).put("cleared", p.moves.containsKey(z.pid) ? 1 : 0).put("auth", auth);
			if (auth > 0) r.put("answer", z.answer).put("numrows", 1);
			return r.put("title_ads", z.titleAds).put("in_game_ads", z.inGameAds);
		}
		Puzzle z = puzzle(Integer.parseInt(q.get("pzid")));
		switch (action) {
		case 4: {
			String ss = q.get("ss");
			int qt = Integer.parseInt(q.get("qt"));
			if (qt < 0 || qt > 6 || !ss.matches("[1-4]+") || !solves(z.board, ss)) throw new IllegalArgumentException("ss");
			servedTo(z.pid).add(p.gid);
			String best = p.moves.get(z.pid);
			int updated = best == null || ss.length() < best.length() ? 1 : 0;
			if (updated == 1) p.moves.put(z.pid, ss);
			p.quotes.put(z.pid, qt);
			return r.put("result", clearRate(z.pid)).put("updated", updated);
		}
		case 5: {
			// numrows counts the answers sent: one once bought
			int auth = p.bought.contains(z.pid + "/" + z.solve) ? 1 : 0;
			return r.put("answer", auth > 0 ? z.answer : "").put("numrows", auth).put("auth", auth);
		}
		case 10:
		case 20: {
			int auth = p.bought.contains(z.pid + "/" + (action == 10 ? z.solve : z.next)) ? 1 : 0;
			r.put("pid", z.pid).put("auth", auth);
			if (auth == 0) r.put("next", z.next).put("solve", z.solve);
			return r;
		}
		case 12:
		case 22:
		case 33: {
			// 12 buys the answer, 22 tomorrow's puzzle, 33 restores either; sig must be the store's for rs
			JSONObject receipt = new JSONObject(q.get("rs"));
			String product = receipt.getString("productId");
			boolean ok = action == 12 ? product.equals(z.solve) : action == 22 ? product.equals(z.next) : product.equals(z.solve) || product.equals(z.next);
			if (!ok || receipt.getString("purchaseToken").isEmpty() || !signature(q.get("rs")).equals(q.get("sig"))) throw new IllegalArgumentException("rs");
			p.bought.add(z.pid + "/" + product);
			return r.put("auth", 1);
		}
		case 53: {
			// friends' results on this puzzle: cleared first, then by fewer steps
			String fl = q.get("fl") == null || q.get("fl").isEmpty() ? p.friends : q.get("fl");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String fid : fl.replace("[", "").replace("]", "").split(",")) {
				Player f = byFb.get(fid.trim());
				if (f == null) continue;
				String best = f.moves.get(z.pid);
				rows.add(new JSONObject().put("fid", fid.trim()).put("quote", f.quotes.containsKey(z.pid) ? f.quotes.get(z.pid) : 0)
						.put("cleared", best == null ? 0 : 1).put("steps", best == null ? 0 : best.length()));
			}
			rows.sort((a, b) -> a.optInt("cleared") != b.optInt("cleared") ? b.optInt("cleared") - a.optInt("cleared") : a.optInt("steps") - b.optInt("steps"));
			return r.put("friendinfo", new JSONArray(rows));
		}
		}
		throw new IllegalArgumentException("action " + action);
	}

	/** The store stand-in's signature of a receipt: its SHA-256 digest, Base64. */
	private static String signature(String receipt)
	{
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(receipt.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The player with this gid; a gid the server has not seen (e.g. before a restart) is taken as given. */
	private Player player(long gid)
	{
		if (gid <= 0) throw new IllegalArgumentException("gid");
		Player p = players.get(gid);
		if (p == null) {
			p = new Player();
			p.gid = gid;
			players.put(gid, p);
		}
		return p;
	}

	private Puzzle puzzle(int pid)
	{
		for (Puzzle z : puzzles) if (z.pid == pid) return z;
		throw new IllegalArgumentException("pzid");
	}

	private Set<Long> servedTo(int pid)
	{
		if (!served.containsKey(pid)) served.put(pid, new HashSet<Long>());
		return served.get(pid);
	}

	/** Share of the players who got this puzzle that cleared it, 0..1. */
	private double clearRate(int pid)
	{
		int cleared = 0;
		for (long g : servedTo(pid)) if (players.get(g).moves.containsKey(pid)) cleared++;
		return servedTo(pid).isEmpty() ? 0 : (double) cleared / servedTo(pid).size();
	}

	/**
	 * Replays moves ('1' up, '2' down, '3' left, '4' right) on a board string with board/Board's
	 * rules: a slide steps every piece that can move by one cell, scanning from the leading edge,
	 * and the board is solved when every target holds a piece.
	 */
	static boolean solves(String board, String moves)
	{
		int[][] square = new int[8][8];	// 1 block, 2 target
		boolean[][] piece = new boolean[8][8];
		int mode = 0;
		for (String cell : board.split(",")) {
			int v = Integer.parseInt(cell.trim());
			if (v == -2 || v == -3) mode = -v - 1;
			else if (v == -1) continue;
			else if (mode == 0) piece[v / 10 - 1][v % 10 - 1] = true;
			else square[v / 10 - 1][v % 10 - 1] = mode;
		}
		for (char c : moves.toCharArray()) {
			int dr = c == '1' ? -1 : c == '2' ? 1 : 0, dc = c == '3' ? -1 : c == '4' ? 1 : 0;
			for (int step = 0; step < 8; step++) {
				int line = dr + dc < 0 ? step : 7 - step;
				for (int i = 0; i < 8; i++) {
					int row = dr != 0 ? line : i, col = dr != 0 ? i : line;
					int nr = row + dr, nc = col + dc;
					if (nr >= 0 && nr < 8 && nc >= 0 && nc < 8 && piece[row][col] && !piece[nr][nc] && square[nr][nc] != 1) {
						piece[row][col] = false;
						piece[nr][nc] = true;
					}
				}
			}
		}
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++)
				if (square[row][col] == 2 && !piece[row][col]) return false;
		return true;
	}
}
