/*
 * Downloads, verifies, installs and removes Vosk speech-recognition language packs under the
 * Fabric config directory. The list of available packs comes from a remote JSON manifest, with a
 * built-in list used until that manifest loads. initialize sets the pack root and fills the
 * catalogue. install looks a pack up in the catalogue, then on a single daemon worker downloads
 * the archive, checks its size and SHA-256, extracts it into a staging directory, validates its
 * files and metadata, and swaps it into place. The catalogue and per-pack transfer states are
 * shared maps guarded by the class monitor, and callers poll state and catalogStatus for progress
 * text.
 */
package fr.lorredor.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
final class LanguagePackManager {
    /**
     * The system property lorredor.catalogUrl overrides the manifest address. Without it, the
     * default manifest is fetched.
     */
    static final String CATALOG_URL = System.getProperty("lorredor.catalogUrl",
            "https://raw.githubusercontent.com/sample-maintainer/voice-destroy-language-packs/main/manifest.json");
    /**
     * 2 GiB cap on one archive. It is applied to catalogue entries, to the announced
     * Content-Length and to the bytes actually received.
     */
    private static final long MAX_ARCHIVE_SIZE = 2L * 1024 * 1024 * 1024;
    /**
     * 12 GiB cap on the total bytes written across all entries extracted from one archive.
     */
    private static final long MAX_EXTRACTED_SIZE = 12L * 1024 * 1024 * 1024;
    /**
     * One shared client for catalogue and archive requests. The NORMAL redirect policy follows
     * redirects except from HTTPS to HTTP.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * A single thread runs installs and uninstalls one at a time, in submission order. The thread
     * is a daemon, so a running download does not keep the JVM alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Voice-Destroy-Language-Packs");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Keyed by packKey, for example "fr_fr:small". Every read or write goes through the class
     * monitor, because the HTTP callback thread replaces the contents.
     */
    private static final Map<String, CatalogPack> CATALOG = new LinkedHashMap<>();
    /**
     * Last known transfer state per pack key. Entries are overwritten but never removed, so a
     * finished or failed message stays visible.
     */
    private static final Map<String, TransferState> STATES = new LinkedHashMap<>();
    /**
     * Stays null until initialize runs, so it also serves as the initialized flag.
     */
    private static Path root;
    /**
     * Volatile because refreshCatalog's completion callback writes it on an HTTP client thread
     * while other threads read it.
     */
    private static volatile String catalogStatus = "Catalogue local prêt";

    private LanguagePackManager() {
    }

    /**
     * root is assigned before refreshCatalog runs, so refreshCatalog's own initialize call returns
     * at once instead of recursing. A failure to create the directory is ignored, and later file
     * operations report it instead.
     */
    static synchronized void initialize() {
        if (root != null) return;
        root = FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve("language-packs");
        try { Files.createDirectories(root); } catch (IOException ignored) {}
        loadFallbackCatalog();
        refreshCatalog();
    }

    /**
     * Sorted by language id, then small before normal before any other variant. The sort is
     * stable, so ties keep map order.
     */
    static synchronized List<CatalogPack> catalog() {
        initialize();
        return CATALOG.values().stream()
                .sorted(Comparator.comparing(CatalogPack::id).thenComparingInt(CatalogPack::variantOrder))
                .toList();
    }

    /**
     * Groups the already sorted catalogue by id. The names come from the first variant, which is
     * the small one when a language has it.
     */
    static synchronized List<CatalogLanguage> catalogLanguages() {
        initialize();
        Map<String, List<CatalogPack>> grouped = new LinkedHashMap<>();
        for (CatalogPack pack : catalog())
            grouped.computeIfAbsent(pack.id(), ignored -> new ArrayList<>()).add(pack);
        List<CatalogLanguage> languages = new ArrayList<>();
        for (List<CatalogPack> variants : grouped.values()) {
            CatalogPack first = variants.getFirst();
            languages.add(new CatalogLanguage(first.id(), first.language(), first.nativeName(), List.copyOf(variants)));
        }
        return List.copyOf(languages);
    }

