// Stand-in for the bank's API server (and, through handle(), the smart-fields API server): a small
// HTTP server on loopback. Requests are <base><name> with parameters in the query and/or a
// form-encoded body; answers are JSON. Files under stubs/ on the class path are served as they are.
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /**
     * Answers one request name; what it returns is sent as JSON (an Html as a page).
     */
    public interface Handler {
        Object answer(Map<String, String> params) throws Exception;
    }

    /**
     * An answer sent as an HTML page.
     */
    public static class Html {
        final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;
    private String base;

    public StandInServer() {
        new Bank(this);
        SuggestApi.register(this);
    }

    public void handle(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /**
     * Starts on 127.0.0.1 (port 0: any free port) and returns the base URL, ending in "/".
     */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    String getBase() {
        return base;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Handler handler = handlers.get(name);
        byte[] body;
        String type;
        int status = 200;
        if (handler != null) {
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Object answer;
            try {
                answer = handler.answer(params);
            } catch (Exception e) {
                e.printStackTrace();
                answer = Bank.fail("INTERNAL_ERROR", "The server failed: " + e);
            }
            boolean page = answer instanceof Html;
            body = (page ? ((Html) answer).text : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            type = page ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        } else {
            InputStream file = name.contains("..") ? null : StandInServer.class.getResourceAsStream("/stubs/" + name);
            if (file == null) {
                status = 404;
                body = ("No such request: " + name).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                try (InputStream in = file) {
                    body = read(in);
                }
                type = URLConnection.guessContentTypeFromName(name);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in bank server at " + url + " (run the module with -Dmt.api.base.url=" + url + ")");
    }
}
