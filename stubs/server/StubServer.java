/*
 * Stand-in for every server the app calls (they can't be reached here): the firmware update server
 * (checkv2.php, checkm.php, check_new.php, download_requestm.php, download_request_new.php and the
 * ranged package download), the app server (api/app/checkNewList, appDetail/{id}/{lang},
 * uploadUserData, newAppLog, ranged APK downloads, icons and screenshots), the report server
 * (notify_new.php), the location report (check.php), the push server (api/v1/app/config,
 * api/v1/push/registration/save, api/v1/log/save, api/v1/log/sdk/save) and the event gateway
 * (api/log, gzip). Every answer is computed from the request and from the data folder: the files in
 * it and its index.properties (what each file is; see makeSample). Every request is appended to a
 * log file a person can read (<data>/server.log, or --log FILE).
 *
 *   java stubs/server/StubServer.java [options] <datafolder>
 *   java stubs/server/StubServer.java --make-sample <datafolder>
 * options: --http-port N (80), --https-port N (443), --keystore FILE (target/stub-cert/keystore.p12,
 * made by build/stub-cert.sh), --storepass P (stubpass), --log FILE.
 * JDK only, so that it runs as a single source file and from the tests.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Download paths: /files/<name of a file in the data folder>. */
    static final String FILES = "/files/";

    final Path data;
    final Path logFile;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public StubServer(Path data, Path logFile) {
        this.data = data;
        this.logFile = logFile != null ? logFile : data.resolve("server.log");
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 80, httpsPort = 443;
        String keystore = "target/stub-cert/keystore.p12", pass = "stubpass", log = null, dir = null;
        boolean sample = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http-port": httpPort = Integer.parseInt(args[++i]); break;
                case "--https-port": httpsPort = Integer.parseInt(args[++i]); break;
                case "--keystore": keystore = args[++i]; break;
                case "--storepass": pass = args[++i]; break;
                case "--log": log = args[++i]; break;
                case "--make-sample": sample = true; break;
                default: dir = args[i];
            }
        }
        if (dir == null) {
            System.err.println("usage: java stubs/server/StubServer.java [--http-port N] [--https-port N]"
                    + " [--keystore FILE] [--storepass P] [--log FILE] <datafolder>\n"
                    + "       java stubs/server/StubServer.java --make-sample <datafolder>");
            System.exit(2);
        }
        if (sample) {
            makeSample(Paths.get(dir));
            System.out.println("sample data written to " + dir);
            return;
        }
        StubServer server = new StubServer(Paths.get(dir), log == null ? null : Paths.get(log));
        server.start(httpPort, httpsPort, Paths.get(keystore), pass.toCharArray());
        System.out.println("stand-in server: http " + server.httpPort() + ", https " + server.httpsPort()
                + ", data " + dir + ", log " + server.logFile);
    }

    /** Starts both listeners; port 0 picks a free port, -1 leaves that listener off. */
    public void start(int httpPort, int httpsPort, Path keystore, char[] pass) throws Exception {
        executor = Executors.newCachedThreadPool();
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress(httpPort), 50);
            http.createContext("/", ex -> handle(ex, "http"));
            http.setExecutor(executor);
            http.start();
        }
        if (httpsPort >= 0) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", ex -> handle(ex, "https"));
            https.setExecutor(executor);
            https.start();
        }
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    // ---------------------------------------------------------------- requests

    /** One request: what was asked, and what the answer will be. */
    static final class Req {
        HttpExchange ex;
        String scheme, method, path, host;
        Map<String, String> params = new LinkedHashMap<>();
        String body = "";
        StringBuilder note = new StringBuilder();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** scheme://host[:port] the request came in on: the base of the URLs in the answers. */
        String base() {
            return scheme + "://" + host;
        }
    }

    void handle(HttpExchange ex, String scheme) {
        Req r = new Req();
        r.ex = ex;
        r.scheme = scheme;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        r.host = h == null || h.isEmpty() ? "updates.example" : h;
        int code = 500;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
                raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
            }
            r.body = new String(raw, StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(r.body, r.params);
            }
            code = route(r);
        } catch (Exception e) {
            r.note.append("error: ").append(e);
            try {
                code = send(r, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
            log(r, code);
        }
    }

    int route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith(FILES)) return download(r, p.substring(FILES.length()));
        switch (p) {
            case "/checkv2.php":
            case "/checkm.php":
            case "/check_new.php":
                return firmwareCheck(r);
            case "/download_requestm.php":
            case "/download_request_new.php":
                return downloadRequest(r);
            case "/check.php":
                r.note.append("location report");
                return sendText(r, 200, "OK");
            case "/notify_new.php":
                r.note.append("firmware report op=").append(r.get("op")).append(" status=").append(r.get("status"));
                return sendText(r, reportAnswer(), "OK");
            case "/api/app/checkNewList":
                return appList(r);
            case "/api/app/uploadUserData":
            case "/api/app/newAppLog":
                r.note.append("app report");
                return sendJson(r, reportAnswer(), json(map("code", 200, "msg", "ok")));
            case "/api/v1/app/config":
                return pushConfig(r);
            case "/api/v1/push/registration/save":
            case "/api/v1/log/save":
            case "/api/v1/log/sdk/save":
                r.note.append("push report");
                return sendJson(r, 200, json(map("code", "200", "msg", "saved")));
            case "/api/log":
                r.note.append("event gateway");
                return sendJson(r, 200, json(map("code", 200)));
            default:
        }
        if (p.startsWith("/api/app/appDetail/")) return appDetail(r, p.substring("/api/app/appDetail/".length()));
        r.note.append("unknown endpoint");
        return sendText(r, 404, "not found");
    }

    /** The HTTP code the report endpoints answer: report.answer in the index, else 200. */
    int reportAnswer() throws IOException {
        return Integer.parseInt(index().getProperty("report.answer", "200").trim());
    }

    // ---------------------------------------------------------------- firmware

    /** A firmware package of the index: fw.<key>.file, .fv, .tv, and optional .curef, .svn, .desc. */
    static final class Fw {
        String key, file, curef, fv, tv, svn, desc;
        long size;
        String sha1;
    }

    List<Fw> firmware(Properties idx) throws IOException {
        List<Fw> list = new ArrayList<>();
        for (String key : keys(idx, "fw.")) {
            Fw f = new Fw();
            f.key = key;
            String pre = "fw." + key + ".";
            f.file = idx.getProperty(pre + "file");
            f.curef = idx.getProperty(pre + "curef", "");
            f.fv = idx.getProperty(pre + "fv", "");
            f.tv = idx.getProperty(pre + "tv", "");
            f.svn = idx.getProperty(pre + "svn", f.tv);
            f.desc = idx.getProperty(pre + "desc", "");
            Path file = data.resolve(f.file);
            f.size = Files.size(file);
            f.sha1 = digest(file, "SHA-1");
            list.add(f);
        }
        return list;
    }

    /** The package that updates from fv (and is for curef, when the index names one), or null. */
    Fw findUpdate(Req r) throws IOException {
        for (Fw f : firmware(index())) {
            if (f.fv.equals(r.get("fv")) && (f.curef.isEmpty() || f.curef.equals(r.get("curef")))) {
                return f;
            }
        }
        return null;
    }

    int firmwareCheck(Req r) throws IOException {
        Properties idx = index();
        Fw f = findUpdate(r);
        r.note.append(f == null ? "no update for fv=" + r.get("fv") : "update " + f.fv + " -> " + f.tv + " (" + f.file + ")");
        return sendJson(r, 200, checkAnswer(f, r, spops(idx)));
    }

    /** SPOP settings sent with every check answer: index keys spop.<type>=<data>. */
    static List<Object> spops(Properties idx) {
        List<Object> list = new ArrayList<>();
        for (String type : keys(idx, "spop.")) {
            list.add(map("type", Integer.parseInt(type), "data", idx.getProperty("spop." + type)));
        }
        return list;
    }

    /**
     * The check answer, in the format com.ralsadex.ota.utils.StreamUtils reads (JSON, see its top
     * comment): no "tv" means no update; one file, its size from the file; "spops" always.
     */
    static String checkAnswer(Fw f, Req r, List<Object> spops) {
        if (f == null) {
            return json(map("spops", spops));
        }
        List<Object> files = new ArrayList<>();
        files.add(map("name", f.file, "size", f.size));
        return json(map("curef", r.get("curef"), "fv", f.fv, "tv", f.tv, "fw_id", firmwareId(f),
                "svn", f.svn, "update_desc", f.desc, "file_count", 1, "files", files, "spops", spops));
    }

    /** The firmware id is computed from the package file, so a changed file is a new firmware. */
    static String firmwareId(Fw f) {
        return f.key + "-" + f.sha1.substring(0, 12);
    }

    int downloadRequest(Req r) throws IOException {
        Fw found = null;
        for (Fw f : firmware(index())) {
            if (firmwareId(f).equals(r.get("fw_id")) || (f.fv.equals(r.get("fv")) && f.tv.equals(r.get("tv")))) {
                found = f;
                break;
            }
        }
        if (found == null) {
            r.note.append("no package fw_id=").append(r.get("fw_id"));
            return sendText(r, 404, "no such firmware");
        }
        r.note.append("download ").append(found.file);
        return sendJson(r, 200, downloadAnswer(found, r));
    }

    /** The download answer, in the format StreamUtils.parseDownloadInfo reads: one server, one file. */
    static String downloadAnswer(Fw f, Req r) {
        List<Object> servers = new ArrayList<>();
        servers.add(r.base());
        List<Object> files = new ArrayList<>();
        files.add(map("url", FILES + f.file));
        return json(map("servers", servers, "files", files));
    }

    // ---------------------------------------------------------------- apps

    /** The app entry of the index for app.<id>.*, with size and SHA-1 of its file, or null. */
    Map<String, Object> app(Properties idx, String id, Req r) throws IOException {
        String pre = "app." + id + ".";
        String file = idx.getProperty(pre + "file");
        if (file == null) return null;
        Path apk = data.resolve(file);
        String lang = r.get("language");
        Map<String, Object> m = map("id", Long.parseLong(id), "appName", idx.getProperty(pre + "name", ""),
                "apkPackName", idx.getProperty(pre + "package", ""),
                "versionCode", idx.getProperty(pre + "versionCode", "1"),
                "versionName", idx.getProperty(pre + "versionName", ""),
                "appSize", String.valueOf(Files.size(apk)), "appUrl", r.base() + FILES + file,
                "appIcon", url(r, idx.getProperty(pre + "icon", "")),
                "appDetail", idx.getProperty(pre + "detail." + lang, idx.getProperty(pre + "detail", "")),
                "appContent", idx.getProperty(pre + "content." + lang, idx.getProperty(pre + "content", "")),
                "installFlag", Integer.parseInt(idx.getProperty(pre + "installFlag", "0")),
                "md5", digest(apk, "SHA-1"),
                "isStart", Integer.parseInt(idx.getProperty(pre + "isStart", "0")),
                "service", idx.getProperty(pre + "service", ""));
        StringBuilder imgs = new StringBuilder();
        for (String s : idx.getProperty(pre + "screenshots", "").split(",")) {
            if (!s.trim().isEmpty()) imgs.append(imgs.length() > 0 ? "," : "").append(url(r, s.trim()));
        }
        m.put("appImgs", imgs.toString());
        return m;
    }

    static String url(Req r, String file) {
        return file.isEmpty() ? "" : r.base() + FILES + file;
    }

    /** publish: apps of the index for this product (app.<id>.product, if set) not marked uninstall. */
    int appList(Req r) throws IOException {
        Properties idx = index();
        List<Object> publish = new ArrayList<>(), uninstall = new ArrayList<>();
        for (String id : keys(idx, "app.")) {
            String product = idx.getProperty("app." + id + ".product", "");
            if (!product.isEmpty() && !product.equals(r.get("product"))) continue;
            Map<String, Object> m = app(idx, id, r);
            m.remove("appImgs");
            ("uninstall".equals(idx.getProperty("app." + id + ".list")) ? uninstall : publish).add(m);
        }
        r.note.append(publish.size()).append(" to publish, ").append(uninstall.size()).append(" to uninstall");
        return sendJson(r, 200, json(map("code", 200, "data", map("publish", publish, "uninstall", uninstall))));
    }

    int appDetail(Req r, String rest) throws IOException {
        String[] parts = rest.split("/");
        r.params.put("language", parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        Map<String, Object> m = parts[0].matches("\\d+") ? app(index(), parts[0], r) : null;
        if (m == null) {
            r.note.append("no app ").append(parts[0]);
            return sendText(r, 404, "no such app");
        }
        r.note.append("detail of ").append(m.get("apkPackName"));
        return sendJson(r, 200, json(m));
    }

    // ---------------------------------------------------------------- push

    /** Firebase options for the packages listed in push.packages; the ids come from the package name. */
    int pushConfig(Req r) throws IOException {
        Properties idx = index();
        String pkg = r.get("packageName");
        boolean known = false;
        for (String p : idx.getProperty("push.packages", "").split(",")) {
            known |= p.trim().equalsIgnoreCase(pkg) && !pkg.isEmpty();
        }
        if (!known) {
            r.note.append("no push config for ").append(pkg);
            return sendJson(r, 404, json(map("code", "404", "msg", "unknown package")));
        }
        String project = idx.getProperty("push.project_number", "100000000000");
        String appHash = hex(sha1(pkg.toLowerCase().getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        Map<String, Object> client = map("client_info", map("mobilesdk_app_id", "1:" + project + ":android:" + appHash,
                "android_client_info", map("package_name", pkg)));
        List<Object> clients = new ArrayList<>();
        clients.add(client);
        Map<String, Object> config = map("project_info", map("project_number", project,
                "firebase_url", "https://push.example", "storage_bucket", "push.example"), "client", clients);
        r.note.append("push config for ").append(pkg);
        return sendJson(r, 200, json(map("code", "200", "data", config)));
    }

    // ---------------------------------------------------------------- downloads

    /**
     * A file of the data folder. With a Range header: 206 and exactly the bytes asked (an end past
     * the file is cut to its last byte); without: 200 and the whole file. Both carry Content-Length.
     * The index key download.delay.ms slows a download down: that pause after every 64 KiB.
     */
    int download(Req r, String name) throws IOException {
        name = URLDecoder.decode(name, StandardCharsets.UTF_8);
        Path file = data.resolve(name).normalize();
        if (name.contains("/") || name.contains("\\") || !file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
            r.note.append("no file ").append(name);
            return sendText(r, 404, "no such file");
        }
        long size = Files.size(file);
        String range = r.ex.getRequestHeaders().getFirst("Range");
        long start = 0, end = size - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            if (se[0].isEmpty()) {
                start = Math.max(0, size - Long.parseLong(se[1].trim()));
            } else {
                start = Long.parseLong(se[0].trim());
                if (!se[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(se[1].trim()));
            }
            if (start > end) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                r.note.append(name).append(" range ").append(range).append(" not satisfiable");
                return send(r, 416, "text/plain", new byte[0]);
            }
            code = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long len = end - start + 1;
        r.note.append(name).append(" bytes ").append(start).append("-").append(end).append("/").append(size);
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.ex.getResponseHeaders().set("Content-Type", contentType(name));
        r.ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        long delay = Long.parseLong(index().getProperty("download.delay.ms", "0"));
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = r.ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (len > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, len));
                if (n < 0) break;
                out.write(buf, 0, n);
                len -= n;
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
        return code;
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- answers and log

    static int sendJson(Req r, int code, String json) throws IOException {
        return send(r, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static int sendText(Req r, int code, String text) throws IOException {
        return send(r, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static int send(Req r, int code, String type, byte[] body) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = r.ex.getResponseBody()) {
                out.write(body);
            }
        }
        return code;
    }

    synchronized void log(Req r, int code) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("  ")
                .append(r.method).append(' ').append(r.base()).append(r.ex.getRequestURI()).append("  -> ")
                .append(code).append("  ").append(r.note).append('\n');
        String agent = r.ex.getRequestHeaders().getFirst("User-Agent");
        if (agent != null && !agent.startsWith("okhttp") && !agent.startsWith("Java")) {
            sb.append("    User-Agent: ").append(agent).append('\n');
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            sb.append("    ").append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (!r.body.isEmpty() && (type == null || !type.startsWith("application/x-www-form-urlencoded"))) {
            sb.append("    body: ").append(r.body.replace("\n", "\n    ")).append('\n');
        }
        try {
            Files.createDirectories(logFile.toAbsolutePath().getParent());
            Files.write(logFile, sb.toString().getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("log: " + e);
        }
        System.out.print(sb);
    }

    // ---------------------------------------------------------------- index, helpers

    Properties index() throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(data.resolve("index.properties"), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    /** The distinct <key> of the properties named <prefix><key>.<...> (or <prefix><key>), sorted. */
    static TreeSet<String> keys(Properties p, String prefix) {
        TreeSet<String> set = new TreeSet<>();
        for (String name : p.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                set.add(rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest);
            }
        }
        return set;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String digest(Path file, String algorithm) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static byte[] sha1(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(b);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A map of key, value, key, value... keeping the order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A small JSON writer for maps, lists, strings, numbers, booleans and null. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(o, sb);
        return sb.toString();
    }

    static void writeJson(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) o).size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(((List<?>) o).get(i), sb);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- sample data

    /**
     * Writes a sample data folder: a firmware package from 1.0.0 to 2.0.0, two APKs (one to
     * publish, one to uninstall), their icons and a screenshot, and index.properties naming them.
     */
    public static void makeSample(Path dir) throws IOException {
        Files.createDirectories(dir);
        Random random = new Random(42);
        byte[] payload = new byte[300_000];
        random.nextBytes(payload);
        zip(dir.resolve("update-1.0.0-2.0.0.zip"), "payload.bin", payload);
        zip(dir.resolve("notes-2.apk"), "classes.dex", "sample notes app 2.0".getBytes(StandardCharsets.UTF_8));
        zip(dir.resolve("weather-5.apk"), "classes.dex", "sample weather app 5".getBytes(StandardCharsets.UTF_8));
        png(dir.resolve("notes.png"), 96, new Color(0x2e7d32));
        png(dir.resolve("weather.png"), 96, new Color(0x1565c0));
        png(dir.resolve("notes-shot1.png"), 320, new Color(0xf9a825));
        String index = String.join("\n",
                "# What each file of this folder is. Sizes and SHA-1 sums are computed from the files.",
                "# Firmware packages fw.<key>.*: a check from version fv (and curef, if set) gets tv.",
                "fw.a.file=update-1.0.0-2.0.0.zip",
                "fw.a.fv=1.0.0",
                "fw.a.tv=2.0.0",
                "fw.a.curef=",
                "fw.a.svn=2.0.0",
                "fw.a.desc=Sample system update: security patches and fixes.",
                "# SPOP settings sent with every firmware check: spop.<type>=<data>, e.g. spop.2={\"frequency\":7}",
                "# Apps app.<server id>.*: list=publish (default) or uninstall; product limits it to one device;",
                "# detail.<lang> and content.<lang> override detail and content for that language.",
                "app.101.file=notes-2.apk",
                "app.101.package=com.example.notes",
                "app.101.name=Notes",
                "app.101.versionCode=2",
                "app.101.versionName=2.0",
                "app.101.icon=notes.png",
                "app.101.screenshots=notes-shot1.png",
                "app.101.detail=Take notes and keep lists.",
                "app.101.content=New: checklists.",
                "app.101.installFlag=0",
                "app.102.file=weather-5.apk",
                "app.102.package=com.example.weather",
                "app.102.name=Weather",
                "app.102.versionCode=5",
                "app.102.versionName=5.0",
                "app.102.icon=weather.png",
                "app.102.list=uninstall",
                "# Push server: packages that get a Firebase config, and the project number.",
                "push.packages=com.ralsadex.ota",
                "push.project_number=100000000042",
                "# Report uploads (notify_new.php, newAppLog) answer report.answer (default 200).",
                "");
        Files.write(dir.resolve("index.properties"), index.getBytes(StandardCharsets.UTF_8));
    }

    static void zip(Path file, String entry, byte[] content) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
            out.closeEntry();
        }
    }

    static void png(Path file, int size, Color color) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ImageIO.write(img, "png", file.toFile());
    }
}
