/*
 * Stand-in for the game lobby server (a game's server, not rebuilt): a small HTTP server on
 * 127.0.0.1 that speaks the wire format ServerRequestThread sends and parses. It keeps what it is
 * sent in memory and computes every answer from it.
 *
 * Start: java -cp target/lanlenia.jar lobby.LobbyServer [port]   (default 8080, as in the JAD)
 */
package lobby;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LobbyServer
{
    static final int NOT_REGISTERED = 5012;
    static final int NAME_TAKEN = 5013;
    static final int BAD_INPUT = 5014;
    static final int UNKNOWN_METHOD = 2003;
    static final int NO_GAME_CODE = 2006;
    /** Player names: 4 to 15 letters or digits. */
    static final String NAME = "[A-Za-z0-9]{4,15}";

    private final HttpServer server;
    /** Registered players: name to phone. */
    private final Map<String, String> players = new HashMap<String, String>();
    /** The player of this device: the last one registered. */
    private String current;
    /** Best score per player, per game code and score group, in the order first posted. */
    private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    private final Map<String, List<Integer>> ratings = new HashMap<String, List<Integer>>();
    private final Map<String, Integer> recommendations = new HashMap<String, Integer>();

    public LobbyServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException
    {
        LobbyServer lobby = new LobbyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        lobby.start();
        System.out.println("lobby stand-in listening on 127.0.0.1:" + lobby.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = "error\nmethodKey=\ncode=" + UNKNOWN_METHOD + "\ndescription=POST only\n";
        } else {
            String path = exchange.getRequestURI().getPath();
            String method = path.substring(path.lastIndexOf('/') + 1);
            reply = answer(method, parseBody(readAll(exchange.getRequestBody())));
        }
        byte[] bytes = reply.getBytes("US-ASCII");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        for (int n; (n = in.read(buf)) != -1;) {
            data.write(buf, 0, n);
        }
        return new String(data.toByteArray(), "US-ASCII");
    }

    /** The client sends name=value pairs joined by '&', not URL-encoded. */
    static Map<String, String> parseBody(String body)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** Computes the reply to one request; synchronized, as requests may come in together. */
    synchronized String answer(String method, Map<String, String> params)
    {
        if ("getPN".equals(method)) {
            return currentPlayer(method);
        }
        if ("cnu".equals(method)) {
            return register(params.get("name"), params.get("phone"));
        }
        if (!"sta".equals(method) && !"ptsc".equals(method) && !"vt10".equals(method)
                && !"rg".equals(method) && !"rtg".equals(method) && !"spa".equals(method)) {
            return error(method, UNKNOWN_METHOD, "Unknown method");
        }
        String code = params.get("code");
        if (code == null || !code.matches("[0-9]{1,9}")) {
            return error(method, NO_GAME_CODE, "Game code missing");
        }
        if ("sta".equals(method)) {
            return currentPlayer(method);
        }
        if ("ptsc".equals(method)) {
            return postScore(code + "/" + params.get("sgcode"), params.get("altName"), params.get("score"));
        }
        if ("vt10".equals(method)) {
            return topTen(code + "/" + params.get("sgcode"));
        }
        if ("rg".equals(method)) {
            return rate(code, params.get("rating"));
        }
        if ("rtg".equals(method)) {
            Integer count = recommendations.get(code);
            count = count == null ? 1 : count + 1;
            recommendations.put(code, count);
            return message(method) + "count:I=" + count + "\n";
        }
        return message(method);
    }

    private String currentPlayer(String method)
    {
        if (current == null) {
            return error(method, NOT_REGISTERED, "Player not registered");
        }
        return message(method) + "name=" + current + "\n";
    }

    private String register(String name, String phone)
    {
        if (name == null || !name.matches(NAME)) {
            return error("cnu", BAD_INPUT, "Name must be 4 to 15 letters or digits");
        }
        if (phone == null || !phone.matches("[0-9]{1,10}")) {
            return error("cnu", BAD_INPUT, "Phone must be up to 10 digits");
        }
        String known = players.get(name);
        if (known != null && !known.equals(phone)) {
            return error("cnu", NAME_TAKEN, "Name " + name + " is already taken");
        }
        players.put(name, phone);
        current = name;
        return message("cnu") + "name=" + name + "\n";
    }

    private String postScore(String board, String altName, String score)
    {
        String player = altName == null || altName.length() == 0 || "null".equals(altName) ? current : altName;
        if (player == null) {
            return error("ptsc", NOT_REGISTERED, "Player not registered");
        }
        if (!player.matches(NAME)) {
            return error("ptsc", BAD_INPUT, "Name must be 4 to 15 letters or digits");
        }
        // vt10 sends scores as typed ints (score:I), so a score must fit an int
        if (score == null || !score.matches("-?[0-9]{1,10}")
                || Long.parseLong(score) != (int) Long.parseLong(score)) {
            return error("ptsc", BAD_INPUT, "Score must be a whole number");
        }
        Map<String, Long> best = scores.get(board);
        if (best == null) {
            best = new LinkedHashMap<String, Long>();
            scores.put(board, best);
        }
        long value = Long.parseLong(score);
        Long old = best.get(player);
        if (old == null || value > old) {
            best.put(player, value);
        }
        return message("ptsc") + "name=" + player + "\nrank:I=" + (leaders(board).indexOf(player) + 1) + "\n";
    }

    /** Players of a board by best score, highest first; ties keep the earlier post first. */
    private List<String> leaders(String board)
    {
        final Map<String, Long> best = scores.get(board);
        List<String> names = new ArrayList<String>();
        if (best != null) {
            names.addAll(best.keySet());
            names.sort((a, b) -> Long.compare(best.get(b), best.get(a)));
        }
        return names;
    }

    private String topTen(String board)
    {
        StringBuilder reply = new StringBuilder(message("vt10")).append("leaders(\n");
        List<String> names = leaders(board);
        for (int i = 0; i < names.size() && i < 10; i++) {
            if (i > 0) {
                reply.append(",\n");
            }
            long score = scores.get(board).get(names.get(i));
            reply.append("name=").append(names.get(i)).append("\nscore:I=").append(score).append("\n");
        }
        return reply.append(")\n").toString();
    }

    private String rate(String code, String rating)
    {
        if (rating == null || !rating.matches("[0-9]{1,2}") || Integer.parseInt(rating) < 1
                || Integer.parseInt(rating) > 10) {
            return error("rg", BAD_INPUT, "Rating must be 1 to 10");
        }
        List<Integer> list = ratings.get(code);
        if (list == null) {
            list = new ArrayList<Integer>();
            ratings.put(code, list);
        }
        list.add(Integer.parseInt(rating));
        int sum = 0;
        for (int r : list) {
            sum += r;
        }
        return message("rg") + "average:I=" + (sum / list.size()) + "\ncount:I=" + list.size() + "\n";
    }

    private static String message(String method)
    {
        return "message\nmethodKey=" + method + "\n";
    }

    private static String error(String method, int code, String description)
    {
        return "error\nmethodKey=" + method + "\ncode=" + code + "\ndescription=" + description + "\n";
    }
}
