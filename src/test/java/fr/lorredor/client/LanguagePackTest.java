/*
 * Drives the language pack manager end to end against a local folder of zip packs that boot
 * builds: four complete packs and two broken ones. Tests run in declared order and share state.
 * The boot-time catalogue, the installed packs and the chosen primary and secondary languages
 * carry over from one test to the next, so later tests install only what is absent. Screen steps
 * click fixed coordinates through the host's command runner. The install helper reads the client's
 * voice field reflectively and treats a changed object as the end of an install.
 */
package fr.lorredor.client;

import static fr.lorredor.TestHost.count;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.TestHost;
import fr.lorredor.network.DictionaryUpdatePayload;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Packs built here, served by the catalogue stand-in; a 854x480 window, as the setup screen's wide layout needs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LanguagePackTest {
    /**
     * Every built pack gets these entries unless one is named as missing; the it_it pack leaves
     * out final.mdl so test 6 gets the missing-file refusal.
     */
    private static final List<String> MODEL = List.of("model/am/final.mdl", "model/conf/mfcc.conf", "model/conf/model.conf",
            "model/graph/phones/word_boundary.int", "model/graph/HCLG.fst");
    /**
     * Both French variants carry this alias for the diamond item; tests 4 and 7 rely on hearing
     * it.
     */
    private static final String FR_WORDS = "{\"type\":\"item\",\"target\":\"minecraft:diamond\",\"words\":[\"caillou brillant\"]}";
    private static Launcher host;
    private static Path packs;
    /**
     * Captured in boot before the manifest is deleted, so test 1 can check the result of that
     * first fetch after later refreshes have replaced it.
     */
    private static String bootStatus;
    private static List<LanguagePackManager.CatalogLanguage> bootCatalogue;

    @BeforeAll
    static void boot() throws Exception {
        packs = Files.createTempDirectory("packs");
        // en_us small carries the entity alias that test 7 matches; en_us normal has no alias, and
        // test 6 flips one of its bytes to get the checksum refusal.
        pack("en_us", "small", "{\"type\":\"entity\",\"target\":\"minecraft:cow\",\"words\":[\"moo moo\"]}", null, null);
        pack("en_us", "normal", "", null, null);
        pack("fr_fr", "small", FR_WORDS, null, null);
        pack("fr_fr", "normal", FR_WORDS, null, null);
        // it_it lacks final.mdl and pt_br adds an entry whose path climbs out of the pack folder;
        // test 6 expects both installs to be refused.
        pack("it_it", "small", "", "model/am/final.mdl", null);
        pack("pt_br", "small", "", null, "../escape.txt");
        // The first fetch meets an unknown schema: the setup starts on the built-in catalogue.
        Files.writeString(packs.resolve("manifest.json"), "{\"schema_version\": 3, \"languages\": []}");
        // Both properties must be set before the host boots; test 1 later reads
        // lorredor.catalogUrl, which the host sets, not this class.
        System.setProperty("lorredor.catalogDir", packs.toString());
        System.setProperty("lorredor.window", "854x480");
        host = TestHost.boot();
        // The test waits until the status no longer starts with «Mise à jour», then reads the
        // status and catalogue the first fetch produced.
        await(() -> !LanguagePackManager.catalogStatus().startsWith("Mise à jour"));
        bootStatus = LanguagePackManager.catalogStatus();
        bootCatalogue = LanguagePackManager.catalogLanguages();
        // With the manifest gone, the next refresh yields the four languages and six packs that
        // test 1 asserts.
        Files.delete(packs.resolve("manifest.json"));
        refresh();
    }

    private static void pack(String id, String variant, String words, String missing, String extra) throws Exception {
        // The archive is named <id>-<variant>.zip. native_name is the upper-cased id, which test 1
        // reads back as FR_FR; missing names one MODEL file to leave out, and extra adds one entry
        // at exactly that path.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(packs.resolve(id + "-" + variant + ".zip")))) {
            entry(zip, "pack.json", "{\"id\":\"" + id + "\",\"version\":\"1.0.0\",\"variant\":\"" + variant
                    + "\",\"engine\":\"vosk\",\"language\":\"" + id + "\",\"native_name\":\"" + id.toUpperCase() + "\"}");
            // words is spliced raw into the aliases array, so an empty string gives an empty array
            // and FR_WORDS gives one alias object.
            entry(zip, "dictionary.json", "{\"language\":\"" + id + "\",\"aliases\":[" + words + "]}");
            for (String file : MODEL) if (!file.equals(missing)) entry(zip, file, "placeholder");
            if (extra != null) entry(zip, extra, "escaped");
        }
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(UTF_8));
        zip.closeEntry();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart, about ten seconds. It then checks once more, so a
        // condition that became true during the last sleep still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    private static void refresh() throws InterruptedException {
        LanguagePackManager.refreshCatalog();
        // Waiting on the status prefix keeps later assertions from reading a catalogue that is
        // still being fetched.
        await(() -> !LanguagePackManager.catalogStatus().startsWith("Mise à jour"));
    }

    private static List<String> ids() {
        return LanguagePackManager.catalogLanguages().stream().map(LanguagePackManager.CatalogLanguage::id).toList();
    }

    private static void installed(String id, String variant) throws Exception {
        // Installs only when the language has no pack, with a 20-second cap. An already installed
        // other variant is kept, which is why test 3 works out the French card's position from the
        // variant it finds.
        if (!LanguagePackManager.isInstalled(id)) assertTrue(LanguagePackManager.install(id, variant, null).get(20, TimeUnit.SECONDS));
    }

    private static void click(int x, int y) throws Exception {
        host.run("click " + x + " " + y);
    }

    /** Clicks an install button and waits for the screen's callback, which ends the install by reloading the service. */
    private static void clickAndAwaitInstall(int x, int y) throws Exception {
        // The object is captured before the click. Each poll ticks the client once so the screen's
        // callback can run, and the wait ends when the field holds a different object.
        Object before = voice();
        click(x, y);
        await(() -> {
            host.tick(1);
            return voice() != before;
        });
    }

    private static Object voice() {
        try {
            // The private static field is read by name; if it cannot be read, callers fail with an
            // AssertionError instead of comparing against null.
            Field field = LorreDorClient.class.getDeclaredField("voice");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }

    @Test
    @Order(1)
    void theSetupListsTheFallbackUntilTheCatalogueIsReadInSchema2OrSchema1() throws Exception {
        // The boot status and catalogue describe the built-in languages, at version 1.1.0. The
        // current catalogue, read without a manifest, lists all four zipped languages.
        assertEquals("Catalogue hors ligne · langues installées disponibles", bootStatus);
        assertEquals(List.of("en_us", "fr_fr"), bootCatalogue.stream().map(LanguagePackManager.CatalogLanguage::id).toList());
        assertEquals("1.1.0", bootCatalogue.getFirst().variants().getFirst().version());

        assertEquals("4 langues · 6 modèles", LanguagePackManager.catalogStatus());
        assertEquals(List.of("en_us", "fr_fr", "it_it", "pt_br"), ids());
        // Index 1 is French because the order en_us, fr_fr, it_it, pt_br was asserted just above.
        LanguagePackManager.CatalogLanguage french = LanguagePackManager.catalogLanguages().get(1);
        assertEquals("FR_FR", french.nativeName());
        assertEquals(List.of("small", "normal"), french.variants().stream().map(LanguagePackManager.CatalogPack::variant).toList());

        Path zip = packs.resolve("fr_fr-small.zip");
        // The French zip URL is derived from the host's catalogue URL by replacing the manifest
        // file name with packs/fr_fr-small.zip.
        String url = System.getProperty("lorredor.catalogUrl").replace("manifest.json", "packs/fr_fr-small.zip");
        // A schema 1 manifest with one pack, whose size and SHA-256 come from the real zip. The
        // refresh turns the upper-case id FR_FR into fr_fr, and the manifest's native name
        // replaces the one from the pack.
        Files.writeString(packs.resolve("manifest.json"), "{\"schema_version\": 1, \"packs\": [{\"id\": \"FR_FR\", \"language\": \"French\","
                + " \"native_name\": \"Français\", \"version\": \"1.0.0\", \"download_url\": \"" + url + "\", \"archive_size\": "
                + Files.size(zip) + ", \"sha256\": \"" + sha256(zip) + "\", \"license\": \"Apache-2.0\", \"min_mod_version\": \"1.0.0\"}]}");
        refresh();
        assertEquals("1 langues · 1 modèles", LanguagePackManager.catalogStatus());
        assertEquals(List.of("fr_fr"), ids());
        assertEquals("Français", LanguagePackManager.catalogLanguages().getFirst().nativeName());

        // Deleting the manifest again brings back the four-language catalogue that the later tests
        // install from.
        Files.delete(packs.resolve("manifest.json"));
        refresh();
        assertEquals(4, ids().size());
    }

    private static String sha256(Path file) throws Exception {
        // Lower-case hex of the SHA-256 of the whole file, as written into the manifest.
        return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
    }

    @Test
    @Order(2)
    void telechargerInstallsTheFirstPackAsPrimaryAndRemplacerParSwapsItsVariant() throws Exception {
        // Both languages are cleared so that the first install becomes the primary language.
        MicrophonePreferences.setPrimaryLanguage("");
        MicrophonePreferences.setSecondaryLanguage("");
        LorreDorClient.openLanguageSetup(null);
        // French is open: its SMALL card's button, then its NORMAL card's.
        clickAndAwaitInstall(400, 218);
        Path root = host.runDir().resolve("config/lorredor/language-packs");
        assertTrue(Files.isRegularFile(root.resolve("fr_fr/model/am/final.mdl")));
        assertTrue(LanguagePackManager.isInstalled("fr_fr", "small"));
        assertEquals("fr_fr", MicrophonePreferences.primaryLanguage());

        // Installing normal over small keeps fr_fr as the only folder under the pack root and
        // leaves the primary language unchanged.
        clickAndAwaitInstall(400, 294);
        assertEquals("Installé · Normal 1.0.0", LanguagePackManager.state("fr_fr", "normal").message());
        assertEquals("normal", LanguagePackManager.installedVariant("fr_fr"));
        assertEquals("fr_fr", MicrophonePreferences.primaryLanguage());
        try (Stream<Path> files = Files.list(root)) {
            assertEquals(List.of("fr_fr"), files.map(file -> file.getFileName().toString()).toList());
        }
    }

    @Test
    @Order(3)
    void theButtonsSetPrimaryAndSecondaryKeptOnDiskAndFinishingWaitsForAnActivePack() throws Exception {
        // These installs are skipped when earlier tests already installed the language, so French
        // may be small or normal here.
        installed("fr_fr", "small");
        installed("en_us", "small");
        MicrophonePreferences.setPrimaryLanguage("");
        MicrophonePreferences.setSecondaryLanguage("");
        MicrophonePreferences.setNoMicrophone(false);
        host.client().method_1507(new LanguageSetupScreen(null, true));

        // The same click at 700,445 finishes onboarding later. Here no language is chosen yet, so
        // the setup screen stays and onboarding stays incomplete.
        click(700, 445);
        assertInstanceOf(LanguageSetupScreen.class, host.client().field_1755);
        assertFalse(MicrophonePreferences.onboardingComplete());

        // The first-run layout's language column starts at x 426; French is open below English.
        int frenchCard = LanguagePackManager.installedVariant("fr_fr").equals("small") ? 159 : 235;
        // The primary button sits 55 pixels below the card's top, so this clicks at y 214 for a
        // small French pack or y 290 for a normal one.
        click(530, frenchCard + 55);
        assertEquals("fr_fr", LorreDorClient.primaryLanguage());
        // Next, the click at 700,180 sets English as secondary, a second click clears it and a
        // third sets it again. The click at 530,180 then makes English primary, which moves French
        // to secondary; each step is asserted.
        click(500, 100);
        click(700, 180);
        assertEquals("en_us", LorreDorClient.secondaryLanguage());
        click(700, 180);
        assertEquals("", LorreDorClient.secondaryLanguage());
        click(700, 180);
        click(530, 180);
        assertEquals("en_us", LorreDorClient.primaryLanguage());
        assertEquals("fr_fr", LorreDorClient.secondaryLanguage());
        // Active packs are listed primary first, then secondary.
        assertEquals(List.of("en_us", "fr_fr"), LanguagePackManager.activePacks().stream().map(LanguagePackManager.ActivePack::id).toList());

        // Now that a pack is active, the same finish click completes onboarding and closes the
        // screen.
        click(700, 445);
        assertTrue(MicrophonePreferences.onboardingComplete());
        assertNull(host.client().field_1755);
        // Reloading from disk shows that both choices were saved, not only held in memory.
        MicrophonePreferences.load();
        assertEquals("en_us", MicrophonePreferences.primaryLanguage());
        assertEquals("fr_fr", MicrophonePreferences.secondaryLanguage());
    }

    @Test
    @Order(4)
    void aVoskResultNamingAnAliasSendsTheItemToTheServerAndFillsTheHistory() throws Exception {
        installed("fr_fr", "small");
        LorreDorClient.setPrimaryLanguage("fr_fr");
        // The player starts with three diamonds; a count of 0 after 80 ticks shows that the server
        // acted on the recognised alias.
        host.run("give alice minecraft:diamond 3");
        Method extract = VoiceRecognitionService.class.getDeclaredMethod("extractField", String.class, String.class);
        // Both private methods are called reflectively. extractField is static, hence the null
        // receiver, while handleResult runs on the live service read through voice().
        Method handle = VoiceRecognitionService.class.getDeclaredMethod("handleResult", String.class, String.class, boolean.class);
        extract.setAccessible(true);
        handle.setAccessible(true);
        // What the service does with Recognizer.getResult() once acceptWaveForm ends an utterance.
        String result = "{\n  \"text\" : \"je lance un caillou brillant\"\n}";
        handle.invoke(voice(), "fr_fr", extract.invoke(null, result, "text"), false);
        host.tick(80);

        assertEquals(0, count(host.player(), "minecraft:diamond"));
        ManagerClientState.HistoryEntry heard = ManagerClientState.history().getFirst();
        assertEquals("je lance un caillou brillant", heard.heard());
        // The history entry keeps the whole phrase as heard, and as target the alias followed by
        // type and id.
        assertEquals("caillou brillant → item:minecraft:diamond", heard.target());
        host.client().method_1507(new VoiceManagerScreen());
        click(60, 360);
        // After the click, the test only checks that the host's frame has a non-zero width.
        assertTrue(host.frame().getWidth() > 0);
    }

    @Test
    @Order(5)
    void startingAnalysisOnAPlaceholderModelEndsInTheModsMessage() throws Exception {
        installed("fr_fr", "small");
        MicrophonePreferences.setNoMicrophone(false);
        LorreDorClient.setPrimaryLanguage("fr_fr");
        // Any analysis left running by earlier tests must stop first, or the toggle below would
        // turn it off instead of on.
        await(() -> !LorreDorClient.isRecognitionRunning());
        PrintStream out = System.out;
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        // System.out is swapped so the host's printed chat lines can be searched. The finally
        // block restores it even if a wait times out.
        System.setOut(new PrintStream(chat, true, UTF_8));
        try {
            LorreDorClient.toggleVoiceFromManager();
            await(() -> !LorreDorClient.isRecognitionRunning());
            host.tick(1);
        } finally {
            System.setOut(out);
        }
        String error = LorreDorClient.captureDescription();
        // "Failed to create a model" where Vosk's natives load (x86-64), a link error elsewhere.
        assertTrue(error.startsWith("Erreur : Flux Simple Voice Chat indisponible : "), error);
        // substring(9) drops the nine characters «Erreur : », so the chat line must hold the rest
        // of the message after the [Voix] tag.
        assertTrue(chat.toString(UTF_8).contains("[chat alice] [Voix] " + error.substring(9)), chat.toString(UTF_8));
    }

    @Test
    @Order(6)
    void aBadChecksumAnUnsafeEntryAndAMissingModelFileAreRefusedAndThePackInPlaceStays() throws Exception {
        installed("en_us", "small");
        Path normal = packs.resolve("en_us-normal.zip");
        byte[] bytes = Files.readAllBytes(normal);
        // Flipping the low bit of the middle byte changes the file's SHA-256 but keeps its size.
        bytes[bytes.length / 2] ^= 1;
        Files.write(normal, bytes);
        Path root = host.runDir().resolve("config/lorredor/language-packs");

        // Each refused install returns false and reports its reason through state(...).message(),
        // while the small English pack stays installed.
        assertFalse(LanguagePackManager.install("en_us", "normal", null).get(20, TimeUnit.SECONDS));
        assertEquals("Échec · empreinte SHA-256 incorrecte", LanguagePackManager.state("en_us", "normal").message());
        assertTrue(LanguagePackManager.isInstalled("en_us", "small"));
        assertFalse(LanguagePackManager.install("pt_br", "small", null).get(20, TimeUnit.SECONDS));
        assertEquals("Échec · chemin dangereux dans le pack", LanguagePackManager.state("pt_br", "small").message());
        assertFalse(LanguagePackManager.install("it_it", "small", null).get(20, TimeUnit.SECONDS));
        assertEquals("Échec · fichier manquant : model/am/final.mdl", LanguagePackManager.state("it_it", "small").message());
        // Only en_us and fr_fr remain, so the refused pt_br and it_it installs left no folder;
        // sorting makes the check independent of listing order.
        try (Stream<Path> files = Files.list(root)) {
            assertEquals(List.of("en_us", "fr_fr"), files.map(file -> file.getFileName().toString()).sorted().toList());
        }
    }

    @Test
    @Order(7)
    void theMatcherTakesTheLongestWholeAliasFromNamesPackWordsAndServerWords() throws Exception {
        installed("fr_fr", "small");
        installed("en_us", "small");
        LorreDorClient.setPrimaryLanguage("fr_fr");
        LorreDorClient.setSecondaryLanguage("en_us");
        // The whole dictionary, with a new French block alias, is sent to the server. Two ticks
        // let the reply reach ManagerClientState before its entries feed a fresh matcher.
        ClientPlayNetworking.send(new DictionaryUpdatePayload(ManagerClientState.dictionaryJsonWithUpsert(
                "", "all", "neige douce", "fr_fr", "block", "minecraft:white_wool")));
        host.tick(2);
        LanguageItemMatcher matcher = new LanguageItemMatcher();
        matcher.setCustomAliases(ManagerClientState.dictionaryEntries(), host.client());

        // The expected results show the matching rules. The longest alias wins (bloc de diamant
        // over diamant), and case is ignored. Only whole words match, so diamantaire does not give
        // diamant. An alias counts only in its own language, so neige douce is not heard in en_us.
        assertEquals("block minecraft:diamond_block bloc de diamant", match(matcher, "fr_fr", "pose le Bloc de diamant ici"));
        assertEquals("item minecraft:diamond diamant", match(matcher, "fr_fr", "un diamant"));
        assertEquals("item minecraft:diamond caillou brillant", match(matcher, "fr_fr", "un caillou brillant"));
        assertEquals("block minecraft:white_wool neige douce", match(matcher, "fr_fr", "de la neige douce"));
        assertEquals("entity minecraft:cow moo moo", match(matcher, "en_us", "moo moo"));
        assertEquals("", match(matcher, "fr_fr", "une vacherie diamantaire"));
        assertEquals("", match(matcher, "en_us", "neige douce"));
    }

    private static String match(LanguageItemMatcher matcher, String language, String text) {
        Optional<LanguageItemMatcher.Match> match = matcher.match(language, text);
        // A match is formatted as type, id and alias; no match gives an empty string.
        return match.map(m -> m.type() + " " + m.id() + " " + m.alias()).orElse("");
    }
}
