/*
 * Drives team management end to end through the server's payload handler. Each test acts as one of
 * three players: it encodes a TeamActionPayload, feeds it to ServerPlayNetworking.receive for that
 * player and ticks the host. It then checks the last chat line that player got, alice's
 * ManagerClientState (teams, invite, role) and, for voice, the group lines VoicechatHost.describe
 * prints. The server, the voice handle and the players are static and shared by every test, so
 * deleteTeams clears all teams through alice after each one. Boot order matters: the voice plugin
 * is loaded and the dedicated property set before TestHost.boot runs.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import fr.lorredor.TestHost;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.team.TeamManager;

import host.Launcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_268;
import net.minecraft.class_9129;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A dedicated server where alice (the client) is an operator and bob and carol are not. Every action goes through the
 * server's payload handler for the player who acts; alice's client state shows the result.
 */
class TeamsTest {
    private static Launcher host;
    /**
     * Filled only by the plugin's server-started listener below, so it stays null until
     * TestHost.boot has started the server; the voice-group test uses it to give carol a group of
     * her own.
     */
    private static VoicechatServerApi voice;

    @BeforeAll
    static void boot() throws Exception {
        VoicechatHost.loadPlugins(List.of(new VoicechatPlugin() {
            @Override public String getPluginId() { return "test"; }
            @Override public void initialize(VoicechatApi api) {}
            @Override public void registerEvents(EventRegistration registration) {
                registration.registerEvent(VoicechatServerStartedEvent.class, event -> voice = event.getVoicechat());
            }
        }));
        System.setProperty("lorredor.dedicated", "true");
        host = TestHost.boot();
        // Each string is a Launcher console command. Only alice gets operator rights, which is why
        // bob's create is refused in the red-answers test while alice's actions pass.
        for (String line : List.of("join bob", "join carol", "op alice")) host.run(line);
    }

    @AfterEach
    void deleteTeams() {
        // List.copyOf takes a snapshot so the loop does not read the collection the deletes
        // change. Acting as alice lets every delete pass, and a test that leaves no team loops
        // zero times.
        for (class_268 team : List.copyOf(host.server().method_3845().method_1159())) act("alice", "delete", team.method_1197(), "");
    }

    /**
     * Goes through the registered C2S codec into a class_9129 buffer so the server decodes real
     * bytes, as if the player had sent them. Two ticks run before the reply is read. It returns
     * the acting player's last message, so an action that sends that player nothing would return
     * an older line. List.getLast throws if the player has no messages at all.
     */
    private static String act(String player, String action, String team, String value) {
        TeamActionPayload payload = new TeamActionPayload(action, team, value);
        ServerPlayNetworking.receive(host.player(player), TeamActionPayload.ID.id(),
                PayloadTypeRegistry.playC2S().encode(payload, new class_9129(), class_9129::bytes));
        host.tick(2);
        return host.player(player).messages.getLast();
    }

    /**
     * Exact-name search in alice's client-side list; null when no team matches, which the delete
     * and refusal checks rely on.
     */
    private static ManagerClientState.TeamEntry team(String name) {
        return ManagerClientState.teams().stream().filter(team -> team.name().equals(name)).findFirst().orElse(null);
    }

    /** The voice group's line as the console's teams command prints it, or null. */
    private static String group(String name) {
        // Each player id is mapped to a name through the server's method_3760 and method_7334
        // before printing. The prefix includes the space and middle dot, so asking for "Equipe
        // jaune" cannot match a group named "Equipe jaune2".
        return VoicechatHost.describe(id -> host.server().method_3760().method_14602(id).method_7334().getName())
                .lines().map(String::strip).filter(line -> line.startsWith(name + " ·")).findFirst().orElse(null);
    }

    @Test
    void aManagerCreatesJoinsNamesALeaderRemovesAndDeletes() {
        assertEquals("§d[Équipe] §fEquipe « rouge » creee · bob est chef", act("alice", "create", "rouge", "bob"));
        assertEquals("bob", team("rouge").leader());
        assertEquals("§d[Équipe] §fcarol rejoint « rouge »", act("alice", "join", "rouge", "carol"));
        // The reply is not checked here. The asserts below show carol became leader, which is also
        // what lets bob leave in the next step.
        act("alice", "leader", "rouge", "carol");
        // leave names the player in value and leaves team empty, so the server works out which
        // team bob is in.
        assertEquals("§d[Équipe] §fbob quitte « rouge »", act("alice", "leave", "", "bob"));
        assertEquals(List.of("carol"), team("rouge").members());
        assertEquals("carol", team("rouge").leader());
        // Checked on both sides: gone from alice's client list, and method_1153 on the server's
        // method_3845 finds nothing by that name.
        assertEquals("§d[Équipe] §fEquipe « rouge » et son claim supprimes", act("alice", "delete", "rouge", ""));
        assertNull(team("rouge"));
        assertNull(host.server().method_3845().method_1153("rouge"));
    }

