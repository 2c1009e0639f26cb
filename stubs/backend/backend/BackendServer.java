/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
 * that answers the contract the app's callers use (see README). It keeps its data in memory.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    /** The port of the app's base-URL strings (src/main/res/values/strings.xml). */
    public static final int PORT = Integer.getInteger("backend.port", 18080);

    private static BackendServer running;

    final Store store;
    private final Map<String, Handler> functions = new HashMap<>();
    private HttpServer http;

    interface Handler {
        Object call(Call call) throws Exception;
    }

    BackendServer(String base) {
        store = new Store(base);
        Accounts.register(this);
        Profiles.register(this);
        CommonRoom.register(this);
        TravelFeed.register(this);
        People.register(this);
        Passport.register(this);
        EnRoute.register(this);
        Exclusives.register(this);
        Settings.register(this);
    }

    void on(String function, Handler handler) {
        functions.put(function, handler);
    }

    /** Starts the server once for this process; a later call returns the running one. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            BackendServer server = new BackendServer("http://localhost:" + PORT);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            server.http.createContext("/", server::serve);
            server.http.setExecutor(Executors.newFixedThreadPool(8));
            server.http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in listening on http://localhost:" + PORT);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                if (path.startsWith("/files/")) {
                    body = store.file(path.substring("/files/".length()));
                    type = "image/png";
                } else if (path.startsWith("/flags/") || path.startsWith("/stamps/")) {
                    body = placeholder(path);
                    type = "image/png";
                } else if (path.startsWith("/google/")) {
                    body = Places.answer(exchange.getRequestURI());
                } else if (path.startsWith("/pages/")) {
                    String name = path.substring("/pages/".length()).replace(".html", "");
                    body = ("<html><body><h1>Backpackr " + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    body = null;
                }
            } else {
                Call call = Call.read(exchange, path);
                Handler handler = functions.get(call.function);
                Object reply = handler == null ? null : handler.call(call);
                body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
                if (call.function.equals("login3") || call.function.equals("blocked_login1")) {
                    exchange.getResponseHeaders().add("AuthToken", store.newToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = ("{\"status\":false,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Authentication", "true");
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain image for flags and stamps: one solid colour a code. */
    private static byte[] placeholder(String path) throws IOException {
        String code = path.substring(path.lastIndexOf('/') + 1).replaceAll("[-_.].*", "");
        BufferedImage image = new BufferedImage(64, 42, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((code.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 42; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JSONArray array(Iterable<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
