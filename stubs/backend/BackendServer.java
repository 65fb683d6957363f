// Stand-in for the app's servers (api, data, download, play, upload, config and the map's reverse geocoding): one local HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Store.Handler> routes = store.routes();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final PushServer push;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        push = PushServer.start(server, store, routes);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        log("listening on " + backend.url());
        return backend;
    }

    /** This server's address by name, "http://localhost:PORT/": the OSS client takes no numeric endpoint. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The push connections behind the api host's /ws. */
    public PushServer push() {
        return push;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code issued for a mobile and not yet used, or null. */
    public String verificationCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    /** Membership for test code only: no HTTP path changes the level. "0" is none. */
    public void setVipLevel(String uid, String level) {
        synchronized (store) {
            Map<String, Object> u = store.user(uid);
            u.put("vip_level", level);
            u.put("vip_end", "0".equals(level) ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * 86400000L)));
        }
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080")));
    }

    private static Map<String, String> decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return into;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replace("&source=android", "").replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String host = ex.getRequestHeaders().getFirst("Host");
            Store.Req r = new Store.Req();
            r.path = path;
            r.base = "http://" + (host == null ? url().substring(7, url().length() - 1) : host) + "/";
            decode(ex.getRequestURI().getRawQuery(), r.f);
            if (type.startsWith("application/x-www-form-urlencoded")) decode(new String(body, StandardCharsets.UTF_8), r.f);
            synchronized (store) {
                r.uid = store.tokens.get(r.get("auth_code"));
                if (ex.getRequestMethod().equals("PUT")) {
                    objects.put(path, body);
                    log("stored " + path + " (" + body.length + " bytes)");
                    ex.getResponseHeaders().set("ETag", "\"" + Store.md5(new String(body, StandardCharsets.ISO_8859_1)).toUpperCase() + "\"");
                    ex.sendResponseHeaders(200, -1);
                } else if (routes.containsKey(path)) {
                    json(ex, 0, "ok", routes.get(path).handle(r));
                } else {
                    get(ex, r);
                }
            }
        } catch (Store.Fail e) {
            json(ex, e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> envelope = Store.m("code", code, "msg", msg, "data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private void html(HttpExchange ex, String title, String content) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + content + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes with HTTP Range support (one range). */
    private void bytes(HttpExchange ex, byte[] data, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(ex, 200, type, data);
            return;
        }
        int len = data.length;
        int start = m.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
        int end = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(data, start, part, 0, part.length);
        send(ex, 206, type, part);
    }

    /** Made-up media bytes, the same for the same key. */
    private static byte[] generated(String key, int size) {
        byte[] data = new byte[size];
        int seed = key.hashCode();
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (seed + i * 31 + (i >> 8));
        }
        return data;
    }

    /** Made-up media behind a real MP4 header: ftyp, then moov/mvhd giving the length, then mdat. */
    private static byte[] mp4(String key, int size, int seconds) {
        byte[] data = generated(key, size);
        ByteBuffer b = ByteBuffer.wrap(data);
        b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(2);
        b.putInt(size - b.position()).put(ascii("mdat"));
        return data;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** A solid 48x48 placeholder whose colour follows the key. */
    private byte[] png(String key) {
        return pngs.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((k.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static String typeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private void get(HttpExchange ex, Store.Req r) throws IOException {
        String path = r.path;
        if (path.equals("/you_pic/cover") || path.equals("/hot_video/cover")) {
            bytes(ex, png(path + r.get("id")), "image/png");
        } else if (path.equals("/you_pic/avatar")) {
            String p = r.get("path").replaceAll("/{2,}", "/");
            bytes(ex, objects.containsKey(p) ? objects.get(p) : png(p), objects.containsKey(p) ? typeOf(p) : "image/png");
        } else if (path.startsWith("/pic/")) {
            bytes(ex, png(path), "image/png");
        } else if (path.equals("/user/standard")) {
            html(ex, "用户协议", store.cat.text.get("standard"));
        } else if (path.equals("/pay/order")) {
            List<Map<String, Object>> order = store.rows("orders", Store.by("rid", r.get("id")));
            html(ex, "订单支付", order.isEmpty() ? "<p>订单不存在</p>"
                    : "<p>订单 " + r.get("id") + "，金额 " + order.get(0).get("price") + " 元</p><p>等待支付…</p>");
        } else if (path.startsWith("/page/")) {
            html(ex, path.substring(6), "<p>" + path.substring(6) + " " + r.get("id") + "</p>");
        } else if (path.equals("/stream.php")) {
            int size = store.size(r.get("video_id"), r.get("format_id"));
            if (size < 0) {
                send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
            } else {
                bytes(ex, mp4(r.get("video_id") + "_" + r.get("format_id"), size, store.seconds(r.get("video_id"))), "video/mp4");
            }
        } else if (path.startsWith("/download/")) {
            bytes(ex, generated(path, 64 * 1024), typeOf(path));
        } else if (path.equals("/v3/geocode/regeo")) {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(store.geocode(r)).getBytes(StandardCharsets.UTF_8));
        } else if (objects.containsKey(path)) {
            bytes(ex, objects.get(path), typeOf(path));
        } else {
            json(ex, 404, "not found: " + path, null);
        }
    }
}
