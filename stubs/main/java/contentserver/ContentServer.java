package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's content server (DownloadManager's fixed addresses, which are never
 * called here): an HTTP server on 127.0.0.1 that answers every path DownloadManager builds from
 * the data in content.json beside it, and serves the files that its answers name. "{server}" in
 * the data becomes its own address. The multisample list of a collection and key is built from
 * the collection's "packs" entry: trigger slots with a drum and a bass file each, and the tuning
 * notes for the key "key". Audio files are placeholder.mp3, images placeholder.png; what no
 * answer names is 404. Votes are counted.
 */
public class ContentServer {
    private static final Pattern FILE = Pattern.compile("\\{server}(/(?:files|assets/upload_images)/[^\"]+)");

    private final JsonObject content;
    private final byte[] audio;
    private final byte[] image;
    private final Set<String> files = new HashSet<>();
    private final AtomicIntegerArray votes = new AtomicIntegerArray(2);
    private final HttpServer server;

    /** Serves the data in dataDir on the given port of 127.0.0.1 (0: any free port). */
    public ContentServer(Path dataDir, int port) throws IOException {
        content = JsonParser.parseString(Files.readString(dataDir.resolve("content.json"))).getAsJsonObject();
        audio = Files.readAllBytes(dataDir.resolve("placeholder.mp3"));
        image = Files.readAllBytes(dataDir.resolve("placeholder.png"));
        collect(content.toString());
        for (JsonElement slide : content.getAsJsonObject("slideshow").getAsJsonArray("result")) {
            files.add("/assets/upload_images/" + slide.getAsJsonObject().get("path").getAsString());
        }
        for (JsonElement collection : content.getAsJsonArray("items")) {
            String id = collection.getAsJsonObject().get("id").getAsString();
            for (String key : new String[] { "Ab", "B", "D", "F", "key" }) {
                collect(pack(id, key));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that the app's "content.server" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Votes counted for save-vote/0 (preacher) or save-vote/1 (musician). */
    public int votes(int type) {
        return votes.get(type);
    }

    public void stop() {
        server.stop(0);
    }

    private void collect(String text) {
        Matcher matcher = FILE.matcher(text);
        while (matcher.find()) {
            files.add(matcher.group(1));
        }
    }

    private JsonObject packs(String id) {
        JsonObject packs = content.getAsJsonObject("packs").getAsJsonObject(id);
        return packs != null ? packs : new JsonObject();
    }

    /** The multisample list (getset) of a collection for a key root, or "key" for tuning. */
    private String pack(String id, String key) {
        boolean tuning = key.equals("key");
        JsonElement count = packs(id).get(tuning ? "tuning" : "triggers");
        int slots = count != null ? count.getAsInt() : 0;
        JsonObject items = new JsonObject();
        for (int n = 1; n <= 20; n++) {
            String file = "{server}/files/c" + id + "_" + key + "_" + n;
            if (n > slots) {
                items.addProperty("key_" + n, "");
            } else if (tuning) {
                JsonObject note = new JsonObject();
                note.addProperty("drum", file + ".mp3");
                items.add("key_" + n, note);
            } else {
                JsonObject trigger = new JsonObject();
                trigger.addProperty("drum", file + "_drum.mp3");
                trigger.addProperty("bass", file + "_bass.mp3");
                items.add("key_" + n, trigger);
            }
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("id", id);
        pack.addProperty("key", key);
        pack.add("items", items);
        pack.addProperty("success", 0);
        return new Gson().toJson(pack);
    }

    private String answer(String path) {
        String[] parts = path.split("/");
        if (path.equals("/index.php/getsetlist")) {
            JsonObject list = new JsonObject();
            list.add("items", content.getAsJsonArray("items"));
            return list.toString();
        }
        if (path.equals("/index.php/categories/getlist") || path.equals("/index.php/categories/getlist/")) {
            JsonArray items = new JsonArray();
            for (JsonElement name : content.getAsJsonArray("categories")) {
                JsonObject item = new JsonObject();
                item.add("name", name);
                items.add(item);
            }
            JsonObject list = new JsonObject();
            list.add("items", items);
            return list.toString();
        }
        if (path.equals("/index.php/getimagelist")) {
            return content.get("slideshow").toString();
        }
        if (path.startsWith("/index.php/getorder/") && parts.length == 5) {
            JsonElement order = packs(parts[3]).get(parts[4]);
            if (order == null) {
                return null;
            }
            JsonObject sequence = new JsonObject();
            sequence.addProperty("type", parts[4]);
            sequence.add("order", order);
            sequence.addProperty("success", 0);
            return sequence.toString();
        }
        if (path.startsWith("/index.php/getset/") && parts.length == 5) {
            return pack(parts[3], parts[4]);
        }
        if (path.startsWith("/index.php/save-vote/") && parts.length == 4 && parts[3].matches("[01]")) {
            votes.incrementAndGet(Integer.parseInt(parts[3]));
            return "{\"success\":true,\"message\":\"Vote has been saved successfully.\"}";
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (files.contains(path)) {
            body = path.endsWith(".png") ? image : audio;
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "audio/mpeg");
        } else {
            String text = answer(path);
            body = text == null ? null : text.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            start = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
        }
        int status = start > 0 ? 206 : 200;
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, body.length - start);
            }
        }
        exchange.close();
    }
}
