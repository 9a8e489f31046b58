/*
 * Tests team bases claimed with a claim standard. It covers placement rules, protection from other
 * teams, the upgrade price and tier, intrusion alerts, the unclaim finder, operator rights, and
 * reloading lorredor-teams.json. boot puts rouge's standard at 200 -60 200 and bleu's at -150 -60
 * -150. All tests share the host, so several move players back to 0.5 -60 0.5 or rejoin them at
 * the end. said() drains a player's messages, so each check sees only what arrived since the
 * previous drain.
 */
package fr.lorredor.client;

import static fr.lorredor.TestHost.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.TestHost;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.team.TeamClaimManager;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_9129;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Team bases: rouge (bob, with member dave) at 200 -60 200, bleu (alice) at -150 -60 -150, both placed with their standards. */
class TeamBaseTest {
    private static Launcher host;

    @BeforeAll
    static void boot() throws Exception {
        host = TestHost.boot();
        host.run("join bob");
        host.run("join carol");
        host.run("join dave");
        team("create", "rouge", "bob");
        team("join", "rouge", "dave");
        team("create", "bleu", "alice");
        place("bob", 200, 200);
        place("alice", -150, -150);
    }

    /**
     * Sent from alice's client. One tick is given before the caller reads the result.
     */
    private static void team(String action, String team, String player) {
        ClientPlayNetworking.send(new TeamActionPayload(action, team, player));
        host.tick(1);
    }

    /**
     * Example: place("bob", 200, 200) teleports to 200.5 -60 195.5 and uses the block at 200 -61
     * 200. The standard then stands at 200 -60 200, where state() and the break commands look for
     * it.
     */
    private static void place(String player, int x, int z) throws Exception {
        host.run("tp " + player + " " + (x + 0.5) + " -60 " + (z - 4.5));
        host.run("use " + player + " " + x + " -61 " + z);
        host.tick(1);
    }

    /** The player's messages since the last call, action-bar ones starting with "[bar] ". */
    private static List<String> said(String player) {
        // The copy is taken before clearing, so the returned list keeps the messages.
        List<String> messages = List.copyOf(host.player(player).messages);
        host.player(player).messages.clear();
        return messages;
    }

    /**
     * Drains every message even when none matches, so check each expected text once per action.
     */
    private static boolean said(String player, String text) {
        return said(player).stream().anyMatch(message -> message.contains(text));
    }

    /**
     * Always reads y -60, the level where place() puts standards.
     */
    private static String state(int x, int z) {
        return host.player().method_51469().method_8320(new class_2338(x, -60, z)).toString();
    }

    @Test
    void aLeaderClaimsThreeByThreeChunksWithTheStandardUnlessARuleForbidsIt() throws Exception {
        // Creating vert gives its leader carol exactly one standard.
        team("create", "vert", "carol");
        assertEquals(1, count(host.player("carol"), "lorredor:claim_standard"));
        // dave holds a standard but is not a leader, so placing is refused.
        host.run("give dave lorredor:claim_standard[custom_data={lorredor_base_banner:true}]");
        said("dave");
        place("dave", 0, -400);
        assertTrue(said("dave", "[bar] §c[Claim] §fSeul le chef de l'équipe peut poser cette bannière"));
        said("carol");
        // x -118 is only 32 blocks from bleu's standard at -150, so this spot is too close.
        place("carol", -118, -150);
        assertTrue(said("carol", "[bar] §c[Claim] §fClaim trop proche de l'équipe « bleu »"));

        place("carol", 0, -400);

        assertEquals("lorredor:claim_standard[facing=north,tier=1]", state(0, -400));
        assertTrue(said("carol", "Base installée : 3×3 chunks protégés"));
        ManagerClientState.BaseEntry base = ManagerClientState.teams().stream()
                .filter(team -> team.name().equals("vert")).findFirst().orElseThrow().base();
        // The last two values, 1 and 9, match the 3×3 message: (2×1+1)² = 9 chunks. The placed
        // item leaves carol's inventory.
        assertEquals(new ManagerClientState.BaseEntry("minecraft:overworld", 0, -60, -400, 1, 9), base);
        assertTrue(Files.readString(host.runDir().resolve("world/lorredor-teams.json")).contains("\"z\": -400"));
        assertEquals(0, count(host.player("carol"), "lorredor:claim_standard"));
    }

