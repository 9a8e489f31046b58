/*
 * Runs one dictionary edit through both sides in a single process. The client state builds a full
 * JSON dictionary with one upsert, and the server dictionary checks it and replaces its content.
 * The client then reloads from the server's JSON, so a valid French alias comes back as exactly
 * one entry. A two-letter alias is refused with the length message, and the server JSON stays
 * identical to the snapshot taken before.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.dictionary.ServerDictionary;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryEditTest {
    @Test
    void theServerAcceptsTheClientsEditAndRefusesATwoLetterAlias(@TempDir Path dir) {
        FabricLoader.getInstance().setGameDir(dir);
        ServerDictionary.load();
        // Starting the client from an empty array makes the upsert below produce a dictionary with
        // only the new alias.
        ManagerClientState.updateDictionary("[]");

        ServerDictionary.UpdateResult added = ServerDictionary.replaceFromJson(ManagerClientState.dictionaryJsonWithUpsert(
                "", "all", "caillou brillant", "fr_fr", "item", "minecraft:diamond"));
        assertTrue(added.success(), added.message());
        ManagerClientState.updateDictionary(ServerDictionary.json());
        assertEquals(List.of(new ManagerClientState.DictionaryEntry("caillou brillant", "fr_fr", "item", "minecraft:diamond")),
                ManagerClientState.dictionaryEntries());

        // The snapshot lets the refusal be checked to have left the stored dictionary unchanged.
        String before = ServerDictionary.json();
        ServerDictionary.UpdateResult refused = ServerDictionary.replaceFromJson(ManagerClientState.dictionaryJsonWithUpsert(
                "", "all", "ab", "all", "item", "minecraft:diamond"));
        assertFalse(refused.success());
        assertEquals("Chaque mot doit contenir entre 3 et 64 caractères", refused.message());
        assertEquals(before, ServerDictionary.json());
    }
}
