/*
 * Boots a dedicated server and a client in one host and exercises the manager's two payloads: the
 * four-number rules and the custom dictionary. Boot writes an old schema-1 settings file, a
 * microphone file and a French pack, records what the client received, then makes the test player
 * an operator. Before each test the player is made operator again and the dictionary is emptied,
 * so every test starts from operator rights and no custom entries. Each send ticks twice and
 * returns the last chat message the player received, which carries the server's answer.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.network.DictionaryUpdatePayload;
import fr.lorredor.network.ManagerSettingsPayload;

import host.Launcher;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A dedicated server where alice, who joined as an operator, manages while she is one; her client has the fr_fr pack active. */
class ManagerRulesAndDictionaryTest {
    private static Launcher host;
    private static Path config;
    private static ManagerSettingsPayload atStart;
    private static String fileAtStart;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("lorredor-test");
        config = Files.createDirectories(dir.resolve("config/lorredor"));
        // Schema 1 values outside the ranges: an entity radius of 200 and a hostile count of 0,
        // which the clamping test expects to be corrected at load.
        Files.writeString(config.resolve("settings.json"),
                "{\"schema_version\": 1, \"entity_radius\": 200, \"hostile_spawn_count\": 0, \"chunk_radius\": 1, \"flags\": 5}");
        Files.writeString(config.resolve("microphone.json"),
                "{\"onboarding_complete\": true, \"no_microphone\": true, \"primary_language\": \"fr_fr\"}");
        // The French pack's folder gives the client's matcher the fr_fr language that heard()
        // queries.
        Path pack = config.resolve("language-packs/fr_fr");
        Files.createDirectories(pack.resolve("model/am"));
        Files.writeString(pack.resolve("model/am/final.mdl"), "");
        Files.writeString(pack.resolve("pack.json"), "{\"id\": \"fr_fr\"}");
        Files.writeString(pack.resolve("dictionary.json"), "{\"aliases\": []}");
        System.setProperty("lorredor.runDir", dir.toString());
        System.setProperty("lorredor.dedicated", "true");
        host = Launcher.boot();
        host.tick(2);
        // Captured right after boot, so they show what the server made of the old file before any
        // payload was sent.
        atStart = ManagerClientState.settings();
        fileAtStart = file("settings.json");
        for (String line : List.of("op alice", "leave alice", "join alice")) host.run(line);
        host.tick(2);
    }

    @BeforeEach
    void operator() throws Exception {
        host.run("op alice");
        // Sending an empty array as operator clears both the saved file and the client's entries.
        send(new DictionaryUpdatePayload("[]"));
    }

    private static String send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
        host.tick(2);
        // The last message is returned whatever it is, so a send that produces no new message
        // would return an older one.
        return host.player().messages.getLast();
    }

    private static String file(String name) throws Exception {
        return Files.readString(config.resolve(name));
    }

    private static Optional<LanguageItemMatcher.Match> heard(String text) throws Exception {
        // The client's own static matcher is read reflectively, so the test hears through the
        // aliases the dictionary sync installed.
        Field matcher = LorreDorClient.class.getDeclaredField("MATCHER");
        matcher.setAccessible(true);
        return ((LanguageItemMatcher) matcher.get(null)).match("fr_fr", text);
    }

    @Test
    void appliedRulesAreSavedAndSentBack() throws Exception {
        // flags 29 is within range and is kept as sent; the saved file is rewritten as schema 3
        // with exactly these four values.
        ManagerSettingsPayload rules = new ManagerSettingsPayload(48, 12, 0, 29);
        assertEquals("§d[Voix] §fRéglages du gestionnaire enregistrés.", send(rules));
        assertEquals(rules, ManagerClientState.settings());
        assertEquals("{\n  \"schema_version\": 3,\n  \"entity_radius\": 48,\n  \"hostile_spawn_count\": 12,\n"
                + "  \"chunk_radius\": 0,\n  \"flags\": 29\n}\n", file("settings.json"));
    }

    @Test
    void outOfRangeValuesAreClampedFromTheOldFileAndFromThePayload() throws Exception {
        // From the schema-1 file: 200 becomes 128, 0 becomes 1, 1 stays, and flags 5 becomes 37 by
        // adding 32.
        assertEquals(new ManagerSettingsPayload(128, 1, 1, 37), atStart, "schema 1: clamped, bit 32 added");
        assertTrue(fileAtStart.contains("\"schema_version\": 3"), "rewritten as schema 3");

        // 300 becomes 128, 0 becomes 1, 9 becomes 6, and flags 127 becomes 63, so bit 64 is
        // dropped while bit 32 stays set.
        send(new ManagerSettingsPayload(300, 0, 9, 127));
        assertEquals(new ManagerSettingsPayload(128, 1, 6, 63), ManagerClientState.settings());
        assertTrue(file("settings.json").contains("\"entity_radius\": 128"));
    }

    @Test
    void aPlayerWhoMayNotManageIsRefusedAndGetsTheServersStateBack() throws Exception {
        // An entry is stored first, so the refused empty dictionary below would visibly erase it
        // if it were accepted.
        send(new DictionaryUpdatePayload(ManagerClientState.dictionaryJsonWithUpsert("", "all", "caillou bleu", "all", "item", "minecraft:diamond")));
        ManagerSettingsPayload current = ManagerClientState.settings();
        String settings = file("settings.json"), dictionary = file("custom-dictionary.json");
        host.run("deop alice");
        // The client's settings are changed locally first; after the refusal they must equal the
        // server's again, as the check below shows.
        ManagerClientState.updateSettings(new ManagerSettingsPayload(10, 3, 2, 0));

        assertEquals("§c[Voix] Droits opérateur requis pour modifier les règles serveur.", send(new ManagerSettingsPayload(10, 3, 2, 0)));
        assertEquals(current, ManagerClientState.settings());
        assertEquals("§c[Voix] Droits opérateur requis pour modifier le dictionnaire.", send(new DictionaryUpdatePayload("[]")));
        assertEquals("caillou bleu", ManagerClientState.dictionaryEntries().getFirst().alias());
        assertEquals(settings, file("settings.json"));
        assertEquals(dictionary, file("custom-dictionary.json"));
    }

    @Test
    void anAddedWordIsSavedSharedAndHeardThenRemoved() throws Exception {
        String added = send(new DictionaryUpdatePayload(ManagerClientState.dictionaryJsonWithUpsert(
                "", "fr_fr", "caillou bleu", "fr_fr", "item", "minecraft:diamond")));
        assertEquals("§d[Voix] §f1 entrées personnalisées enregistrées", added);
        assertTrue(file("custom-dictionary.json").contains("\"alias\": \"caillou bleu\""));
        assertEquals(List.of(new ManagerClientState.DictionaryEntry("caillou bleu", "fr_fr", "item", "minecraft:diamond")),
                ManagerClientState.dictionaryEntries());
        // The French matcher finds the alias inside a longer sentence and yields the diamond id.
        assertEquals(class_2960.method_60655("minecraft", "diamond"), heard("je vois un caillou bleu").orElseThrow().id());

        // Removal is another full-dictionary send, built without the alias for fr_fr.
        send(new DictionaryUpdatePayload(ManagerClientState.dictionaryJsonWithout("caillou bleu", "fr_fr")));
        assertEquals(List.of(), ManagerClientState.dictionaryEntries());
        assertTrue(heard("je vois un caillou bleu").isEmpty());
    }

    @Test
    void theSearchKeepsItsQueryWhileTheEditorOpensAndCloses() throws Exception {
        for (String line : List.of("esc", "click 810 16", "click 80 252", "click 300 90", "type caillou", "click 783 90", "click 605 320")) host.run(line);
        class_437 screen = host.client().field_1755;
        assertInstanceOf(VoiceManagerScreen.class, screen);
        // Every child is cast to class_342 and read, so the screen must have exactly one child,
        // and its text must still be «caillou».
        assertEquals(List.of("caillou"), screen.children().stream().map(field -> ((class_342) field).method_1882()).toList());
        // Leaves the manager screen closed for the following tests.
        host.run("esc");
    }

    @Test
    void anUnknownTargetABadLanguageAndADuplicateAreRefusedAndChangeNothing() throws Exception {
        // The stored zombie alias sets up the duplicate case: «Gros Zombie» differs from it only
        // in case and is still refused.
        send(new DictionaryUpdatePayload(ManagerClientState.dictionaryJsonWithUpsert("", "all", "gros zombie", "all", "entity", "minecraft:zombie")));
        String saved = file("custom-dictionary.json");
        List<ManagerClientState.DictionaryEntry> entries = ManagerClientState.dictionaryEntries();

        assertEquals("§c[Voix] Cible invalide pour « licorne »", send(new DictionaryUpdatePayload(
                ManagerClientState.dictionaryJsonWithUpsert("", "all", "licorne", "all", "entity", "minecraft:unicorn"))));
        assertEquals("§c[Voix] Langue invalide pour « caillou »", send(new DictionaryUpdatePayload(
                ManagerClientState.dictionaryJsonWithUpsert("", "all", "caillou", "français", "block", "minecraft:stone"))));
        assertEquals("§c[Voix] Alias en double : Gros Zombie", send(new DictionaryUpdatePayload(
                ManagerClientState.dictionaryJsonWithUpsert("", "all", "Gros Zombie", "all", "block", "minecraft:stone"))));
        // None of the three refusals may touch the saved file or the client's entries.
        assertEquals(saved, file("custom-dictionary.json"));
        assertEquals(entries, ManagerClientState.dictionaryEntries());
    }
}
