/*
 * Part of the backend stand-in: one request as the app sends it, either the JSON envelope
 * {"function","parameters","token"} or a multipart form posted to ".../<function>".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Call {
    /** The fields the app sends URL-encoded, by function; read() decodes them. */
    private static final Map<String, List<String>> ENCODED = Map.of(
            "login3", List.of("username", "facebook_id", "password"),
            "fb_onestepRegistration", List.of("username"),
            "registration", List.of("about"),
            "update_profile", List.of("about"),
            "add_common_room", List.of("room_message"),
            "add_previous_stamp", List.of("country"));

    String function;
    /** The signed-in user the app names in its AccessUser header, or "". */
    String accessUser;
    JSONObject parameters = new JSONObject();
    JSONObject envelope = new JSONObject();
    Map<String, String> form = new HashMap<>();
    byte[] image;

    static Call read(HttpExchange exchange, String path) throws Exception {
        Call call = new Call();
        String user = exchange.getRequestHeaders().getFirst("AccessUser");
        call.accessUser = user == null ? "" : user;
        byte[] body = BackendServer.readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            call.function = path.substring(path.lastIndexOf('/') + 1);
            call.readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            call.envelope = new JSONObject(new String(body, StandardCharsets.UTF_8));
            call.function = call.envelope.getString("function");
            call.parameters = call.envelope.optJSONObject("parameters");
        }
        for (String key : ENCODED.getOrDefault(call.function, List.of())) {
            if (call.form.containsKey(key)) {
                call.form.put(key, URLDecoder.decode(call.form.get(key), "UTF-8"));
            } else if (call.parameters.has(key)) {
                call.parameters.put(key, URLDecoder.decode(call.parameters.getString(key), "UTF-8"));
            }
        }
        return call;
    }

    private void readMultipart(byte[] body, String boundary) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                image = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter as text ("" when absent), from the form or the JSON parameters. */
    String text(String key) {
        if (form.containsKey(key)) {
            return form.get(key);
        }
        Object value = parameters.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    boolean has(String key) {
        return form.containsKey(key) || parameters.has(key);
    }

    int integer(String key) {
        try {
            return Integer.parseInt(text(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double number(String key) {
        try {
            return Double.parseDouble(text(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JSONArray list(String key) {
        JSONArray array = parameters.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** The acting user: AccessUser when the app sent one, else the named parameter. */
    Store.User actor(Store store, String key) {
        return store.user(accessUser.isEmpty() ? text(key) : accessUser);
    }
}
