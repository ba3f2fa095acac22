/*
 * Stand-in for the game's servers (publish, channel, hard game, daldara, CC, ZhiYue verify): the real
 * ones can't be had here. One plain HTTP server on this machine, with in-memory state; each area's
 * endpoints answer from that state and the request. Started by the tests and by the start; the
 * shipped config points its hosts at http://127.0.0.1:18480.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 18480;
    private static HttpServer server;

    /** One call: the parameters (query and form body) and headers of a request. */
    public static final class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            parse(exchange.getRequestURI().getRawQuery());
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** An endpoint: the answer's body for a call (JSON text). */
    public interface Endpoint {
        String answer(Call call) throws Exception;
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        CcEndpoints.register();
        DaldaraEndpoints.register();
        SplashEndpoints.register();
        HardEndpoints.register();
        server.start();
    }

    public static synchronized void route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            int code = 200;
            String body;
            try {
                body = endpoint.answer(new Call(exchange));
            } catch (Exception e) {
                code = 500;
                body = String.valueOf(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