    @Test
    void anotherTeamCannotBreakOrUseInsideAndOnlyTheLeaderRemovesTheStandard() throws Exception {
        // alice is refused both break and use on a chest inside rouge's claim. dave, a member but
        // not the leader, cannot remove the standard, and the chest stays.
        host.run("setblock 205 -60 205 minecraft:chest");
        host.run("tp alice 203.5 -60 203.5");
        said("alice");
        host.run("break alice 205 -60 205");
        assertTrue(said("alice", "[bar] §c[Claim] §fVous ne pouvez pas casser dans ce claim ennemi"));
        host.run("use alice 205 -60 205");
        assertTrue(said("alice", "[bar] §c[Claim] §fZone protégée par une autre équipe"));
        host.run("break dave 200 -60 200");
        assertTrue(said("dave", "Seul le chef peut retirer la bannière de base"));
        assertEquals("minecraft:chest", TestHost.block(host, 205, -60, 205));
        assertNotNull(TeamClaimManager.snapshot("rouge").base());

        // Leader bob removes the standard. The base becomes null, dave is told, and bob gets the
        // item back. After that alice can break the chest.
        host.run("break bob 200 -60 200");
        assertNull(TeamClaimManager.snapshot("rouge").base());
        assertTrue(said("dave", "Bannière retirée : le claim est désactivé"));
        assertEquals(1, count(host.player("bob"), "lorredor:claim_standard"));
        host.run("break alice 205 -60 205");
        assertEquals("minecraft:air", TestHost.block(host, 205, -60, 205));

        place("bob", 200, 200);
        assertNotNull(TeamClaimManager.snapshot("rouge").base());
        // The standard is removed by setblock, not by a player. The claim must still drop within
        // 20 ticks.
        host.run("setblock 200 -60 200 minecraft:air");
        host.tick(20);
        assertNull(TeamClaimManager.snapshot("rouge").base());
        host.run("tp alice 0.5 -60 0.5");
    }

    @Test
    void theUpgradeTakesItsPriceAndRaisesTheStandardsTier() throws Exception {
        host.run("tp alice -150.5 -60 -155.5");
        said("alice");
        // Without diamonds the upgrade is refused and radius stays 1. With 20 diamonds it costs
        // 16, leaving 4, and gives tier 2, 5×5 = (2×2+1)². 4 netherite then gives radius 3 and
        // tier 3.
        team("upgrade", "", "");
        assertTrue(said("alice", "Il faut 16 diamants"));
        assertEquals(1, TeamClaimManager.snapshot("bleu").base().radius());

        host.run("give alice minecraft:diamond 20");
        team("upgrade", "", "");
        assertTrue(said("alice", "Claim amélioré : 5×5 chunks protégés"));
        assertEquals(4, count(host.player("alice"), "minecraft:diamond"));
        assertEquals("lorredor:claim_standard[facing=north,tier=2]", state(-150, -150));

        host.run("give alice minecraft:netherite_ingot 4");
        team("upgrade", "", "");
        assertEquals(3, TeamClaimManager.snapshot("bleu").base().radius());
        assertEquals(0, count(host.player("alice"), "minecraft:netherite_ingot"));
        assertEquals("lorredor:claim_standard[facing=north,tier=3]", state(-150, -150));
    }

    @Test
    void anIntruderAlertsTheTeamOnceWithAnIntrusionPing() throws Exception {
        said("alice");
        // bob lands inside bleu's claim. The ping x -141 is -140.5 floored. The next 100 ticks
        // must bring no second alert.
        host.run("tp bob -140.5 -60 -140.5");
        host.tick(20);
        assertTrue(said("alice", "[ALERTE BASE] §fIntrusion de bob dans votre claim !"));
        assertTrue(ManagerClientState.activePings().stream()
                .anyMatch(ping -> ping.type().equals("INTRUSION") && ping.sender().equals("bob") && ping.x() == -141));
        host.tick(100);
        assertFalse(said("alice", "ALERTE BASE"));
        host.run("tp bob 0.5 -60 0.5");
    }

