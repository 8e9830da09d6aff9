/*
 * Stand-in for the app's content server, which cannot be had: a small working HTTP server on
 * loopback that answers what the app asks, computed from the data file stubs/content.tsv. Lists
 * come as EUC-KR XML of <local .../> elements with the attributes that ParsingXML and ParsingMedia
 * read; pages as HTML; images as generated PNG placeholders.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ContentServer {
    /** The port of server_address in src/main/res/values/strings.xml. */
    public static final int PORT = 8080;
    static final String BASE = "http://localhost:" + PORT;
    static final Charset EUC_KR = Charset.forName("EUC-KR");

    // attribute names per list, in the order the parsers read them
    static final String[] VERSION = {"android", "android_app", "function", "data", "flow", "enable", "ok", "message", "update"};
    static final String[] MEDIA = {"no", "title", "date", "image", "link", "link2", "type", "new"};
    static final String[] CATE = {"no", "title", "pw"};

    /** The data file read on every request; a test may point it at another one. */
    public static volatile Path dataFile = Paths.get("stubs", "content.tsv");
    /** Requests on these paths wait, up to 30 s, until their latch opens; a test may hold the server up. */
    public static final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    /** While set, registrations are refused: the connection closes with no answer. */
    public static volatile boolean registrationDown;
    /** How many registrations were refused. */
    public static final AtomicInteger refusedRegistrations = new AtomicInteger();
    /** Every device registration received, in order. */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ContentServer::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("content server on " + BASE);
    }

    /** Rows of the data file: kind, then name=value attributes; {base} stands for this server. */
    static List<Map<String, String>> rows(String kind) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t");
            if (line.startsWith("#") || !cells[0].equals(kind)) continue;
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                row.put(cells[i].substring(0, eq), cells[i].substring(eq + 1).replace("{base}", BASE));
            }
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(pair, "");
            else q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex);
            CountDownLatch latch = held.get(path);
            if (latch != null) latch.await(30, TimeUnit.SECONDS);
            switch (path) {
                case "/version.php":
                    xml(ex, rows("version"), VERSION);
                    return;
                case "/main.php":
                    xml(ex, rows("main"), MEDIA);
                    return;
                case "/live.php":
                    xml(ex, rows("live"), MEDIA);
                    return;
                case "/cate.php":
                    xml(ex, filter(rows("cate"), "menu", q.get("menu")), CATE);
                    return;
                case "/media.php":
                    xml(ex, media(q), MEDIA);
                    return;
                case "/content.php":
                case "/content_pdf.php":
                case "/content_photo.php":
                    content(ex, path, q.get("no"));
                    return;
                case "/push/apns.php":
                    register(ex, q);
                    return;
            }
            if (path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            for (Map<String, String> page : rows("page")) {
                if (page.get("path").equals(path)) {
                    html(ex, page.get("title"), page.get("body"));
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static List<Map<String, String>> filter(List<Map<String, String>> rows, String name, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (value != null && value.equals(row.get(name))) out.add(row);
        }
        return out;
    }

    /** By code, by category, or the items whose title holds a non-blank keyword. */
    static List<Map<String, String>> media(Map<String, String> q) throws IOException {
        List<Map<String, String>> all = rows("media");
        if (q.containsKey("code")) return filter(all, "code", q.get("code"));
        if (q.containsKey("cate")) return filter(all, "cate", q.get("cate"));
        String keyword = q.getOrDefault("keyword", "").trim();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : all) {
            if (!keyword.isEmpty() && row.get("title").contains(keyword)) out.add(row);
        }
        return out;
    }

    static void xml(HttpExchange ex, List<Map<String, String>> rows, String[] names) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<data>\n");
        for (Map<String, String> row : rows) {
            sb.append("<local");
            for (String name : names) {
                sb.append(' ').append(name).append("=\"").append(escape(row.getOrDefault(name, ""))).append('"');
            }
            sb.append("/>\n");
        }
        sb.append("</data>\n");
        send(ex, 200, "text/xml; charset=euc-kr", sb.toString().getBytes(EUC_KR));
    }

    /** An item's page; the PDF and photo viewers get its pages, one image each. */
    static void content(HttpExchange ex, String path, String no) throws IOException {
        List<Map<String, String>> items = new ArrayList<>(rows("media"));
        items.addAll(rows("live"));
        for (Map<String, String> item : filter(items, "no", no)) {
            StringBuilder body = new StringBuilder("<p>" + escape(item.get("date")) + "</p>");
            if (path.equals("/content.php")) {
                body.append("<p>").append(escape(item.getOrDefault("text", ""))).append("</p>");
            } else {
                for (int page = 1; page <= 3; page++) {
                    body.append("<p><img src=\"/img/").append(no).append("-").append(page).append(".png\"> ")
                            .append(page).append(" / 3</p>");
                }
            }
            html(ex, item.get("title"), body.toString());
            return;
        }
        send(ex, 404, "text/plain", "no such item".getBytes(StandardCharsets.UTF_8));
    }

    static void register(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!"register".equals(q.get("task"))) {
            send(ex, 400, "text/plain", "unknown task".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (registrationDown) {
            refusedRegistrations.incrementAndGet();
            return;
        }
        registrations.add(q);
        System.out.println("content server: registered device " + q);
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid placeholder whose colour follows the image's name. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
