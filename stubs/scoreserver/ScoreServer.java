import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the global scorecard server, a game's server that is not rebuilt here. It listens
 * on this machine only and keeps the scores sent to it in memory. GET /?name=N&amp;score=S adds a
 * score; every answer is the list, best first, one "name score" a line.
 *
 * Run with the JDK alone: java stubs/scoreserver/ScoreServer.java 8080
 */
public final class ScoreServer {

    public static void main(String[] args) throws IOException {
        List<String> names = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            StringBuilder list = new StringBuilder();
            synchronized (names) {
                if (query != null) {
                    String name = "";
                    int score = 0;
                    for (String pair : query.split("&")) {
                        String[] field = pair.split("=", 2);
                        String value = field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "";
                        if (field[0].equals("name")) {
                            name = value;
                        } else if (field[0].equals("score")) {
                            score = Integer.parseInt(value);
                        }
                    }
                    int i = 0;
                    while (i < scores.size() && scores.get(i) >= score) {
                        i++;
                    }
                    names.add(i, name);
                    scores.add(i, score);
                }
                for (int i = 0; i < names.size(); i++) {
                    list.append(names.get(i)).append(' ').append(scores.get(i)).append('\n');
                }
            }
            byte[] body = list.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Score server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
