/*
 * Stand-in for the shop's server (reg_id.html on the shopcompare.example hosts): a small HTTP server on
 * 127.0.0.1 that answers the app's posts from what they carry and what it keeps. The app's URLs stay as
 * they are: the JVM's http.proxyHost and http.proxyPort send them here. It prints each post it handles.
 */
package example.shopcompare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RegIdServer {
    /** Registration ids and their app versions, per host. */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    /** Facebook fields per registration id. */
    public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    /** Every post handled: its fields, with the host under "host". */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    private final int latestVersion;
    private final String link;
    private final HttpServer server;

    public RegIdServer(int latestVersion, String link) throws IOException {
        this.latestVersion = latestVersion;
        this.link = link;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends this JVM's http requests here. */
    public void proxyHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> fields = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String regid = fields.getOrDefault("regid", "");
        String answer;
        if ("aver".equals(fields.get("atype"))) {
            answer = "{\"appVer\": " + latestVersion + ", \"link\": \"" + link + "\"}";
        } else if (regid.isEmpty()) {
            answer = "N";
        } else if ("aupdate".equals(fields.get("atype"))) {
            Map<String, String> profile = new TreeMap<>(fields);
            profile.keySet().retainAll(List.of("fb_id", "fb_name", "fb_image"));
            profiles.put(regid, profile);
            answer = "Y";
        } else {
            registrations.computeIfAbsent(host, h -> new ConcurrentHashMap<>()).put(regid, fields.getOrDefault("appversion", ""));
            answer = "Y";
        }
        System.out.println("server: " + host + exchange.getRequestURI().getPath() + " got " + fields + ", answered " + answer);
        fields.put("host", host);
        posts.add(fields);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
