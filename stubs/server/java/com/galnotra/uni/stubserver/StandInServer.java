// Stand-in for the SDK's own HTTPS server, not the real one. It listens on 127.0.0.1 only; the
// code's host names reach it through stubs/hosts (-Djdk.net.hosts.file), and its self-signed
// certificate is trusted through stubs/server/standin.p12 (-Djavax.net.ssl.trustStore).
package com.galnotra.uni.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers /version, /auth, /pay/apply and /pay/apply_order_id with JSON computed from each
 * request. The public fields are its settings.
 */
public class StandInServer implements HttpHandler {

    /** The user agreement's version that /version gives. */
    public static volatile int eulaVersion = 1;
    /** When true, /auth answers that the server is under maintenance. */
    public static volatile boolean maintenance;
    /** When true, /auth asks for a captcha (code 1035) unless the request carries captcha_ticket. */
    public static volatile boolean captcha;
    /** When not 0, /auth refuses every login with this error code. */
    public static volatile int authError;
    /** The next this many requests get HTTP 500. */
    public static final AtomicInteger failNext = new AtomicInteger();
    /** Each request as "host path body", in the order received. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static boolean sStarted;
    private final AtomicInteger mSerial = new AtomicInteger();

    public static synchronized void start() throws Exception {
        if (sStarted) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);

        StandInServer handler = new StandInServer();
        for (int port : new int[]{443, 7443}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "stand-in-server");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            server.createContext("/", handler);
            server.start();
        }
        sStarted = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + path + " " + body);
        if (failNext.getAndDecrement() > 0) {
            send(exchange, 500, "{}");
            return;
        }
        Map<String, String> params = parseForm(body);
        String answer;
        switch (path) {
            case "/version":
                answer = "{\"eula_version\": " + eulaVersion + "}";
                break;
            case "/auth":
                answer = auth(params);
                break;
            case "/pay/apply":
                answer = payApply(params);
                break;
            case "/pay/apply_order_id":
                answer = "{\"serial\": \"" + params.get("game_id") + "-" + System.currentTimeMillis() + "-" + mSerial.incrementAndGet() + "\"}";
                break;
            default:
                send(exchange, 404, "{}");
                return;
        }
        send(exchange, 200, answer);
    }

    private static String auth(Map<String, String> params) {
        String token = params.get("plat_token");
        if (token == null || token.isEmpty()) {
            return error(1001, "plat_token is missing");
        }
        if (maintenance) {
            return "{\"maint\": {\"is_maint\": 0, \"msg\": \"The server is under maintenance.\","
                    + " \"url\": \"https://test.gameserver.example/notice\", \"button\": \"Notice\"}}";
        }
        if (authError != 0) {
            return error(authError, "login refused");
        }
        if (captcha && params.get("captcha_ticket") == null) {
            return error(1035, "captcha required");
        }
        String uin = "uc" + sha256(token).substring(0, 12);
        return "{\"plat_uin\": \"" + uin + "\", \"plat_token\": \"" + token + "\", \"name\": \"player_" + uin + "\"}";
    }

    private static String payApply(Map<String, String> params) {
        String data = params.get("data");
        if (data == null) {
            return error(1002, "data is missing");
        }
        String signed = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        String inner = "{\\\"sign\\\": \\\"" + sha256(signed) + "\\\", \\\"sign_type\\\": \\\"SHA256\\\"}";
        return "{\"data\": \"" + inner + "\"}";
    }

    private static String error(int code, String message) {
        return "{\"error\": {\"code\": " + code + ", \"message\": \"" + message + "\"}}";
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