    static String catalogStatus() {
        return catalogStatus;
    }

    /**
     * An unknown key yields a fresh idle state that is not stored.
     */
    static synchronized TransferState state(String id, String variant) {
        return STATES.getOrDefault(packKey(id, variant), new TransferState("", 0, false));
    }

    /**
     * Normalizing and requiring the path to stay under root makes an id such as "../x" report
     * false. This is a lighter check than validateInstalled: only three files must exist.
     */
    static boolean isInstalled(String id) {
        initialize();
        Path pack = root.resolve(id).normalize();
        return pack.startsWith(root)
                && Files.isRegularFile(pack.resolve("pack.json"))
                && Files.isRegularFile(pack.resolve("dictionary.json"))
                && Files.isRegularFile(pack.resolve("model").resolve("am").resolve("final.mdl"));
    }

    /**
     * Compares normalized forms, so "Normal" matches an installed "normal".
     */
    static boolean isInstalled(String id, String variant) {
        if (!isInstalled(id)) return false;
        return installedVariant(id).equals(normalizeVariant(variant));
    }

    /**
     * A missing, unreadable or malformed descriptor, or one without a variant field, counts as
     * "small".
     */
    static String installedVariant(String id) {
        initialize();
        Path descriptor = root.resolve(id).resolve("pack.json");
        try {
            JsonObject object = JsonParser.parseString(Files.readString(descriptor, StandardCharsets.UTF_8)).getAsJsonObject();
            return object.has("variant") ? normalizeVariant(object.get("variant").getAsString()) : "small";
        } catch (Exception ignored) {
            return "small";
        }
    }

    /**
     * Primary first, then secondary. The list holds zero to two packs, because blank, duplicate
     * and not-installed ids are skipped.
     */
    static List<ActivePack> activePacks() {
        initialize();
        List<ActivePack> result = new ArrayList<>();
        addActive(result, MicrophonePreferences.primaryLanguage());
        addActive(result, MicrophonePreferences.secondaryLanguage());
        return List.copyOf(result);
    }

    private static void addActive(List<ActivePack> result, String id) {
        if (id == null || id.isBlank() || result.stream().anyMatch(pack -> pack.id().equals(id)) || !isInstalled(id)) return;
        Path packRoot = root.resolve(id);
        result.add(new ActivePack(id, packRoot, packRoot.resolve("model"), packRoot.resolve("dictionary.json")));
    }

    /**
     * Builds the path without checking that the pack is installed.
     */
    static Path dictionaryPath(String id) {
        initialize();
        return root.resolve(id).resolve("dictionary.json");
    }

