/*
 * STAND-IN (not the real service): a small face web service for the SDK's web clients
 * (DetectClient, MatchClient, LivenessVideoUploader) in tests and tries. A plain HTTP server on
 * 127.0.0.1 at a port chosen when it starts. Every answer is computed from the request:
 *   POST /api/detect   {"image": base64} -> {"code": 0, "faces": [[left, top, right, bottom]]},
 *        the box around the pixels that differ from the image's top-left colour (none if all alike);
 *   POST /api/match    {"images": [base64, ...]} -> {"code": 0, "results": [{"first": i,
 *        "second": j, "similarity": s}, ...]} for each pair, s = 1 - mean grey difference on a
 *        16 x 16 sampling of both images;
 *   POST /api/liveness?tag=&id=&try_id=, POST /api/v2/liveness/video?transactionId=&tag=
 *        stores the body and its tag under the id or transaction id and answers {"code": 0, "size": bytes}.
 *   POST /api/v2/liveness/start {"tag", "livenessType", ...} -> {"code": 0, "transactionId": new id,
 *        "tag": the request's tag, or the id when it has none};
 *   POST /api/v2/liveness?transactionId=&tag=  a captured package (a zip with "session.json" and
 *        "frame") -> {"code": 0, "transactionId", "tag", "status": 0 passed | 1 not, "reason"}: it
 *        passes when the package was captured in that transaction and its frame's bytes spread over
 *        more than 64 levels (LOW_QUALITY otherwise, TRACK_BREAK for another transaction's package);
 *   POST /api/requests {"type", "name", "body", "value", "extra"} -> a request that carries a body or
 *        numbers stores them under its name (the body's "name" when it has none, else "type " and
 *        its type) and answers {"code": 0, "name", "body", "value", "extra"}; one that carries none
 *        reads back what is stored under that name.
 * Errors come as status 400 with {"code": n, "message": ...}: 1 an image cannot be read, 2 fewer
 * than two images to match, 3 an empty upload, 4 an unknown transaction, 5 nothing stored under a
 * name.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FaceWebService implements AutoCloseable {
    private interface Route {
        JSONObject answer(HttpExchange exchange, byte[] body) throws Exception;
    }

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final Map<String, String> transactions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> stored = new ConcurrentHashMap<>();

    public FaceWebService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/detect", exchange -> serve(exchange, this::detect));
        server.createContext("/api/match", exchange -> serve(exchange, this::match));
        server.createContext("/api/liveness", exchange -> serve(exchange, this::store));
        server.createContext("/api/v2/liveness/video", exchange -> serve(exchange, this::store));
        server.createContext("/api/v2/liveness/start", exchange -> serve(exchange, this::startTransaction));
        server.createContext("/api/v2/liveness", exchange -> serve(exchange, this::verdict));
        server.createContext("/api/requests", exchange -> serve(exchange, this::request));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests received so far, on any path. */
    public int requests() {
        return requests.get();
    }

    /** The upload stored under an id or transaction id, or null. */
    public byte[] upload(String key) {
        return uploads.get(key);
    }

    /** The tag an upload came with. */
    public String uploadTag(String key) {
        return tags.get(key);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, Route route) throws IOException {
        requests.incrementAndGet();
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = route.answer(exchange, in.readAllBytes());
        } catch (Exception e) {
            answer = error(1, String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.optInt("code") == 0 ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject detect(HttpExchange exchange, byte[] body) throws Exception {
        BufferedImage image = decode(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("image"));
        if (image == null) {
            return error(1, "The image cannot be read");
        }
        int background = image.getRGB(0, 0);
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (Math.abs(grey(image.getRGB(x, y)) - grey(background)) > 32) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        JSONArray faces = new JSONArray();
        if (right >= 0) {
            faces.put(new JSONArray().put(left).put(top).put(right).put(bottom));
        }
        return new JSONObject().put("code", 0).put("faces", faces);
    }

    private JSONObject match(HttpExchange exchange, byte[] body) throws Exception {
        JSONArray images = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("images");
        if (images == null || images.length() < 2) {
            return error(2, "At least two images are needed");
        }
        int[][] samples = new int[images.length()][];
        for (int i = 0; i < images.length(); i++) {
            BufferedImage image = decode(images.optString(i));
            if (image == null) {
                return error(1, "Image " + i + " cannot be read");
            }
            samples[i] = new int[256];
            for (int k = 0; k < 256; k++) {
                samples[i][k] = grey(image.getRGB((2 * (k % 16) + 1) * image.getWidth() / 32, (2 * (k / 16) + 1) * image.getHeight() / 32));
            }
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < samples.length; i++) {
            for (int j = i + 1; j < samples.length; j++) {
                long difference = 0;
                for (int k = 0; k < 256; k++) {
                    difference += Math.abs(samples[i][k] - samples[j][k]);
                }
                results.put(new JSONObject().put("first", i).put("second", j).put("similarity", 1 - difference / (256.0 * 255)));
            }
        }
        return new JSONObject().put("code", 0).put("results", results);
    }

    private JSONObject store(HttpExchange exchange, byte[] body) throws Exception {
        if (body.length == 0) {
            return error(3, "The upload is empty");
        }
        Map<String, String> query = query(exchange);
        String key = query.containsKey("transactionId") ? query.get("transactionId") : query.get("id");
        tags.put(key, query.get("tag"));
        uploads.put(key, body);
        return new JSONObject().put("code", 0).put("size", body.length);
    }

    private JSONObject startTransaction(HttpExchange exchange, byte[] body) throws Exception {
        String id = "tx" + (transactions.size() + 1);
        String tag = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("tag", id);
        transactions.put(id, tag);
        return new JSONObject().put("code", 0).put("transactionId", id).put("tag", tag);
    }

    private JSONObject verdict(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, String> query = query(exchange);
        String id = query.get("transactionId");
        if (id == null || !transactions.containsKey(id)) {
            return error(4, "Unknown transaction " + id);
        }
        if (body.length == 0) {
            return error(3, "The package is empty");
        }
        String session = "{}";
        byte[] frame = new byte[0];
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("session.json")) {
                    session = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                } else if (entry.getName().equals("frame")) {
                    frame = zip.readAllBytes();
                }
            }
        }
        int min = 255, max = 0;
        for (byte b : frame) {
            min = Math.min(min, b & 255);
            max = Math.max(max, b & 255);
        }
        String reason = !id.equals(new JSONObject(session).optString("transactionId")) ? "TRACK_BREAK"
                : max - min <= 64 ? "LOW_QUALITY" : null;
        return new JSONObject().put("code", 0).put("transactionId", id).put("tag", transactions.get(id))
                .put("status", reason == null ? 0 : 1).put("reason", reason);
    }

    private JSONObject request(HttpExchange exchange, byte[] body) throws Exception {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String name = request.optString("name", null);
        if (name == null && request.has("body") && request.getString("body").startsWith("{")) {
            name = new JSONObject(request.getString("body")).optString("name", null);
        }
        if (name == null) {
            name = "type " + request.getInt("type");
        }
        if (request.has("body") || request.optInt("value") != 0 || request.optInt("extra") != 0) {
            JSONObject kept = new JSONObject();
            for (String key : new String[]{"body", "value", "extra"}) {
                kept.put(key, request.opt(key));
            }
            stored.put(name, kept);
        } else if (!stored.containsKey(name)) {
            return error(5, "Nothing is stored under '" + name + "'");
        }
        return new JSONObject(stored.get(name).toString()).put("code", 0).put("name", name);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new java.util.HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return query;
    }

    private static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static int grey(int rgb) {
        return (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3;
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject(Map.of("code", code, "message", message));
    }
}
