/*
 * Stand-in for the bank's servers: one small HTTP server that keeps a small bank's state
 * (customers, accounts, cards, movements, payees, frequents, loans, funds...) loaded from
 * bank-data.json beside this class, and answers the operations that the app sends (configuration,
 * version check, login, sessions, global position, products, transfers, push registration,
 * tracing) in the XML or JSON that the app's own parsers read, computing every answer from the
 * request and that state.
 */
package standin.bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The server. Answers are registered per path (JSON and plain HTTP operations) or per XML
 * operation code (the cod element of the body posted to {@link #XML_SERVICE_PATH}) by handler
 * modules: every class of this package whose name ends in "Handlers" and that implements
 * {@link HandlerModule} is found on the classpath and asked to register its answers, so a module
 * is added by adding its file.
 */
public class BankServer {

    /** Root path of the bank's operations, as the app puts it before each operation path. */
    public static final String ROOT = "/ve";
    /** Path every XML operation but the login is posted to. */
    public static final String XML_SERVICE_PATH = ROOT + "/ServiceXml";

    /** Answers one request. */
    public interface Handler {
        Answer handle(Request request) throws Exception;
    }

    /** A group of answers, one class per app module. */
    public interface HandlerModule {
        void register(BankServer server);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.segments = split(template);
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals("*") && !this.method.equals(method)) {
                return null;
            }
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<String, String>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    vars.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final Bank bank;
    private final Sessions sessions = new Sessions();
    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, Handler> xmlOperations = new LinkedHashMap<String, Handler>();
    private final List<String> log = new ArrayList<String>();
    private static final String KEYSTORE_PASSWORD = "changeit";

    private HttpServer http;
    private ExecutorService executor;
    private String url;

    private BankServer(Bank bank) {
        this.bank = bank;
    }

    /** The server started on a free port in this JVM, while it runs. */
    private static BankServer running;

    /**
     * Starts a server on the loopback address with the bank's data file. Asked for a free port
     * again while one runs, it gives that one: the app reads the server's address once per JVM,
     * so every test class of a run must talk to the same bank.
     *
     * @param port the port, 0 for a free one
     */
    public static synchronized BankServer start(int port) throws IOException {
        if (port == 0 && running != null) {
            return running;
        }
        BankServer server = new BankServer(Bank.load());
        server.registerModules();
        server.listen(port);
        if (port == 0) {
            running = server;
        }
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Scheme, host and port, e.g. https://localhost:40123: the value for buzz.server.url. */
    public String getUrl() {
        return url;
    }

    public void stop() {
        synchronized (BankServer.class) {
            if (running == this) {
                running = null;
            }
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public Bank getBank() {
        return bank;
    }

    public Sessions getSessions() {
        return sessions;
    }

    /** Method and path of each request answered so far, oldest first. */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<String>(log);
    }

    /** Registers the answer to a method ("GET", "POST", "PUT", "DELETE" or "*") on a path. */
    public synchronized void route(String method, String pathTemplate, Handler handler) {
        routes.add(new Route(method, pathTemplate, handler));
    }

    /** Registers the answer to the XML operation with this code (the cod element). */
    public synchronized void xml(String code, Handler handler) {
        xmlOperations.put(code, handler);
    }

    /** Paths and XML codes answered, for a look at what the server knows. */
    public synchronized List<String> describe() {
        List<String> out = new ArrayList<String>();
        for (Route r : routes) {
            out.add(r.method + " /" + String.join("/", r.segments));
        }
        for (String code : xmlOperations.keySet()) {
            out.add("XML " + code);
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Listens over HTTPS on the loopback address, with the certificate for localhost that the
     * app's SSL-pinning catalog pins (standin-localhost.p12 beside this class). The same file
     * becomes this JVM's trust store, so that the app's connections trust this server.
     */
    private void listen(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
            @Override
            public void configure(com.sun.net.httpserver.HttpsParameters params) {
                // TLS 1.2: the JDK server can stall reading a kept-alive TLS 1.3 connection
                javax.net.ssl.SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setProtocols(new String[] {"TLSv1.2"});
                params.setSSLParameters(p);
            }
        });
        http = https;
        // a thread per exchange: one that waits on a quiet kept-alive connection holds up no other
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        url = "https://localhost:" + getPort();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            Path store = Files.createTempFile("standin-localhost", ".p12");
            store.toFile().deleteOnExit();
            try (InputStream in = BankServer.class.getResourceAsStream("standin-localhost.p12")) {
                Files.copy(in, store, StandardCopyOption.REPLACE_EXISTING);
            }
            System.setProperty("javax.net.ssl.trustStore", store.toString());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        Request request = null;
        try {
            request = readRequest(exchange);
            synchronized (this) {
                log.add(request.method + " " + request.path
                        + (request.xmlCode() != null ? " " + request.xmlCode() : ""));
            }
            answer = dispatch(request);
        } catch (Throwable t) {
            t.printStackTrace();
            answer = Answer.text(500, "Error interno: " + t);
        }
        write(exchange, request, answer);
    }

    private Answer dispatch(Request request) throws Exception {
        if (request.path.equals(XML_SERVICE_PATH) && request.xmlCode() != null) {
            Handler handler;
            synchronized (this) {
                handler = xmlOperations.get(request.xmlCode());
            }
            if (handler == null) {
                return Xml.error(request.xmlCode(), "-1", "Operacion no disponible");
            }
            synchronized (bank) {
                return handler.handle(request);
            }
        }
        String[] path = split(request.path);
        List<Route> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Route>(routes);
        }
        boolean pathKnown = false;
        for (Route route : snapshot) {
            Map<String, String> vars = route.match(request.method, path);
            if (vars != null) {
                request.pathVars.putAll(vars);
                synchronized (bank) {
                    return route.handler.handle(request);
                }
            }
            if (route.match("*".equals(route.method) ? request.method : route.method, path) != null) {
                pathKnown = true;
            }
        }
        return Answer.text(pathKnown ? 405 : 404, (pathKnown ? "Metodo no admitido: " : "No existe: ")
                + request.method + " " + request.path);
    }

    private Request readRequest(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        String path = decode(rawPath);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        Request request = new Request(this, method, path, query, headers, text);
        String contentType = headers.get("content-type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            request.query.putAll(parseForm(text.trim()));
        }
        return request;
    }

    private void write(HttpExchange exchange, Request request, Answer answer) throws IOException {
        byte[] bytes = answer.body != null ? answer.body : new byte[0];
        int status = answer.status;
        if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (request != null && request.newSessionCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", Sessions.COOKIE + "=" + request.newSessionCookie + "; Path=/");
        }
        // GET answers carry an ETag (quoted hex SHA-256 of the body) so the app's cache can keep them.
        if (request != null && "GET".equals(request.method) && status == 200 && bytes.length > 0) {
            String etag = "\"" + sha256Hex(bytes) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            String ifNoneMatch = request.header("if-none-match");
            if (etag.equalsIgnoreCase(ifNoneMatch)) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
        exchange.close();
    }

    // ---------------------------------------------------------------------------------------
    // Module discovery

    private void registerModules() throws IOException {
        ClassLoader loader = BankServer.class.getClassLoader();
        String pkg = BankServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        TreeSet<String> names = new TreeSet<String>();
        Enumeration<URL> urls = loader.getResources(dir);
        while (urls.hasMoreElements()) {
            URL u = urls.nextElement();
            if ("file".equals(u.getProtocol())) {
                File[] files = new File(decode(u.getPath())).listFiles();
                if (files != null) {
                    for (File f : files) {
                        names.add(f.getName());
                    }
                }
            } else if ("jar".equals(u.getProtocol())) {
                URLConnection c = u.openConnection();
                if (c instanceof JarURLConnection) {
                    try (JarFile jar = ((JarURLConnection) c).getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String n = entries.nextElement().getName();
                            if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                                names.add(n.substring(dir.length() + 1));
                            }
                        }
                    }
                }
            }
        }
        for (String name : names) {
            if (name.endsWith("Handlers.class")) {
                String className = pkg + "." + name.substring(0, name.length() - ".class".length());
                try {
                    Class<?> c = Class.forName(className, true, loader);
                    if (HandlerModule.class.isAssignableFrom(c)) {
                        ((HandlerModule) c.getDeclaredConstructor().newInstance()).register(this);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IOException("No se pudo cargar " + className, e);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                out.put(k, v);
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String sha256Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the server alone: {@code BankServer [port]} (default 8585), until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
        BankServer server = start(port);
        System.out.println("Servidor del banco en " + server.getUrl());
        System.out.println("Arranque la app con -Dbuzz.server.url=" + server.getUrl());
        for (String line : server.describe()) {
            System.out.println("  " + line);
        }
        Thread.currentThread().join();
    }
}
