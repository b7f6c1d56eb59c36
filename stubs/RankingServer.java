// Stand-in for the game's score server behind ranking.cgi, not the real one: a web server on
// 127.0.0.1 that serves the codebase folder over HTTP and takes the score dialog's POST to
// /ranking.cgi (Shift_JIS body "&SCORE=..&NAME=..&COMMENT=.."), appending one line
// "score<TAB>name<TAB>comment" per registration to a records file, and answering 200.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class RankingServer {

    /** Usage: RankingServer PORT CODEBASE_FOLDER RECORDS_FILE */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
    }

    static HttpServer start(int port, Path codebase, Path records) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 200;
            if (path.equals("/ranking.cgi") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> fields = new HashMap<>();
                for (String field : new String(exchange.getRequestBody().readAllBytes(), "Shift_JIS").split("&")) {
                    int eq = field.indexOf('=');
                    if (eq > 0) fields.put(field.substring(0, eq), field.substring(eq + 1));
                }
                Files.writeString(records,
                        fields.get("SCORE") + "\t" + fields.get("NAME") + "\t" + fields.get("COMMENT") + "\n",
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } else {
                Path file = codebase.resolve(path.substring(1));
                if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
                else status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
