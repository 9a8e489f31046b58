/*
 * Tests team chat and pings sent from commands and from the manager's Chat équipe tab, checking
 * who sees each line and what ManagerClientState records. boot fixes the window at 854×480 before
 * the host starts, since every click coordinate here assumes that layout. It forms bleu with alice
 * and bob, forms rouge with carol, and leaves dave without a team. Tests share the host and whole
 * message histories, so checks use contains or the last entries.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.TestHost;
import fr.lorredor.network.TeamActionPayload;

import host.Launcher;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TeamChatAndPingTest {
    private static Launcher host;

    @BeforeAll
    static void boot() throws Exception {
        System.setProperty("lorredor.window", "854x480");
        host = TestHost.boot();
        MicrophonePreferences.setOnboardingComplete(true);
        for (String name : List.of("bob", "carol", "dave")) host.run("join " + name);
        ClientPlayNetworking.send(new TeamActionPayload("create", "bleu", "alice"));
        ClientPlayNetworking.send(new TeamActionPayload("join", "bleu", "bob"));
        ClientPlayNetworking.send(new TeamActionPayload("create", "rouge", "carol"));
        host.tick(3);
    }

    /** The chat lines a player read, without colour codes. */
    private static List<String> chat(String name) {
        // Covers every line the player received since joining, not just the current test's.
        return host.player(name).messages.stream().map(line -> line.replaceAll("§.", "")).toList();
    }

    /** Opens the manager (854×480, wide layout) on its Chat équipe tab. */
    private static void openChatTab() throws Exception {
        host.client().method_1507(new VoiceManagerScreen());
        host.run("click 80 328");
    }

    @Test
    void teamChatFromTheCommandsAndTheTabReachesOnlyTheTeam() throws Exception {
        host.run("/teamchat Bonjour les bleus");
        host.run("as bob /tc on arrive");
        openChatTab();
        // Clicks the input, types, then clicks 790 424 to send. The second message is sent with
        // key 257 instead of the click.
        host.run("click 300 424");
        host.run("type depuis l'onglet");
        host.run("click 790 424");
        host.run("click 300 424");
        host.run("type avec Entrée");
        host.run("key 257");
        host.tick(2);

        for (String line : List.of("[ÉQUIPE] <alice> Bonjour les bleus", "[ÉQUIPE] <bob> on arrive",
                "[ÉQUIPE] <alice> depuis l'onglet", "[ÉQUIPE] <alice> avec Entrée")) {
            assertTrue(chat("alice").contains(line), line);
            assertTrue(chat("bob").contains(line), line);
            assertFalse(chat("carol").contains(line), line);
        }
        // Only the last four are compared, since earlier tests may have added team messages.
        List<String> log = ManagerClientState.teamMessages().stream().map(m -> m.sender() + ": " + m.message()).toList();
        assertEquals(List.of("alice: Bonjour les bleus", "bob: on arrive", "alice: depuis l'onglet", "alice: avec Entrée"),
                log.subList(log.size() - 4, log.size()));
        host.client().method_1507(null);
    }

    @Test
    void privateModeKeepsPlainChatInTheTeamAndAPlayerWithoutTeamIsToldSo() throws Exception {
        // /teamchat on makes plain say team-only, and /tc with no text turns it off. bob's bare
        // /teamchat turns it on for his next say, then /teamchat off restores public chat.
        host.run("/teamchat on");
        host.run("say seulement les bleus");
        host.run("/tc");
        host.run("say tout le monde");
        host.run("as bob /teamchat");
        host.run("as bob say bob en privé");
        host.run("as bob /teamchat off");

        assertTrue(chat("bob").contains("[ÉQUIPE] <alice> seulement les bleus"));
        assertFalse(chat("carol").stream().anyMatch(line -> line.contains("seulement les bleus")));
        assertTrue(chat("carol").contains("<alice> tout le monde"));
        assertTrue(chat("alice").contains("[ÉQUIPE] <bob> bob en privé"));
        assertFalse(chat("carol").stream().anyMatch(line -> line.contains("bob en privé")));

        // dave gets one refusal for /tc with text and another for /teamchat on, and his plain say
        // stays public.
        host.run("as dave /tc allô");
        host.run("as dave /teamchat on");
        host.run("as dave say toujours public");
        assertTrue(chat("dave").containsAll(List.of("[Équipe] Vous n'appartenez à aucune équipe.",
                "[Équipe] Vous devez appartenir à une équipe.")));
        assertTrue(chat("carol").contains("<dave> toujours public"));
    }

    @Test
    void pingsFromTheCommandsAndTheTabReachTheTeamAtTheirPlaces() throws Exception {
        host.run("tp alice 4 -60 7");
        host.run("tp bob -20 -60 33");
        // DANGER uses alice's position and ENNEMI uses bob's. RESSOURCE at 12 -58.7 -8.2 ends up
        // at 12, -59, -9, each fraction rounded down. The tab click then pings DANGER at alice's
        // position after the second teleport.
        host.run("/ping danger");
        host.run("/ping ennemi bob");
        host.run("/ping ressource 12 -58.7 -8.2");
        openChatTab();
        host.run("tp alice -3 -60 -4");
        host.run("click 279 125");
        host.tick(2);
        host.client().method_1507(null);

        List<ManagerClientState.PingEntry> pings = ManagerClientState.activePings();
        assertEquals(List.of(
                new ManagerClientState.PingEntry("DANGER", "alice", "minecraft:overworld", 4, -60, 7, false),
                new ManagerClientState.PingEntry("ENNEMI", "alice", "minecraft:overworld", -20, -60, 33, false),
                new ManagerClientState.PingEntry("RESSOURCE", "alice", "minecraft:overworld", 12, -59, -9, false),
                new ManagerClientState.PingEntry("DANGER", "alice", "minecraft:overworld", -3, -60, -4, false)),
                pings.subList(pings.size() - 4, pings.size()));
        assertTrue(chat("bob").contains("[Ping ENNEMI] alice · -20, -60, 33"));
        assertFalse(chat("carol").stream().anyMatch(line -> line.startsWith("[Ping")));

        // dave has no team, and pinging carol of another team is refused with the rally message.
        host.run("as dave /ping danger");
        host.run("/ping danger carol");
        assertEquals("[Equipe] Vous devez appartenir à une équipe.", chat("dave").getLast());
        assertEquals("[Ralliement] Le joueur ciblé doit appartenir à votre équipe.", chat("alice").getLast());
    }

    @Test
    void anExpiredPingIsNoLongerListedWhileTheRallyStays() throws Exception {
        // Cleared first so only these two entries count. The persistent duration-0 rally stays,
        // while the duration-1 DANGER is gone after the 1.1 s wall-clock sleep.
        ManagerClientState.clearPings();
        ManagerClientState.addPing("{\"type\":\"RASSEMBLEMENT\",\"sender\":\"bob\",\"dimension\":\"minecraft:overworld\","
                + "\"x\":1,\"y\":-60,\"z\":2,\"duration\":0,\"persistent\":true}");
        ManagerClientState.addPing("{\"type\":\"DANGER\",\"sender\":\"bob\",\"dimension\":\"minecraft:overworld\","
                + "\"x\":5,\"y\":-60,\"z\":6,\"duration\":1,\"persistent\":false}");
        assertEquals(2, ManagerClientState.activePings().size());

        Thread.sleep(1100);
        assertEquals(List.of(new ManagerClientState.PingEntry("RASSEMBLEMENT", "bob", "minecraft:overworld", 1, -60, 2, true)),
                ManagerClientState.activePings());
    }
}
