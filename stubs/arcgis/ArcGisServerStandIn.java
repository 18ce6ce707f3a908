/*
 * Stand-in for an ArcGIS Server, which can't run here: a plain HTTP server that answers only the
 * REST calls the migration tool makes (rest/info, the token service's generateToken, rest/services
 * and its folders, each with f=json). One user and password, given as arguments, get a token; in
 * secured mode the service listing needs that token. The services are read from services.txt.
 *
 * Start from the project root: java stubs/arcgis/ArcGisServerStandIn.java <port> <user> <password> [secured]
 * Its URL is then http://localhost:<port>/arcgis/
 */
package arcgis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ArcGisServerStandIn {

    private static final String CONTEXT = "/arcgis/";
    private static final String VERSION = "10.91";

    private final HttpServer server;
    private final String user;
    private final String password;
    private final boolean secured;
    /** folder ("" at the root), name and type of each service */
    private final List<String[]> services = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public ArcGisServerStandIn(int port, String user, String password, boolean secured, Path servicesFile) throws IOException {
        this.user = user;
        this.password = password;
        this.secured = secured;
        for (String line : Files.readAllLines(servicesFile, StandardCharsets.UTF_8)) {
            String[] nameAndType = line.trim().split("\\s+");
            if (nameAndType.length == 2 && !line.startsWith("#")) {
                int slash = nameAndType[0].lastIndexOf('/');
                services.add(new String[] { slash < 0 ? "" : nameAndType[0].substring(0, slash), nameAndType[0], nameAndType[1] });
            }
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(CONTEXT, this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: ArcGisServerStandIn <port> <user> <password> [secured]");
            System.exit(1);
        }
        ArcGisServerStandIn standIn = new ArcGisServerStandIn(Integer.parseInt(args[0]), args[1], args[2],
                args.length > 3 && "secured".equals(args[3]), Paths.get("stubs/arcgis/services.txt"));
        standIn.start();
        System.out.println("ArcGIS Server stand-in at http://localhost:" + standIn.getPort() + CONTEXT);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        Map<String, String> params = parameters(exchange);
        String body;
        int status = 200;
        if ("rest/info".equals(path)) {
            body = "{\"currentVersion\":" + VERSION + ",\"authInfo\":{\"isTokenBasedSecurity\":true,\"tokenServicesUrl\":\"http://"
                    + exchange.getRequestHeaders().getFirst("Host") + CONTEXT + "tokens/\"}}";
        } else if ("tokens/".equals(path) || "tokens".equals(path)) {
            body = "{\"currentVersion\":" + VERSION + "}";
        } else if ("tokens/generateToken".equals(path)) {
            body = generateToken(params.get("username"), params.get("password"));
        } else if ("rest/services".equals(path) || path.startsWith("rest/services/")) {
            body = services(path.substring("rest/services".length()).replaceAll("^/|/$", ""), params.get("token"));
        } else {
            status = 404;
            body = error(status, "Not Found");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String generateToken(String username, String pwd) {
        if (!user.equals(username) || !password.equals(pwd)) {
            return "{\"error\":{\"code\":400,\"message\":\"Unable to generate token.\",\"details\":[\"Invalid username or password.\"]}}";
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        // A token stays valid as long as this process runs: the expires time is only reported and
        // never checked, whereas ArcGIS Server refuses a token once it has expired.
        return "{\"token\":\"" + token + "\",\"expires\":" + (System.currentTimeMillis() + 3600000L) + "}";
    }

    private String services(String folder, String token) {
        // An unknown token gets the same 499 "Token Required" answer as a missing one, whereas
        // ArcGIS Server answers an invalid token with code 498.
        if (secured && (token == null || !tokens.contains(token))) {
            return error(499, "Token Required");
        }
        Set<String> folders = new TreeSet<>();
        StringBuilder listed = new StringBuilder();
        for (String[] service : services) {
            if (folder.isEmpty() && !service[0].isEmpty()) {
                folders.add(quote(service[0]));
            } else if (folder.equals(service[0])) {
                listed.append(listed.length() == 0 ? "" : ",").append("{\"name\":").append(quote(service[1]))
                        .append(",\"type\":").append(quote(service[2])).append('}');
            }
        }
        if (listed.length() == 0 && !folder.isEmpty()) {
            return error(404, "Folder not found");
        }
        return "{\"currentVersion\":" + VERSION + ",\"folders\":[" + String.join(",", folders) + "],\"services\":[" + listed + "]}";
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + ",\"details\":[]}}";
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** the query parameters and, for a form POST, those of the body */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
