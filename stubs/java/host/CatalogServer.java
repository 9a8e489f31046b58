// Stand-in for the language-pack catalogue host (HTTPS): serves manifest.json and the pack zips of one folder. See README "Stand-ins".
package host;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** A small HTTPS server on 127.0.0.1 whose manifest is the folder's manifest.json, or else computed from its *.zip files. */
public final class CatalogServer {
    private static final String PASSWORD = "catalogue";
    private static final String ID_PATTERN = "[a-z]{2,3}_[a-z0-9]{2,8}";
    private static final List<String> OPTIONAL = List.of("name", "description", "hardware", "runtime_memory_mb", "recommended");
    private static HttpsServer server;
    private static Path folder;
    private static String base;

    private CatalogServer() {
    }

    /** Starts the server and returns the catalogue URL; call before anything creates an SSLContext. */
    public static synchronized String start(Path packFolder, Path workDir) throws Exception {
        if (server != null) return base + "/manifest.json";
        folder = packFolder.toAbsolutePath().normalize();
        Files.createDirectories(workDir);
        Path keystore = workDir.toAbsolutePath().resolve("catalog.p12");
        if (!Files.isRegularFile(keystore)) makeKeystore(keystore);
        // Setting javax.net.ssl.trustStore makes each default SSLContext created after this point
        // trust this keystore instead of the JDK's cacerts. That is how HTTPS clients in this JVM
        // accept the self-signed certificate from makeKeystore. An SSLContext created earlier
        // keeps its old trust store.
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(keystore)) {
            store.load(input, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.setExecutor(Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "Catalog-Server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/manifest.json", CatalogServer::manifest);
        server.createContext("/packs/", CatalogServer::pack);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        return base + "/manifest.json";
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void makeKeystore(Path keystore) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "catalog", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-keystore", keystore.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    private static void manifest(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/manifest.json")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // A manifest.json of the folder is served as it stands, as a static host would; otherwise one is computed.
            Path fixed = folder.resolve("manifest.json");
            byte[] body = Files.isRegularFile(fixed) ? Files.readAllBytes(fixed)
                    : new GsonBuilder().setPrettyPrinting().create().toJson(buildManifest()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static JsonObject buildManifest() throws IOException {
        List<Path> zips;
        try (Stream<Path> files = Files.list(folder)) {
            zips = files.filter(file -> file.getFileName().toString().endsWith(".zip") && Files.isRegularFile(file))
                    .sorted().toList();
        }
        Map<String, JsonObject> languages = new LinkedHashMap<>();
        for (Path zip : zips) {
            String fileName = zip.getFileName().toString();
            String stem = fileName.substring(0, fileName.length() - 4);
            JsonObject descriptor = readDescriptor(zip);
            String id = text(descriptor, "id", stem);
            if (!id.matches(ID_PATTERN)) continue;
            JsonObject language = languages.computeIfAbsent(id, key -> {
                JsonObject object = new JsonObject();
                object.addProperty("id", key);
                object.addProperty("language", text(descriptor, "language", key));
                object.addProperty("native_name", text(descriptor, "native_name", key));
                object.add("variants", new JsonArray());
                return object;
            });
            // The names come from the first variant that gives them.
            if (descriptor.has("language") && language.get("language").getAsString().equals(id)) {
                language.addProperty("language", text(descriptor, "language", id));
                language.addProperty("native_name", text(descriptor, "native_name", id));
            }
            JsonObject variant = new JsonObject();
            variant.addProperty("id", text(descriptor, "variant", "small"));
            variant.addProperty("version", text(descriptor, "version", "1.0.0"));
            variant.addProperty("download_url", base + "/packs/" + fileName);
            variant.addProperty("archive_size", Files.size(zip));
            variant.addProperty("sha256", sha256(zip));
            variant.addProperty("license", text(descriptor, "license", "Apache-2.0"));
            variant.addProperty("min_mod_version", text(descriptor, "min_mod_version", "1.0.0"));
            for (String key : OPTIONAL) {
                if (descriptor.has(key)) variant.add(key, descriptor.get(key));
            }
            language.getAsJsonArray("variants").add(variant);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("schema_version", 2);
        JsonArray array = new JsonArray();
        languages.values().forEach(array::add);
        manifest.add("languages", array);
        return manifest;
    }

    /** The zip's root pack.json, or an empty object when it is missing or unreadable. */
    private static JsonObject readDescriptor(Path zip) {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            ZipEntry entry = file.getEntry("pack.json");
            if (entry == null) return new JsonObject();
            try (InputStream input = file.getInputStream(entry)) {
                return JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception ignored) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String key, String fallback) {
        try {
            return object.has(key) ? object.get(key).getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String sha256(Path file) throws IOException {
        try (InputStream input = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = input.read(buffer)) >= 0) digest.update(buffer, 0, count);
            return HexFormat.of().formatHex(digest.digest());
        } catch (java.security.NoSuchAlgorithmException exception) {
            throw new IOException(exception);
        }
    }

    private static void pack(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/packs/".length());
            Path file = folder.resolve(name).normalize();
            if (!"GET".equals(exchange.getRequestMethod()) || !name.matches("[A-Za-z0-9._-]+\\.zip")
                    || !folder.equals(file.getParent()) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream output = exchange.getResponseBody()) {
                Files.copy(file, output);
            }
        }
    }

    /** Runs the catalogue alone: {@code CatalogServer <pack folder> [work dir]}. */
    public static void main(String[] args) throws Exception {
        Path workDir = Path.of(args.length > 1 ? args[1] : "build/catalog");
        System.out.println(start(Path.of(args[0]), workDir));
    }
}
