package stub;

import com.drarato.forumjatenggayeng.hlp.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the order server, which can't be had here: a JDK HttpServer on loopback, on the port
 * of AppUtils.BASE_URL. It serves POST order/detail and order/receive over the form params token and
 * unique_id, and GET images/NAME from stubs/data. Tokens and orders come from stubs/data/orders.json;
 * a receive moves an order in status 3 to status 4 and keeps that until the data is loaded again.
 */
public class OrderServer {
    private static final Path DATA = Paths.get("stubs", "data");
    private static OrderServer running;

    private JSONObject data;

    /** Starts the server once, and loads the data file afresh on every call. */
    public static synchronized OrderServer start() throws IOException, JSONException {
        if (running == null) {
            running = new OrderServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(AppUtils.BASE_URL).getPort()), 0);
            server.createContext("/", running::handle);
            server.start();
        }
        running.load();
        return running;
    }

    private synchronized void load() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(DATA.resolve("orders.json")), StandardCharsets.UTF_8));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                Path image = DATA.resolve(Paths.get(path.substring("/images/".length())).getFileName());
                byte[] body = Files.isRegularFile(image) ? Files.readAllBytes(image) : null;
                reply(exchange, body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, "image/png", body == null ? new byte[0] : body);
                return;
            }
            Map<String, String> params = form(exchange);
            JSONObject order = data.getJSONObject("orders").optJSONObject(String.valueOf(params.get("unique_id")));
            JSONObject result = new JSONObject();
            if (!data.getJSONObject("tokens").has(String.valueOf(params.get(AppUtils.KEY_TOKEN)))) {
                result = error("Your session has ended, please sign in again");
            } else if (order == null) {
                result = error("Order not found");
            } else if (path.equals("/order/receive")) {
                if (order.getInt("status") != 3) {
                    result = error("This order can't be received now");
                } else {
                    result.put(AppUtils.KEY_ERROR, false).put("order", order.put("status", 4));
                }
            } else if (path.equals("/order/detail")) {
                result.put(AppUtils.KEY_ERROR, false).put("order", order);
            } else {
                reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
                return;
            }
            reply(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put(AppUtils.KEY_ERROR, true).put(AppUtils.KEY_ERROR_MESSAGE, message);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