    @Test
    void theUnclaimFinderPointsAtTheStrongestUnclaimedChunk() throws Exception {
        // alice at x -89.5 is 35.5 blocks west of the chest and barrel at x -54, which appear as
        // EST · ~36 m with blocs 2 and the cow at -55 as entités 1. The chest and cow at x -140
        // sit inside bleu's own claim.
        host.run("tp alice -89.5 -60 -149.5");
        host.player("alice").method_31548().method_5448();
        host.run("setblock -140 -60 -150 minecraft:chest");
        host.run("summon minecraft:cow -140 -60 -145");
        host.run("setblock -54 -60 -150 minecraft:chest");
        host.run("setblock -54 -60 -146 minecraft:barrel");
        host.run("setblock -70 -60 -150 minecraft:ender_chest");
        host.run("setblock -70 -60 -140 minecraft:respawn_anchor");
        host.run("summon minecraft:cow -55 -60 -145");
        host.run("give alice lorredor:unclaim_finder");
        host.run("give alice minecraft:recovery_compass");
        host.run("give alice minecraft:recovery_compass[custom_data={lorredor_base_scanner:true}]");
        host.run("hold alice 0");
        said("alice");

        host.run("useitem alice");
        assertEquals(List.of("[bar] ◆ UNCLAIM FINDER 2% │ EST · ~36 m │ blocs 2 · entités 1 │ zone 49/49"), said("alice"));
        // A second use right away gives nothing, and after 40 ticks exactly one message has
        // arrived. The plain recovery compass in slot 1 gives nothing. The one tagged
        // lorredor_base_scanner in slot 2 gives one message.
        host.run("useitem alice");
        assertEquals(List.of(), said("alice"));
        host.tick(40);
        assertEquals(1, said("alice").size());
        host.run("hold alice 1");
        host.run("useitem alice");
        assertEquals(List.of(), said("alice"));
        host.run("hold alice 2");
        host.run("useitem alice");
        assertEquals(1, said("alice").size());
        host.run("hold alice 0");
    }

    @Test
    void aGuestOfTheSinglePlayerWorldMayNotDeleteATeam() {
        // The payload is encoded with the registered codec and handed to the server as if carol
        // sent it. It is refused with the operator message, and rouge still exists.
        ServerPlayNetworking.receive(host.player("carol"), TeamActionPayload.ID.id(), PayloadTypeRegistry.playC2S()
                .encode(new TeamActionPayload("delete", "rouge", ""), new class_9129(), class_9129::bytes));
        host.tick(2);
        assertEquals("§c[Équipe] Droits operateur requis", host.player("carol").messages.getLast());
        assertNotNull(host.server().method_3845().method_1153("rouge"));
    }

    @Test
    void aClaimIsLoadedBackAfterARestart() throws Exception {
        TeamClaimManager.BaseClaim before = TeamClaimManager.snapshot("bleu").base();
        // After the restart the players rejoin before the checks. The reloaded base must equal the
        // earlier one and still block bob.
        host.restart();
        host.run("join bob");
        host.run("join carol");
        host.run("join dave");
        host.tick(2);

        assertEquals(before, TeamClaimManager.snapshot("bleu").base());
        host.run("tp bob -145.5 -60 -145.5");
        said("bob");
        host.run("break bob -150 -60 -150");
        assertTrue(said("bob", "Vous ne pouvez pas casser dans ce claim ennemi"));
        host.run("tp bob 0.5 -60 0.5");
    }

    @Test
    void aSaveThatCanNotBeReadIsNotOverwritten() throws Exception {
        Path file = host.runDir().resolve("world/lorredor-teams.json");
        // The server is stopped before the edit and started after it. The inserted "aaa": 5 is a
        // team entry that is not an object, and the file must come through start and restart
        // unchanged.
        host.stopServer();
        String saved = Files.readString(file);
        String unreadable = saved.replaceFirst("\"teams\": \\{", "\"teams\": {\"aaa\": 5,");
        Files.writeString(file, unreadable);
        host.startServer();
        host.restart();
        assertEquals(unreadable, Files.readString(file));

        // The readable save is restored and all four players rejoin, so later tests find the usual
        // world.
        host.stopServer();
        Files.writeString(file, saved);
        host.startServer();
        for (String name : List.of("alice", "bob", "carol", "dave")) host.run("join " + name);
    }
}
