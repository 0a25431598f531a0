// Stand-in for the app's backend and Qiniu's upload service, not the real ones (see the class comment).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend and for Qiniu's upload service, which can't be had here; it is
 * not the real service. One HTTP server on 127.0.0.1 and a free port; {@link #start()} points
 * Java's proxy setting at it, so the app keeps its own URLs and this server routes on the path of
 * the absolute URL it is sent, whatever the host. An https URL goes through a second port that
 * answers CONNECT and hands the connection to the same routes over TLS, with a self-signed
 * certificate for the backend's hosts that the JVM is set to trust:
 * <ul>
 * <li>/api/... : the backend's endpoints ({@link StandInBackend}), answering {code, message, data};</li>
 * <li>a POST anywhere else: Qiniu's form upload, checked against the token that other/qn/token
 * signs; the file is kept under its key;</li>
 * <li>a GET anywhere else: a file by its path (files.example/&lt;key&gt; and images.example/&lt;key&gt;
 * for uploads, the covers and banners under stubs/standin/images, the fonts under
 * stubs/standin/fonts at download/font/&lt;name&gt;, the update package) or a chapter's text at
 * book/&lt;bookId&gt;/&lt;chapterId&gt;.html.</li>
 * </ul>
 * Books, chapters, banners and the latest version come from stubs/standin/books.json; everything
 * else lives in memory until the JVM ends.
 */
public final class StandInServer {
    /** Data file, images and fonts; relative to the project root, where Maven runs. */
    private static final File DIR = new File("stubs/standin");

    private static StandInServer running;
    /** Of the stand-in's own key and trust stores, made anew at each start. */
    private static final String PASSWORD = "standin";

    private final HttpServer server;
    private final HttpsServer secure;
    /** Answers CONNECT for https URLs and joins each connection to {@link #secure}. */
    private final ServerSocket tunnel;
    private final StandInBackend backend;
    /** Files served back by path: uploads, images, fonts and the update package. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Upload tokens are signed with this key, new at each start. */
    private final byte[] secretKey = new byte[20];

    /**
     * The entry point for tests and the start: starts the server once (later calls find it
     * running), points Java's http proxy setting at it and returns its port. The https setting
     * points at the tunnel port; a host the certificate doesn't name fails there, so nothing
     * leaves this machine.
     */
    public static synchronized int start() throws IOException, InterruptedException {
        if (running == null) {
            running = new StandInServer();
        }
        String port = String.valueOf(running.server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(running.tunnel.getLocalPort()));
        return running.server.getAddress().getPort();
    }

    private StandInServer() throws IOException, InterruptedException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File(DIR, "books.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        keepAll(new File(DIR, "images").toPath(), "");
        keepAll(new File(DIR, "fonts").toPath(), "download/font/");
        JsonObject version = data.getAsJsonObject("version");
        files.put(URI.create(version.get("url").getAsString()).getPath().substring(1), updatePackage(version));
        new SecureRandom().nextBytes(secretKey);
        backend = new StandInBackend(data, this);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secure.createContext("/", this::handle);
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Requests of both servers are served one at a time on one daemon thread; the servers'
        // own threads take the daemon flag of the thread that starts them: started from a
        // daemon, they never keep the JVM alive.
        Executor one = Executors.newSingleThreadExecutor(StandInServer::daemon);
        server.setExecutor(one);
        secure.setExecutor(one);
        Thread starter = daemon(() -> {
            server.start();
            secure.start();
        });
        starter.start();
        starter.join();
        daemon(this::tunnel).start();
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * A key pair and self-signed certificate for the backend's hosts, made by keytool in the build
     * directory at each start; the JVM's trust store setting names a store that holds only it.
     */
    private static SSLContext sslContext() throws IOException, InterruptedException {
        File dir = new File(System.getProperty("standin.keys", "target/standin"));
        File keys = new File(dir, "keys.p12");
        File cert = new File(dir, "standin.crt");
        File trust = new File(dir, "trust.p12");
        dir.mkdirs();
        keys.delete();
        trust.delete();
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=interface.bookapp.example",
                "-ext", "SAN=dns:interface.bookapp.example,dns:rep1.bookapp.example",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        try (InputStream in = new FileInputStream(keys)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** Each connection to the tunnel port: its CONNECT head is answered, then bytes flow to and from the TLS server. */
    private void tunnel() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> join(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void join(Socket client) {
        try (Socket from = client; Socket to = new Socket("127.0.0.1", secure.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            // The CONNECT request's head ends with an empty line; the host it names isn't needed.
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(in, to)).start();
            copy(to.getInputStream(), from);
        } catch (IOException e) {
            // The client or the TLS server closed the connection.
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // The other side closed first.
        }
    }

    private void keepAll(Path dir, String prefix) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                files.put(prefix + dir.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
            }
        }
    }

    /** The update package the data's version names: a zip that holds that version's record. */
    private static byte[] updatePackage(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/api/")) {
            JsonObject answer = backend.answer(path.substring("/api/".length()), params(uri.getRawQuery(), body));
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            upload(exchange, body);
        } else {
            byte[] file = path.startsWith("/book/") ? backend.chapterPage(path) : files.get(path.substring(1));
            if (file == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no file at " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(path), file);
            }
        }
    }

    /** The request's parameters: its JSON body, if any, and its query, each value as text. */
    private static JsonObject params(String rawQuery, byte[] body) throws UnsupportedEncodingException {
        JsonObject params = body.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * An upload token as Qiniu's SDK reads it, "accessKey:sign:policy": the policy (scope and a
     * deadline an hour ahead) as URL-safe Base64 JSON, the sign its HMAC-SHA1 under this server's key.
     */
    String uploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "bookapp");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encodedPolicy = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return "standin:" + base64(sign(encodedPolicy)) + ":" + encodedPolicy;
    }

    /**
     * Qiniu's form upload (multipart fields token, key, crc32 and file): refuses a token that this
     * server didn't sign or that is past its deadline, and a file whose crc32 differs; else keeps
     * the file under its key (its hash when it has none) and answers the hash and the key.
     */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> form = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] file = form.get("file");
        JsonObject answer = new JsonObject();
        int status = 200;
        // Only the signature and the deadline are checked here; the access key and the policy's
        // scope are ignored, while Qiniu also refuses a token whose access key or scope bucket it
        // doesn't know.
        if (!isValidToken(text(form.get("token")))) {
            status = 401;
            answer.addProperty("error", "invalid upload token");
        } else if (form.containsKey("crc32") && Long.parseLong(text(form.get("crc32"))) != crc32(file)) {
            status = 406;
            answer.addProperty("error", "crc32 not match");
        } else {
            // The hash here is the URL-safe Base64 of the file's plain SHA-1. Qiniu answers its
            // etag instead, which for a file of up to 4 MB puts a 0x16 byte before the SHA-1, so
            // the two never match for the same file.
            String hash = hash(file);
            String key = form.containsKey("key") ? text(form.get("key")) : hash;
            // A key that is already kept is overwritten without a word. Qiniu refuses such an
            // upload with status 614 when the content differs, unless the token's scope names that
            // key.
            files.put(key, file);
            answer.addProperty("hash", hash);
            answer.addProperty("key", key);
        }
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean isValidToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[1].equals(base64(sign(parts[2])))) {
            return false;
        }
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(byte[] file) {
        try {
            return base64(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long crc32(byte[] file) {
        CRC32 crc = new CRC32();
        crc.update(file);
        return crc.getValue();
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The fields of a multipart/form-data body by name, each as its bytes. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        boundaryMatcher.find();
        byte[] boundary = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");
        Map<String, byte[]> form = new HashMap<>();
        int at = indexOf(body, boundary, 0);
        int next;
        while ((next = indexOf(body, boundary, at + boundary.length)) >= 0) {
            int partStart = at + boundary.length + 2;
            int contentStart = indexOf(body, headersEnd, partStart) + headersEnd.length;
            Matcher nameMatcher = name.matcher(new String(body, partStart, contentStart - partStart, StandardCharsets.UTF_8));
            if (nameMatcher.find()) {
                // The part ends with the CRLF that comes before the next boundary.
                form.put(nameMatcher.group(1), Arrays.copyOfRange(body, contentStart, next - 2));
            }
            at = next;
        }
        return form;
    }

    private static int indexOf(byte[] bytes, byte[] part, int from) {
        for (int i = from; i <= bytes.length - part.length; i++) {
            int j = 0;
            while (j < part.length && bytes[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "ttf":
                return "font/ttf";
            case "html":
                return "text/html; charset=utf-8";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells the server there is no body; 0 would mean an unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
