/*
 * Checks the server's microphone enforcement over time for alice, whose client keeps reporting
 * analysis off. Before each test every rule is on and her counters are reset. Ticking the host
 * then walks her through one warning and a repeating cycle of cobweb, darkness and fatigue traps.
 * The cycle runs until an active or exempt report disarms it or the enforcement flag is cleared.
 * Reports and settings go out through ClientPlayNetworking.send and act after a tick. Results are
 * read from alice's messages, her effects and the block at 0 -60 0, where the cobweb appears.
 */
package fr.lorredor.world;

import static fr.lorredor.TestHost.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.TestHost;
import fr.lorredor.client.LorreDorClient;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.MicrophoneStatusPayload;

import host.Launcher;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Alice has the mod and no language pack, so her client keeps reporting analysis off; Bob has no mod. */
class MicrophoneEnforcementTest {
    private static final String WARNING = "Active ton microphone";
    private static Launcher host;

    @BeforeAll
    static void boot() throws Exception {
        host = TestHost.boot();
        host.run("join bob");
        // bob is moved to 20 -60 20 so the last test can check that no cobweb appears where a
        // player without the mod stands.
        host.run("tp bob 20 -60 20");
    }

    /** All rules on; an active report then an inactive one: counters cleared, inactive from now on. */
    @BeforeEach
    void inactiveFromNow() {
        ClientPlayNetworking.send(new ManagerSettingsPayload(32, 5, 2, ManagerSettingsPayload.ALL_FLAGS));
        ClientPlayNetworking.send(new MicrophoneStatusPayload(true, false));
        ClientPlayNetworking.send(new MicrophoneStatusPayload(false, false));
        host.tick(1);
        // Cleared after the setup tick so each test counts only the messages its own ticks
        // produce.
        host.player().messages.clear();
    }

    private static List<String> messages() {
        return List.copyOf(host.player().messages);
    }

    private static Set<String> effects(class_3222 player) {
        // Effect keys are turned into strings; the asserts compare them with bare names such as
        // slowness.
        return player.effects().keySet().stream().map(Object::toString).collect(Collectors.toSet());
    }

    @Test
    void anInactivePlayerIsWarnedThenTrappedInTurnUntilAnActiveReportDisarms() {
        // Counting from the inactive report, 398 ticks stay short of the 400-tick warning and 22
        // more pass it with some slack.
        host.tick(398);
        assertTrue(messages().isEmpty(), "no warning before 400 ticks");
        host.tick(22);
        assertEquals(1, messages().size());
        assertTrue(messages().getFirst().contains(WARNING));

        // 420 + 478 = 898 ticks, still before the trap at 900; the next 22 reach 920.
        host.tick(478);
        assertEquals(1, messages().size(), "no trap before 900 ticks");
        host.tick(22);
        assertTrue(messages().getLast().contains("Le filet vocal t'a attrapé"));
        assertEquals("minecraft:cobweb", block(host, 0, -60, 0));
        assertEquals(Set.of("slowness"), effects(host.player()));
        host.tick(120);
        assertEquals("minecraft:air", block(host, 0, -60, 0), "the cobweb lasts 120 ticks");

        // From the trap at 900 each step comes 600 ticks later: darkness by 1500, fatigue by 2100,
        // the cobweb again by 2700. The checks at 1520, 2120 and 2720 each leave 20 ticks of
        // slack.
        host.tick(480);
        assertTrue(messages().getLast().contains("Le piège d'obscurité s'active"));
        assertEquals(Set.of("darkness", "slowness"), effects(host.player()));
        host.tick(600);
        assertTrue(messages().getLast().contains("Le brouilleur vocal ralentit tes actions"));
        // The fatigue step replaces the earlier effects rather than adding to them: darkness and
        // slowness are gone.
        assertEquals(Set.of("mining_fatigue", "weakness"), effects(host.player()));
        host.tick(600);
        assertTrue(messages().getLast().contains("Le filet vocal t'a attrapé"), "the cycle starts again");
        assertEquals("minecraft:cobweb", block(host, 0, -60, 0));
        // Across the whole cycle the warning is sent only once.
        assertEquals(1, messages().stream().filter(message -> message.contains(WARNING)).count());

        ClientPlayNetworking.send(new MicrophoneStatusPayload(true, false));
        host.tick(1);
        assertTrue(messages().getLast().contains("Micro détecté : tous les pièges sont désarmés."));
        assertEquals("minecraft:air", block(host, 0, -60, 0));
    }

    @Test
    void anExemptReportDisarmsAndRemovesTheCobwebAndTheExemptionLasts() {
        host.tick(920);
        assertEquals("minecraft:cobweb", block(host, 0, -60, 0));
        // Nothing is sent by hand here; setting the client switch is enough for the server to
        // answer within one tick.
        LorreDorClient.setNoMicrophoneExemption(true);
        host.tick(1);
        assertTrue(messages().getLast().contains("Mode sans microphone accepté : tous les pièges sont désarmés."));
        assertEquals("minecraft:air", block(host, 0, -60, 0));
        int before = messages().size();
        host.tick(2000);
        assertEquals(before, messages().size(), "no warning or trap while exempt");
        // Reset so the static client switch does not carry into the other tests.
        LorreDorClient.setNoMicrophoneExemption(false);
    }

    @Test
    void withRuleBit32OffOrWithoutTheModNothingHappensAndTrapCobwebsGo() {
        host.tick(920);
        assertEquals("minecraft:cobweb", block(host, 0, -60, 0));
        // Only MICROPHONE_ENFORCEMENT is cleared from ALL_FLAGS. The cobweb from the trap at 900
        // is then about 20 ticks old, and it must go well before its 120 ticks end.
        ClientPlayNetworking.send(new ManagerSettingsPayload(32, 5, 2, ManagerSettingsPayload.ALL_FLAGS & ~ManagerSettingsPayload.MICROPHONE_ENFORCEMENT));
        host.tick(21);
        assertEquals("minecraft:air", block(host, 0, -60, 0), "removed before its 120 ticks ran out");
        int before = messages().size();
        host.tick(2000);
        assertEquals(before, messages().size());

        // bob has no mod, so across the roughly 2941 ticks this test runs he gets no message, no
        // effect and no cobweb at his spot.
        class_3222 bob = host.player("bob");
        assertTrue(bob.messages.isEmpty(), bob.messages.toString());
        assertTrue(bob.effects().isEmpty());
        assertEquals("minecraft:air", block(host, 20, -60, 20));
    }
}
