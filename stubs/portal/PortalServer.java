/*
 * Stand-in for the app's two servers, the portal (android1.php) and the notification server
 * (push_notification.php), for trying the app on this machine. It answers proxy-form requests
 * (http://tsc.portal.example/...) and plain paths alike, and reads users.txt and notifications.txt
 * beside it on every request. Run: java stubs/portal/PortalServer.java [port] (default 8089).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
    private static final Path DATA = Path.of("stubs", "portal");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("Portal stand-in on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply;
        if (path.equals("/android1.php")) {
            reply = login(form.getOrDefault("u", ""), form.getOrDefault("p", ""));
        } else if (path.equals("/push_notification.php")) {
            reply = notifications(form.getOrDefault("identifier", ""));
        } else {
            reply = null;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form.keySet() + " -> " + reply);
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The data lines of a file, split into at most the given number of comma-separated fields. */
    private static List<String[]> rows(String file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(",", fields));
            }
        }
        return rows;
    }

    /** users.txt: name,password,user_id,identifier. */
    private static String login(String name, String password) throws IOException {
        for (String[] user : rows("users.txt", 4)) {
            if (user[0].equals(name) && user[1].equals(password)) {
                String lastId = items(user[3]).stream().reduce((first, second) -> second).map(item -> item[0]).orElse("0");
                return "{\"status\":\"Login Successful\",\"code\":200,\"user_id\":" + quote(user[2]) + ",\"identifier\":"
                        + quote(user[3]) + ",\"notification_id\":" + quote(lastId) + "}";
            }
        }
        return "{\"status\":\"Invalid user name or password\",\"code\":401}";
    }

    /** notifications.txt: id,identifier,dt_push,type,message; that identifier's items in ascending id. */
    private static List<String[]> items(String identifier) throws IOException {
        List<String[]> items = new ArrayList<>();
        for (String[] item : rows("notifications.txt", 5)) {
            if (item[1].equals(identifier)) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingInt(item -> Integer.parseInt(item[0])));
        return items;
    }

    private static String notifications(String identifier) throws IOException {
        boolean known = rows("users.txt", 4).stream().anyMatch(user -> user[3].equals(identifier));
        StringBuilder data = new StringBuilder();
        for (String[] item : known ? items(identifier) : List.<String[]>of()) {
            data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(quote(item[0])).append(",\"type\":")
                    .append(quote(item[3])).append(",\"message\":").append(quote(item[4])).append(",\"dt_push\":").append(quote(item[2])).append("}");
        }
        return "{\"status\":\"" + known + "\",\"data\":[" + data + "]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
