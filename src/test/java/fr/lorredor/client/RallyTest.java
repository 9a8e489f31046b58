/*
 * Tests rally pings end to end on one shared host, checking three things: the chat reply, the
 * persistent entry alice's client receives in ManagerClientState, and the per-team JSON save file.
 * boot forms bleu with alice and bob and rouge with carol, and leaves dave without a team. All
 * tests share that host and its state. everyoneOnline rejoins any of bob, carol or dave who is
 * offline, as they are after the restart in the first test.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.TestHost;
import fr.lorredor.network.TeamActionPayload;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RallyTest {
    private static Launcher host;

    @BeforeAll
    static void boot() throws Exception {
        host = TestHost.boot();
        MicrophonePreferences.setOnboardingComplete(true);
        for (String name : List.of("bob", "carol", "dave")) host.run("join " + name);
        team("create", "bleu", "alice");
        team("join", "bleu", "bob");
        team("create", "rouge", "carol");
    }

    @BeforeEach
    void everyoneOnline() throws Exception {
        for (String name : List.of("bob", "carol", "dave")) if (host.player(name) == null) host.run("join " + name);
    }

    /**
     * Sends the team action from alice's client, then ticks three times so the result is in place
     * before the caller asserts.
     */
    private static void team(String action, String team, String player) {
        ClientPlayNetworking.send(new TeamActionPayload(action, team, player));
        host.tick(3);
    }

    private static String lastChat(String name) {
        // Each "§" and the character after it are stripped so colour codes don't break the string
        // comparisons. List.getLast throws if the player has no messages yet.
        return host.player(name).messages.getLast().replaceAll("§.", "");
    }

    /** The rally alice's client holds (the newest persistent ping), or null. */
    private static ManagerClientState.PingEntry rally() {
        return ManagerClientState.activePings().stream().filter(ManagerClientState.PingEntry::persistent).reduce((a, b) -> b).orElse(null);
    }

    /**
     * A missing file yields an empty object, so has("bleu") is false and getAsJsonObject on any
     * team gives null.
     */
    private static JsonObject saved() throws Exception {
        Path file = host.runDir().resolve("world/lorredor-ralliements.json");
        return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
    }

    @Test
    void aRallyIsSavedResentOnJoinAndAfterTeamChangesUntilStopped() throws Exception {
        // The rally is asked for at y -52, but the chat line and the client entry both expect y
        // -60.
        host.run("/ping rally 30 -52 -12");
        assertEquals("[Ralliement] alice appelle l'équipe en 30, -60, -12. Suivez le nouveau repère au-dessus de la barre d'XP.", lastChat("bob"));
        host.tick(2);
        ManagerClientState.PingEntry atPosition = new ManagerClientState.PingEntry("RASSEMBLEMENT", "alice", "minecraft:overworld", 30, -60, -12, true);
        assertEquals(atPosition, rally());
        assertEquals(-12, saved().getAsJsonObject("bleu").get("z").getAsInt());

        // bob rallies on alice, so the entry takes her dimension and position and names bob as
        // sender. The count check shows it replaces the earlier rally rather than adding a second
        // one.
        host.run("tp alice -7 -60 15 minecraft:the_nether");
        host.run("as bob /ping rally alice");
        host.tick(2);
        ManagerClientState.PingEntry onAlice = new ManagerClientState.PingEntry("RASSEMBLEMENT", "bob", "minecraft:the_nether", -7, -60, 15, true);
        assertEquals(onAlice, rally());
        assertEquals(1, ManagerClientState.activePings().stream().filter(ManagerClientState.PingEntry::persistent).count());

        // After the restart the client gets the same rally again, which shows it came back from
        // the save file.
        host.restart();
        host.tick(2);
        assertEquals(onAlice, rally());

        // Leadership moves to bob before alice leaves. Leaving clears the rally on her client, and
        // rejoining sends it again.
        host.run("join bob");
        team("leader", "bleu", "bob");
        team("leave", "", "alice");
        assertEquals(null, rally());
        team("join", "bleu", "alice");
        assertEquals(onAlice, rally());

        // bob's stop is announced to alice, clears her client entry and removes bleu from the
        // file. A second stop then reports that no rally is active.
        host.run("as bob /ping rally stop");
        assertEquals("[Ralliement] Point annulé par bob.", lastChat("alice"));
        host.tick(2);
        assertEquals(null, rally());
        assertFalse(saved().has("bleu"));
        host.run("/ping rally stop");
        assertEquals("[Ralliement] Aucun ralliement actif pour votre équipe.", lastChat("alice"));
    }

    @Test
    void aSecondRallyWaitsForTheEightSecondCooldownButPingsDoNot() throws Exception {
        // carol's rally without coordinates takes her own position, 3 -60 4. The immediate second
        // rally hits the 8 s cooldown, so the file still holds x 3, while the ENNEMI ping goes
        // through.
        host.run("tp carol 3 -60 4");
        host.run("as carol /ping rally");
        host.run("as carol /ping rally 50 -60 50");
        assertEquals("[Ralliement] Patientez 8 s avant un nouveau ralliement.", lastChat("carol"));
        assertEquals(3, saved().getAsJsonObject("rouge").get("x").getAsInt());
        host.run("as carol /ping ennemi");
        assertEquals("[Ping ENNEMI] carol · 3, -60, 4", lastChat("carol"));
    }

    @Test
    void aRallyOnAPlayerOfAnotherTeamOrWithoutTeamIsRefused() throws Exception {
        // Three refusals: carol (rouge) targets bob (bleu), bob targets teamless dave, and dave
        // has no team. The save must end up identical to this snapshot.
        JsonObject before = saved();
        host.run("as carol /ping rally bob");
        assertEquals("[Ralliement] Le joueur ciblé doit appartenir à votre équipe.", lastChat("carol"));
        host.run("as bob /ping rally dave");
        assertEquals("[Ralliement] Le joueur ciblé doit appartenir à votre équipe.", lastChat("bob"));
        host.run("as dave /ping rally");
        assertEquals("[Ralliement] Vous devez appartenir à une équipe.", lastChat("dave"));
        assertEquals(before, saved());
    }
}
