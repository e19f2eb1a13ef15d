/*
 * A stand-in for the app's server (tvportal.example and media-app.example), which cannot be had
 * here: an HTTPS server on 127.0.0.1:443 that serves the paths that the app calls, from the plain
 * files of its folder (users.tsv, videos.tsv, uploads/) and its own state (the tokens it issued, the
 * OTPs it sent). Sign-in and billing are plain stand-ins: every user is unpaid unless code in the
 * tests adds them to subscribed. Run: java stubs/tvportal/TvPortal.java [folder]
 */
package tvportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TvPortal {
    private static final String API = "/product/nativev1/authnew/";
    private static final String UPLOADS = "/uploads/videos/";
    private static final String SUBSCRIBE_FORM = "/product/login/subscribeform/";
    private static final char[] KEY_STORE_PASSWORD = "tvportal".toCharArray();
    private static TvPortal running;

    private final Path folder;
    /** phone to {user_id, phone, password, name, subscription_id} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** token to user_id */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** phone to the last OTP sent */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    /** The user ids that have paid; the server itself never adds one. */
    public final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "stubs"));
        System.out.println("TvPortal serving on https://127.0.0.1:443");
    }

    /** Starts the server once; later calls return the one running. */
    public static synchronized TvPortal start(Path folder) throws Exception {
        if (running == null) {
            TvPortal portal = new TvPortal(folder);
            portal.listen();
            running = portal;
        }
        return running;
    }

    private TvPortal(Path folder) throws IOException {
        this.folder = folder;
        for (String[] user : rows("users.tsv")) {
            users.put(user[1], user);
        }
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(folder.resolve("tvportal.p12"))) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The rows of a tab-separated file of this folder, without blank lines and # comments. */
    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve(file))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = path.startsWith(API) ? api(path.substring(API.length()), form(body)) : null;
        Path upload = path.startsWith(UPLOADS) ? folder.resolve("uploads").resolve(path.substring(UPLOADS.length())) : null;
        if (json != null) {
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (upload != null && Files.isRegularFile(upload)) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(upload));
        } else if (path.equals("/product/login/terms")) {
            page(exchange, "Terms", "The videos of this portal are for personal viewing only. A preview is free; watching more needs a login and a subscription.");
        } else if (path.startsWith(SUBSCRIBE_FORM)) {
            page(exchange, "Subscribe", "Account " + path.substring(SUBSCRIBE_FORM.length()) + ": subscriptions cannot be bought here; this server is a stand-in for the portal's billing.");
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The JSON answer of an API call, or null for an unknown one. */
    private String api(String call, Map<String, String> form) throws IOException {
        String phone = form.getOrDefault("phone", "");
        String userId = form.getOrDefault("access_id", "").trim();
        switch (call) {
            case "videolist": {
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (String[] video : rows("videos.tsv")) {
                    list.add("{\"title\":" + quote(video[0]) + ",\"links\":" + quote(video[1]) + ",\"image_link\":" + quote(video[2])
                            + ",\"display_date\":" + quote(video[3]) + ",\"display_time\":" + quote(video[4]) + "}");
                }
                return answer("200", "Video list", "{\"video_list\":" + list + "}");
            }
            case "login": {
                String[] user = users.get(phone);
                if (user == null || !user[2].equals(form.get("password"))) {
                    return answer("203", "Invalid phone number or password", "{}");
                }
                String token = new java.math.BigInteger(128, random).toString(16);
                tokens.put(token, user[0]);
                return answer("200", "Login successful", "{\"token\":" + quote(token) + ",\"user_id\":" + user[0]
                        + ",\"user_name\":" + quote(user[3]) + ",\"subscription_id\":" + user[4] + "}");
            }
            case "loginstatus":
                return userId.equals(tokens.get(form.getOrDefault("Authorization", "")))
                        ? answer("200", "Token valid", "{}") : answer("203", "Token invalid", "{}");
            case "subscriptionstatus":
                return answer("200", "Subscription status", "{\"is_subscribed\":" + quote(subscribed.contains(userId) ? "1" : "0") + "}");
            case "forgotpassword": {
                if (!users.containsKey(phone)) {
                    return answer("203", "Phone number not registered", "{}");
                }
                String otp = String.format("%06d", random.nextInt(1_000_000));
                otps.put(phone, otp);
                System.out.println("SMS to " + phone + ": your OTP is " + otp);
                return answer("200", "OTP sent", "{}");
            }
            case "passwordchange":
                if (!otps.getOrDefault(phone, "").equals(form.get("otp")) || !users.containsKey(phone)) {
                    return answer("203", "Invalid OTP", "{}");
                }
                otps.remove(phone);
                users.get(phone)[2] = form.get("password");
                return answer("200", "Password changed", "{}");
            default:
                return null;
        }
    }

    private static String answer(String status, String message, String data) {
        return "{\"status_code\":" + quote(status) + ",\"message\":" + quote(message) + ",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void page(HttpExchange exchange, String title, String text) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