    @Test
    void aLeaderInvitesAndTheInviteeDeclinesThenAccepts() {
        act("alice", "create", "bleu", "bob");
        // bob invites as leader, not as an operator; the pending invite then shows in alice's
        // ManagerClientState.invite.
        assertEquals("§d[Équipe] §fInvitation envoyee a alice", act("bob", "invite", "", "alice"));
        assertEquals("bleu", ManagerClientState.invite().team());
        // Declining clears the pending invite, so a fresh one is sent before the accept.
        assertEquals("§d[Équipe] §fInvitation refusee", act("alice", "decline", "", ""));
        assertNull(ManagerClientState.invite());

        act("bob", "invite", "", "alice");
        assertEquals("§d[Équipe] §fVous avez rejoint « bleu »", act("alice", "accept", "", ""));
        assertEquals("bleu", ManagerClientState.viewerTeam());
        assertEquals("MEMBRE", ManagerClientState.viewerRole());
        assertEquals(List.of("alice", "bob"), team("bleu").members());
    }

    @Test
    void theLeaderTogglesAnOfficerAndAManagerCyclesTheVoiceMode() {
        act("alice", "create", "vert", "bob");
        act("alice", "join", "vert", "carol");
        // The same officer call by leader bob is a toggle: first it promotes carol, then it
        // returns her to member.
        assertEquals("§d[Équipe] §fcarol devient officier", act("bob", "officer", "", "carol"));
        assertEquals(List.of("carol"), team("vert").officers());
        assertEquals("§d[Équipe] §fcarol redevient membre", act("bob", "officer", "", "carol"));
        assertEquals(List.of(), team("vert").officers());

        // A new team starts in OPEN, so this loop moves through each mode once and ends where it
        // began.
        for (String mode : List.of("ISOLATED", "PROXIMITY", "OPEN")) {
            assertEquals("§d[Équipe] §fMode vocal de « vert » : " + mode, act("alice", "voice_mode", "vert", mode));
            assertEquals(mode, team("vert").voiceMode());
        }
    }

    @Test
    void eachTeamHasAVoiceGroupOfItsModeAndPlayersLeaveOnlyTheModsGroups() {
        // Carol's group is built straight through the voice API, not by the mod. The later asserts
        // show that leaving and mode changes only touch the team's group.
        voice.getConnectionOf(host.player("carol").method_5667()).setGroup(voice.groupBuilder().setName("Carol's own").build());
        act("alice", "create", "jaune", "alice");
        act("alice", "join", "jaune", "bob");
        assertEquals("Equipe jaune · OPEN · hidden · persistent · members: alice, bob", group("Equipe jaune"));
        act("alice", "voice_mode", "jaune", "ISOLATED");
        assertEquals("Equipe jaune · ISOLATED · hidden · persistent · members: alice, bob", group("Equipe jaune"));
        act("alice", "leave", "", "bob");
        assertEquals("Equipe jaune · ISOLATED · hidden · persistent · members: alice", group("Equipe jaune"));
        assertEquals("Carol's own · NORMAL · members: carol", group("Carol's own"));
        // In PROXIMITY the team has no group at all; switching back to OPEN builds one again with
        // the current members.
        act("alice", "voice_mode", "jaune", "PROXIMITY");
        assertNull(group("Equipe jaune"));
        act("alice", "voice_mode", "jaune", "OPEN");
        assertEquals("Equipe jaune · OPEN · hidden · persistent · members: alice", group("Equipe jaune"));
        act("alice", "delete", "jaune", "");
        assertNull(group("Equipe jaune"));
    }

    @Test
    void refusedActionsAreAnsweredInRed() {
        assertEquals("§c[Équipe] Droits operateur requis", act("bob", "create", "gris", "bob"));
        assertNull(team("gris"));
        act("alice", "create", "gris", "bob");
        // bob is the only member and the leader, so he cannot leave until someone else is made
        // leader, and the team keeps him.
        assertEquals("§c[Équipe] Designez d'abord un nouveau chef", act("alice", "leave", "", "bob"));
        assertEquals(List.of("bob"), team("gris").members());
        assertEquals("§c[Équipe] Nom d'equipe invalide", act("alice", "create", "gris foncé", "carol"));
        assertEquals("§c[Équipe] Action d'equipe inconnue", act("alice", "dance", "gris", "carol"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void anExpiredInvitationCannotBeAccepted() throws Exception {
        act("alice", "create", "noir", "bob");
        act("bob", "invite", "", "carol");
        // Rather than waiting for the expiry, this reads TeamManager's private static INVITATIONS
        // map by reflection; it is keyed by invitee name. Carol's entry is replaced with one built
        // by its first declared constructor, which assumes that constructor takes noir, bob and a
        // time. The time given is one millisecond before now, so accept finds no valid invitation
        // and bob stays the only member.
        Field field = TeamManager.class.getDeclaredField("INVITATIONS");
        field.setAccessible(true);
        Map<String, Object> invitations = (Map<String, Object>) field.get(null);
        Constructor<?> invitation = invitations.get("carol").getClass().getDeclaredConstructors()[0];
        invitation.setAccessible(true);
        invitations.put("carol", invitation.newInstance("noir", "bob", System.currentTimeMillis() - 1));
        assertEquals("§c[Équipe] Aucune invitation valide", act("carol", "accept", "", ""));
        assertEquals(List.of("bob"), team("noir").members());
    }
}
