/*
 * Stand-in for the maker's content server, which can't be had here: a small HTTP server on this
 * machine's loopback (the JDK's com.sun.net.httpserver) that serves the two requests the app makes,
 * from the data files in one folder (stubs/data):
 *   GET /notice/list?after=SECONDS        {"list": [...]}, the notices of notices.json dated after SECONDS
 *   GET /question/download?categoryId=ID  questions/ID.json, gzip-compressed; 404 when there is none
 * The app looks for it at http://localhost:8765 unless app_config's "api_url" says otherwise.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public final class ContentServer {

    private ContentServer() {
    }

    /**
     * Starts serving dataDir on port (0 for any free one) and returns the running server.
     */
    public static HttpServer start(final File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/notice/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    long after = Long.parseLong(queryValue(exchange));
                    JSONArray all = new JSONArray(new String(
                            Files.readAllBytes(new File(dataDir, "notices.json").toPath()), "UTF-8"));
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < all.length(); i++) {
                        if (all.getJSONObject(i).getLong("notice_date") > after) {
                            list.put(all.getJSONObject(i));
                        }
                    }
                    send(exchange, 200, new JSONObject().put("list", list).toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    send(exchange, 400, new byte[0]);
                }
            }
        });
        server.createContext("/question/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dataDir, "questions/" + queryValue(exchange) + ".json");
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                ByteArrayOutputStream pack = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(pack);
                gzip.write(Files.readAllBytes(file.toPath()));
                gzip.close();
                send(exchange, 200, pack.toByteArray());
            }
        });
        server.start();
        return server;
    }

    /** The value of the request's one query parameter. */
    private static String queryValue(HttpExchange exchange) {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        return query.substring(query.indexOf('=') + 1);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
