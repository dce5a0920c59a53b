// Stand-in for the upload endpoint (another organisation's server) that HttpUpload posts to; for local runs only.
// Run without a build: java stubs/UploadReceiver.java <port> <app_key> <app_secret>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UploadReceiver {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String appKey = args[1];
        String appSecret = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> receive(exchange, appKey, appSecret));
        server.start();
        System.out.println("Upload receiver listening on localhost:" + port);
    }

    private static void receive(HttpExchange exchange, String appKey, String appSecret) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String expected = sha1Hex(appSecret + "app_key" + appKey + "timestamp" + query.get("timestamp")
                + "data" + body + appSecret);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
        } else if (!appKey.equals(query.get("app_key"))) {
            answer(exchange, 401, "unknown app_key: " + query.get("app_key"));
        } else if (!expected.equals(query.get("signature"))) {
            answer(exchange, 401, "signature mismatch");
        } else {
            System.out.println("Accepted batch of " + countRecords(body) + " records: " + body);
            answer(exchange, 200, "ok");
        }
    }

    /** Counts the objects at the top level of a JSON array, skipping braces inside strings. */
    private static int countRecords(String json) {
        int count = 0;
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (c == '{' && depth == 1) {
                    count++;
                }
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return count;
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        if (status != 200) {
            System.out.println("Refused (" + status + "): " + text);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