    /**
     * Returns immediately; the catalogue is replaced later, on the HTTP client's thread.
     */
    static void refreshCatalog() {
        initialize();
        catalogStatus = "Mise à jour du catalogue…";
        HttpRequest request = HttpRequest.newBuilder(URI.create(CATALOG_URL))
                .timeout(Duration.ofSeconds(20))
                .header("Accept", "application/json")
                .GET()
                .build();
        // A non-200 status thrown inside thenAccept, or any parse error, completes the chain
        // exceptionally and lands in exceptionally. The catalogue then keeps its previous
        // contents, either the fallback or the last good download.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenAccept(response -> {
                    if (response.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + response.statusCode());
                    }
                    // Parsing happens outside the lock; only the swap of map contents holds it.
                    List<CatalogPack> parsed = parseCatalog(response.body());
                    synchronized (LanguagePackManager.class) {
                        CATALOG.clear();
                        parsed.forEach(pack -> CATALOG.put(pack.key(), pack));
                    }
                    // For example, two languages with two variants each give "2 langues · 4
                    // modèles".
                    long languages = parsed.stream().map(CatalogPack::id).distinct().count();
                    catalogStatus = languages + " langues · " + parsed.size() + " modèles";
                })
                .exceptionally(error -> {
                    catalogStatus = "Catalogue hors ligne · langues installées disponibles";
                    return null;
                });
    }

    /**
     * Completes with false at once when the key is not in the catalogue or a transfer for it is
     * already busy. Otherwise the worker completes it with the outcome of the install.
     */
    static CompletableFuture<Boolean> install(String id, String variant, Runnable onChanged) {
        initialize();
        String key = packKey(id, variant);
        CatalogPack pack;
        synchronized (LanguagePackManager.class) {
            pack = CATALOG.get(key);
        }
        if (pack == null) return CompletableFuture.completedFuture(false);
        // Checking and setting busy under one lock keeps two callers from both starting the same
        // pack.
        synchronized (LanguagePackManager.class) {
            TransferState current = STATES.get(key);
            if (current != null && current.busy()) return CompletableFuture.completedFuture(false);
            STATES.put(key, new TransferState("Connexion…", 0, true));
        }
        return CompletableFuture.supplyAsync(() -> {
            // Staging names depend on id and variant, so different variants of one language do not
            // share a partial archive.
            Path part = root.resolve(id + "-" + pack.variant() + ".zip.part");
            Path installing = root.resolve(id + "-" + pack.variant() + ".installing");
            try {
                // Fallback entries never pass through addParsedPack, so the size bounds are
                // checked again here.
                if (pack.archiveSize() <= 0 || pack.archiveSize() > MAX_ARCHIVE_SIZE) {
                    throw new IOException("taille de pack refusée");
                }
                download(pack, part);
                updateState(key, "Vérification…", 0.96, true);
                // download stops as soon as too many bytes arrive, but a body that is too short is
                // only caught here.
                if (Files.size(part) != pack.archiveSize()) throw new IOException("taille reçue incorrecte");
                String hash = sha256(part);
                if (!hash.equalsIgnoreCase(pack.sha256())) throw new IOException("empreinte SHA-256 incorrecte");
                // Clears a staging directory left over from an interrupted run, so extraction
                // starts from an empty directory.
                deleteTree(installing);
                Files.createDirectories(installing);
                extractVerified(part, installing);
                validateInstalled(pack, installing);
                Path destination = root.resolve(id);
                Path backup = root.resolve(id + ".previous");
                deleteTree(backup);
                // Keep the previous pack until the new one is in place, restore it on failure
                if (Files.exists(destination)) move(destination, backup);
                try {
                    move(installing, destination);
                    deleteTree(backup);
                } catch (Exception installError) {
                    // The backup is moved back only when the destination is missing, so a pack
                    // that did land is not overwritten.
                    if (Files.exists(backup) && !Files.exists(destination)) move(backup, destination);
                    throw installError;
                }
                updateState(key, "Installé · " + pack.variantName() + " " + pack.version(), 1, false);
                return true;
            } catch (Exception exception) {
                // The failure message is kept in STATES for the UI; the future itself completes
                // normally with false.
                updateState(key, "Échec · " + safeMessage(exception), 0, false);
                return false;
            } finally {
                try { Files.deleteIfExists(part); } catch (IOException ignored) {}
                try { deleteTree(installing); } catch (IOException ignored) {}
                if (onChanged != null) onChanged.run();
            }
        }, WORKER);
    }

    /**
     * The primary language cannot be removed, and the call completes with false immediately.
     */
    static CompletableFuture<Boolean> uninstall(String id, Runnable onChanged) {
        initialize();
        if (id.equals(MicrophonePreferences.primaryLanguage())) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            // Read the variant before the descriptor is deleted
            String installed = installedVariant(id);
            try {
                deleteTree(root.resolve(id));
                // Removing the secondary language also clears that preference, so activePacks no
                // longer looks it up.
                if (id.equals(MicrophonePreferences.secondaryLanguage())) MicrophonePreferences.setSecondaryLanguage("");
                updateState(packKey(id, installed), "Pack supprimé", 0, false);
                return true;
            } catch (IOException exception) {
                updateState(packKey(id, installed), "Suppression impossible", 0, false);
                return false;
            } finally {
                if (onChanged != null) onChanged.run();
            }
        }, WORKER);
    }

    /**
     * The 60-minute timeout covers the whole request.
     */
    private static void download(CatalogPack pack, Path destination) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(pack.downloadUrl())
                .timeout(Duration.ofMinutes(60))
                .GET()
                .build();
        HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
        // The body is closed before each refusal, so the connection is not held.
        if (response.statusCode() != 200) {
            response.body().close();
            throw new IOException("téléchargement HTTP " + response.statusCode());
        }
        long declared = response.headers().firstValueAsLong("Content-Length").orElse(-1L);
        if (declared > MAX_ARCHIVE_SIZE || (declared > 0 && declared != pack.archiveSize())) {
            response.body().close();
            throw new IOException("taille annoncée incorrecte");
        }
        long received = 0;
        try (InputStream input = new BufferedInputStream(response.body());
             OutputStream output = Files.newOutputStream(destination, StandardOpenOption.CREATE,
                     StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            byte[] buffer = new byte[128 * 1024];
            int count;
            while ((count = input.read(buffer)) >= 0) {
                if (count == 0) continue;
                received += count;
                // Checked before writing, so the file on disk never grows past the catalogue size.
                if (received > MAX_ARCHIVE_SIZE || received > pack.archiveSize()) {
                    throw new IOException("archive trop volumineuse");
                }
                output.write(buffer, 0, count);
                // With archiveSize 1000 and 500 bytes received, the message shows "50%" and
                // progress 0.47. Download uses 0 to 0.94, verification 0.96 and completion 1.
                updateState(pack.key(), "Téléchargement · " + Math.min(100, received * 100 / pack.archiveSize()) + "%",
                        Math.min(0.94, (double) received / pack.archiveSize() * 0.94), true);
            }
        }
    }

    /**
     * Extracts every entry under destination, enforcing path and size rules as it goes. The first
     * broken rule throws, and install then deletes the staging tree.
     */
    private static void extractVerified(Path archive, Path destination) throws IOException {
        Path base = destination.toAbsolutePath().normalize();
        long extracted = 0;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive), StandardCharsets.UTF_8)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Reject entries that could escape the destination directory
                String name = entry.getName().replace('\\', '/');
                // Rejects blank names, absolute paths, names with a colon and any ".." segment.
                // For example, "model/../../x" fails here.
                if (name.isBlank() || name.startsWith("/") || name.contains(":") || List.of(name.split("/")).contains("..")) {
                    throw new IOException("chemin dangereux dans le pack");
                }
                Path target = base.resolve(name).normalize();
                // A second check on the resolved, normalized path catches anything that still
                // points outside base.
                if (!target.startsWith(base)) throw new IOException("chemin sortant du pack");
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    // CREATE_NEW makes a repeated entry name fail instead of overwriting the first
                    // copy.
                    try (OutputStream output = Files.newOutputStream(target, StandardOpenOption.CREATE_NEW)) {
                        byte[] buffer = new byte[128 * 1024];
                        int count;
                        while ((count = zip.read(buffer)) >= 0) {
                            if (count == 0) continue;
                            // The counter runs across all entries, so many small files share the
                            // one 12 GiB limit.
                            extracted += count;
                            if (extracted > MAX_EXTRACTED_SIZE) throw new IOException("pack décompressé trop volumineux");
                            output.write(buffer, 0, count);
                        }
                    }
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Checks the staged tree before it replaces an installed pack. A missing file or mismatched
     * metadata throws, and install turns that into a failure state.
     */
    private static void validateInstalled(CatalogPack expected, Path directory) throws IOException {
        for (String required : List.of("pack.json", "dictionary.json", "model/am/final.mdl", "model/conf/mfcc.conf",
                "model/conf/model.conf", "model/graph/phones/word_boundary.int")) {
            if (!Files.isRegularFile(directory.resolve(required))) throw new IOException("fichier manquant : " + required);
        }
        // The decoding graph must be either a full HCLG.fst or the HCLr.fst and Gr.fst pair.
        boolean graph = Files.isRegularFile(directory.resolve("model/graph/HCLG.fst"))
                || (Files.isRegularFile(directory.resolve("model/graph/HCLr.fst"))
                && Files.isRegularFile(directory.resolve("model/graph/Gr.fst")));
        if (!graph) throw new IOException("graphe Vosk incomplet");
        // A missing key makes Gson's get return null, and the resulting NullPointerException is
        // caught by install and reported by its class name.
        JsonObject descriptor = JsonParser.parseString(Files.readString(directory.resolve("pack.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Id, version and variant must match the catalogue entry that was downloaded, so an
        // archive for another pack is refused even when its hash matched.
        if (!expected.id().equals(descriptor.get("id").getAsString())
                || !expected.version().equals(descriptor.get("version").getAsString())
                || !expected.variant().equals(descriptor.has("variant")
                ? normalizeVariant(descriptor.get("variant").getAsString())
                : "small")
                || !"vosk".equals(descriptor.get("engine").getAsString())) {
            throw new IOException("métadonnées du pack incorrectes");
        }
        JsonObject dictionary = JsonParser.parseString(Files.readString(directory.resolve("dictionary.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The dictionary must name the same language id and have an aliases key; the aliases
        // content is not inspected.
        if (!expected.id().equals(dictionary.get("language").getAsString()) || !dictionary.has("aliases")) {
            throw new IOException("dictionnaire incompatible");
        }
    }

    /**
     * Schema 1 is a flat packs array in which every pack is small. Schema 2 nests variants under
     * each language. A missing required field throws and fails the whole refresh, while entries
     * that fail validation are only skipped.
     */
    private static List<CatalogPack> parseCatalog(String json) {
        JsonObject rootObject = JsonParser.parseString(json).getAsJsonObject();
        int schema = rootObject.get("schema_version").getAsInt();
        List<CatalogPack> result = new ArrayList<>();
        if (schema == 1) {
            for (JsonElement element : rootObject.getAsJsonArray("packs")) {
                JsonObject object = element.getAsJsonObject();
                addParsedPack(result, object.get("id").getAsString(), object.get("language").getAsString(),
                        object.get("native_name").getAsString(), "small", object);
            }
        } else if (schema == 2) {
            for (JsonElement languageElement : rootObject.getAsJsonArray("languages")) {
                JsonObject language = languageElement.getAsJsonObject();
                String id = language.get("id").getAsString();
                String englishName = language.get("language").getAsString();
                String nativeName = language.get("native_name").getAsString();
                for (JsonElement variantElement : language.getAsJsonArray("variants")) {
                    JsonObject variant = variantElement.getAsJsonObject();
                    addParsedPack(result, id, englishName, nativeName, variant.get("id").getAsString(), variant);
                }
            }
        } else {
            throw new IllegalArgumentException("catalogue incompatible");
        }
        // An empty result fails the refresh, so a manifest with no valid pack keeps the current
        // catalogue.
        if (result.isEmpty()) throw new IllegalArgumentException("catalogue vide");
        return result;
    }

    /**
     * Validates one manifest entry and appends it, or silently skips it. Fields absent from the
     * entry get variant-dependent defaults.
     */
    private static void addParsedPack(List<CatalogPack> result, String rawId, String language,
                                      String nativeName, String rawVariant, JsonObject object) {
        String id = rawId.toLowerCase(Locale.ROOT);
        String variant = normalizeVariant(rawVariant);
        long size = object.get("archive_size").getAsLong();
        String hash = object.get("sha256").getAsString();
        // The id is lowercased first, so "FR_FR" becomes "fr_fr" and matches, while "french" is
        // skipped.
        if (!id.matches("[a-z]{2,3}_[a-z0-9]{2,8}") || size <= 0 || size > MAX_ARCHIVE_SIZE
                || !hash.matches("(?i)[a-f0-9]{64}")) {
            return;
        }
        URI uri = URI.create(object.get("download_url").getAsString());
        // Entries with a non-HTTPS download address are dropped.
        if (!"https".equalsIgnoreCase(uri.getScheme())) return;
        String variantName = string(object, "name", variant.equals("small") ? "Small" : "Normal");
        String description = string(object, "description", variant.equals("small")
                ? "Reconnaissance légère et approximative, idéale pour les petits PC."
                : "Reconnaissance plus précise, modèle lourd destiné aux PC puissants.");
        String hardware = string(object, "hardware", variant.equals("small")
                ? "≈300 Mo de RAM · petits PC et Raspberry Pi"
                : "Jusqu’à 16 Go de RAM · i7 ou Ryzen récent recommandé");
        // The memory value defaults to 300 for small and 16384 otherwise. It is clamped to at
        // least 1 below.
        int runtimeMemory = object.has("runtime_memory_mb")
                ? object.get("runtime_memory_mb").getAsInt()
                : variant.equals("small") ? 300 : 16384;
        boolean recommended = object.has("recommended")
                ? object.get("recommended").getAsBoolean()
                : variant.equals("small");
        // The hash is stored uppercase to match the format of sha256; install compares it ignoring
        // case anyway.
        result.add(new CatalogPack(id, language, nativeName, variant, variantName,
                object.get("version").getAsString(), uri, size, hash.toUpperCase(Locale.ROOT),
                object.get("license").getAsString(), object.get("min_mod_version").getAsString(),
                description, hardware, Math.max(1, runtimeMemory), recommended));
    }

    /**
     * Two languages, each with a small and a normal variant. A successful refresh clears and
     * replaces them all.
     */
    private static synchronized void loadFallbackCatalog() {
        List<CatalogPack> fallback = List.of(
                new CatalogPack("fr_fr", "French", "Français", "small", "Small", "1.1.0",
                        URI.create("https://github.com/sample-maintainer/voice-destroy-language-packs/releases/download/packs-v1.1.0/voice-destroy-language-fr_fr-small-1.1.0.zip"),
                        42_211_406, "8C10CF725A5B6DA4E2F32C0C5A62BF3AB56BB002AD157F69D29C5FEC2D1F5203",
                        "Apache-2.0", "1.2.1",
                        "Reconnaissance légère et plus approximative, idéale pour les petits PC.",
                        "Environ 300 Mo de RAM · petits PC et Raspberry Pi", 300, true),
                new CatalogPack("fr_fr", "French", "Français", "normal", "Normal", "1.1.0",
                        URI.create("https://github.com/sample-maintainer/voice-destroy-language-packs/releases/download/packs-v1.1.0/voice-destroy-language-fr_fr-normal-1.1.0.zip"),
                        1_521_755_814, "C4756B00E3B71728D4F54E86C9528CD45546E4BA18CBF2E458CDF9CADBC56309",
                        "Apache-2.0", "1.2.1",
                        "Reconnaissance plus précise, mais modèle très lourd réservé aux PC puissants.",
                        "Jusqu’à 16 Go de RAM · Intel i7 ou AMD Ryzen récent recommandé", 16_384, false),
                new CatalogPack("en_us", "English (United States)", "English (US)", "small", "Small", "1.1.0",
                        URI.create("https://github.com/sample-maintainer/voice-destroy-language-packs/releases/download/packs-v1.1.0/voice-destroy-language-en_us-small-1.1.0.zip"),
                        41_189_848, "DD5B8A89B21EC0674139B738ADE34BFB91CDF6D4BAFF9A6C476BBA11D67A64A0",
                        "Apache-2.0", "1.2.1",
                        "Lightweight, approximate recognition designed for low-end computers.",
                        "Around 300 MB RAM · low-end PCs and Raspberry Pi", 300, true),
                new CatalogPack("en_us", "English (United States)", "English (US)", "normal", "Normal", "1.1.0",
                        URI.create("https://github.com/sample-maintainer/voice-destroy-language-packs/releases/download/packs-v1.1.0/voice-destroy-language-en_us-normal-1.1.0.zip"),
                        1_911_397_674, "4927489029760B7ECA2ECB566FB2D6BD027F1E08D93B2F5401BEDEDC52E01AFB",
                        "Apache-2.0", "1.2.1",
                        "More accurate recognition with a very large model intended for powerful PCs.",
                        "Up to 16 GB RAM · recent Intel i7 or AMD Ryzen recommended", 16_384, false));
        fallback.forEach(pack -> CATALOG.put(pack.key(), pack));
    }

    /**
     * Progress is clamped to 0..1, so 1.2 becomes 1 and -0.5 becomes 0.
     */
    private static synchronized void updateState(String key, String message, double progress, boolean busy) {
        STATES.put(key, new TransferState(message, Math.max(0, Math.min(1, progress)), busy));
    }

    /**
     * Streams the whole file through the digest without holding it in memory and returns uppercase
     * hex.
     */
    private static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new DigestInputStream(Files.newInputStream(file), digest)) {
            input.transferTo(OutputStream.nullOutputStream());
        }
        return HexFormat.of().withUpperCase().formatHex(digest.digest());
    }

    /**
     * Tries an atomic rename first and falls back to a plain move where the file system cannot do
     * one.
     */
    private static void move(Path source, Path destination) throws IOException {
        try {
            Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, destination);
        }
    }

    /**
     * Refuses any path outside root, and root itself. A symbolic link to a directory is removed as
     * a link rather than followed, and each child is checked again on recursion.
     */
    private static void deleteTree(Path directory) throws IOException {
        if (directory == null || !Files.exists(directory)) return;
        Path normalizedRoot = root.toAbsolutePath().normalize();
        Path normalized = directory.toAbsolutePath().normalize();
        if (!normalized.startsWith(normalizedRoot) || normalized.equals(normalizedRoot))
            throw new IOException("suppression hors du dossier des langues refusée");
        if (Files.isDirectory(normalized, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(normalized)) {
                for (Path child : children) deleteTree(child);
            }
        }
        Files.deleteIfExists(normalized);
    }

    /**
     * Falls back to the exception's simple class name when it has no message.
     */
    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }

    /**
     * Returns the fallback both when the key is absent and when the value cannot be read as a
     * string.
     */
    private static String string(JsonObject object, String key, String fallback) {
        try { return object.has(key) ? object.get(key).getAsString() : fallback; }
        catch (Exception ignored) { return fallback; }
    }

    /**
     * " Normal " becomes "normal". Null, a one-letter value or one with other characters becomes
     * "small".
     */
    private static String normalizeVariant(String variant) {
        if (variant == null) return "small";
        String normalized = variant.toLowerCase(Locale.ROOT).trim();
        return normalized.matches("[a-z0-9_-]{2,16}") ? normalized : "small";
    }

    /**
     * For example, ("FR_FR", "Normal") gives "fr_fr:normal", the key used by CATALOG and STATES.
     */
    private static String packKey(String id, String variant) {
        return id.toLowerCase(Locale.ROOT) + ":" + normalizeVariant(variant);
    }

    @Environment(EnvType.CLIENT)
    record CatalogPack(String id, String language, String nativeName, String variant, String variantName,
                       String version, URI downloadUrl, long archiveSize, String sha256, String license,
                       String minModVersion, String description, String hardware, int runtimeMemoryMb,
                       boolean recommended) {
        String key() {
            return packKey(id, variant);
        }

        /**
         * Sort rank used by catalog: small 0, normal 1, any other variant 2.
         */
        int variantOrder() {
            return variant.equals("small") ? 0 : variant.equals("normal") ? 1 : 2;
        }
    }

    @Environment(EnvType.CLIENT)
    record CatalogLanguage(String id, String language, String nativeName, List<CatalogPack> variants) {}
    /**
     * busy marks a transfer in progress; install refuses to start a pack whose state is busy.
     * Progress stays within 0..1 when set through updateState.
     */
    @Environment(EnvType.CLIENT)
    record TransferState(String message, double progress, boolean busy) {}
    /**
     * Built by addActive: model and dictionary are the model folder and dictionary.json under the
     * pack root.
     */
    @Environment(EnvType.CLIENT)
    record ActivePack(String id, Path root, Path model, Path dictionary) {}
}
