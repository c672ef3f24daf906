/*
 * Stand-in for the game's global scorecard server, which cannot be had here. It is not the real
 * server: a small HTTP server that keeps the scores submitted per game (AirRacing1 race mode,
 * AirRacing2 wager mode) in memory and answers every request to /backend/globalhighscore1.asp
 * with the ten best of that game, best first, as ten "entry~~" and then "{10" ("-" for an empty
 * rank). A request with a score adds it first. The game reaches it through the emulator's HTTP
 * proxy settings, so the address in the code stays as it is.
 *
 * Run: java stubs/ScoreServer.java [port]   (listens on 127.0.0.1, port 8089 by default)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    record Score(String name, int score) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Map<String, List<Score>> games = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            StringBuilder body = new StringBuilder();
            synchronized (games) {
                List<Score> scores = games.computeIfAbsent(query.getOrDefault("game", ""), game -> new ArrayList<>());
                if (query.containsKey("score")) {
                    scores.add(new Score(query.getOrDefault("name", ""), Integer.parseInt(query.get("score"))));
                    scores.sort((a, b) -> Integer.compare(b.score(), a.score()));
                }
                for (int rank = 0; rank < 10; rank++) {
                    body.append(rank < scores.size() ? scores.get(rank).name() + " " + scores.get(rank).score() : "-").append("~~");
                }
            }
            byte[] bytes = body.append("{10").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("scorecard stand-in listening on 127.0.0.1:" + port);
    }
}
