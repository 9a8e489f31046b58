/*
 * Checks the team HUD by reading pixels from rendered frames. Each HudPreferences element's
 * coloured bar must start where its saved position, scale and text width put it. Covers the rally,
 * base, newest ping and nearest teammate lines, the HUD editor opened from VoiceManagerScreen, and
 * reloading client-hud.json with bad values replaced. The window is fixed at 854×480 before boot
 * because drawn and the click coordinates depend on it.
 */
package fr.lorredor.client;

import static fr.lorredor.client.HudPreferences.Element.BASE;
import static fr.lorredor.client.HudPreferences.Element.PING;
import static fr.lorredor.client.HudPreferences.Element.RALLY;
import static fr.lorredor.client.HudPreferences.Element.TEAMMATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.lorredor.TestHost;
import fr.lorredor.network.TeamActionPayload;

import host.Launcher;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TeamHudTest {
    /**
     * Exact ARGB values the probed pixels must equal.
     */
    private static final int RALLY_RED = 0xFFFF3F76, BASE_CYAN = 0xFF42DED3, DANGER_RED = 0xFFFF4D67, MATE_BLUE = 0xFF62A8FF, MUTED = 0xFFA9B4C8;
    private static Launcher host;
    private static Path hudFile;

    @BeforeAll
    static void boot() throws Exception {
        System.setProperty("lorredor.window", "854x480");
        host = TestHost.boot();
        hudFile = host.runDir().resolve("config/lorredor/client-hud.json");
        MicrophonePreferences.setOnboardingComplete(true);
        host.run("join bob");
        ClientPlayNetworking.send(new TeamActionPayload("create", "bleu", "alice"));
        ClientPlayNetworking.send(new TeamActionPayload("join", "bleu", "bob"));
        host.tick(3);
    }

    /**
     * Whether the frame shows this element's line with this text: the line's 2-unit bar in this colour starts where
     * the text's width puts it (GUI scale 2).
     */
    private static boolean drawn(BufferedImage frame, HudPreferences.Element element, String text, int color) {
        // Example: rally at default x 0.5, scale 1.0, with a 101-wide line gives round(427.0) -
        // 101/2 = 427 - 50 = 377, so left = 754 (width/2 is integer division). y 0.82 gives
        // round(393.6) = 394, row 788.
        HudPreferences.Setting setting = HudPreferences.get(element);
        int width = host.client().field_1772.method_1727(text) + 17;
        double left = 2 * (Math.round(854 * setting.x()) - width / 2 * setting.scale());
        int y = 2 * Math.round(480 * setting.y());
        // The pixel just right of left must match and the pixel just left of it must not, so the
        // bar has to begin at that column rather than merely cross it.
        return frame.getRGB((int) Math.ceil(left) + 1, y) == color && frame.getRGB((int) Math.floor(left) - 1, y) != color;
    }

    /**
     * Scans the whole row at the element's height. A false result shows the element was not drawn
     * in that colour anywhere.
     */
    private static boolean rowHas(BufferedImage frame, HudPreferences.Element element, int color) {
        int y = 2 * Math.round(480 * HudPreferences.get(element).y());
        for (int x = 0; x < frame.getWidth(); x++) if (frame.getRGB(x, y) == color) return true;
        return false;
    }

    @Test
    void theHudDrawsTheRallyTheBaseTheNewestPingAndTheNearestMateOrTheirOtherDimension() throws Exception {
        // alice's use at 60 -61 -30 places bleu's standard at 60 -60 -30. With alice at y -50 and
        // every target at y -60, each line ends in ↓ 10 m.
        host.run("use alice 60 -61 -30");
        host.run("tp bob 30 -60 40");
        host.run("as bob /ping rally -40 -52 25");
        host.run("/ping ressource 12 -60 -8");
        host.run("/ping danger 0 -60 0");
        host.run("tp alice 10 -50 -5");
        host.tick(21);
        ManagerClientState.BaseEntry base = ManagerClientState.teamForPlayer("alice").base();
        assertEquals("minecraft:overworld 60 -60 -30", base.dimension() + " " + base.x() + " " + base.y() + " " + base.z());

        BufferedImage frame = host.frame();
        assertTrue(drawn(frame, RALLY, "RALLIEMENT · bob · 58 m · ↓ 10 m", RALLY_RED));
        assertTrue(drawn(frame, BASE, "BASE · bleu · 56 m · ↓ 10 m", BASE_CYAN));
        assertTrue(drawn(frame, PING, "PING DANGER · 11 m · ↓ 10 m", DANGER_RED));
        assertTrue(drawn(frame, TEAMMATE, "bob · 20♥ · 50 m · ↓ 10 m", MATE_BLUE));

        // Once bob is in the nether, his line shows AUTRE DIMENSION in the muted colour instead of
        // a distance.
        host.run("tp bob 5 70 5 minecraft:the_nether");
        host.tick(21);
        assertTrue(drawn(host.frame(), TEAMMATE, "bob · 20♥ · AUTRE DIMENSION", MUTED));

        // Both at y -60 and 9 blocks apart along z, so the line reads 9 m with no vertical part.
        host.run("tp alice 0.5 -60 0.5");
        host.run("tp bob 0.5 -60 9.5 minecraft:overworld");
        host.tick(21);
        assertTrue(drawn(host.frame(), TEAMMATE, "bob · 20♥ · 9 m", MATE_BLUE));
    }

    @Test
    void theEditorMovesScalesHidesAndResetsElementsAndTheHudFollowsTheSavedLayout() throws Exception {
        // Opens the editor from the manager, then drags, scrolls, clicks and saves. The file must
        // then hold exactly this layout, with ping hidden.
        host.client().method_1507(new VoiceManagerScreen());
        host.run("click 80 176");
        host.run("click 435 415");
        assertInstanceOf(HudEditorScreen.class, host.client().field_1755);
        host.run("drag 427 394 250 120");
        host.run("scroll 250 120 1");
        host.run("click 671 461");
        host.run("click 293 461");
        host.run("click 735 461");
        host.run("click 178 461");
        host.run("drag 307 365 700 150");
        host.run("click 812 461");
        host.run("click 808 17");
        assertInstanceOf(VoiceManagerScreen.class, host.client().field_1755);
        assertEquals(JsonParser.parseString("""
                {"rally": {"x": 0.293, "y": 0.25, "scale": 1.1, "visible": true},
                 "base": {"x": 0.36, "y": 0.76, "scale": 1.0, "visible": true},
                 "ping": {"x": 0.64, "y": 0.76, "scale": 1.0, "visible": false},
                 "teammate": {"x": 0.5, "y": 0.7, "scale": 0.9, "visible": true}}"""),
                JsonParser.parseString(Files.readString(hudFile)));

        host.client().method_1507(null);
        host.run("tp alice 0.5 -60 0.5");
        host.run("/ping rally 5 -60 7");
        host.run("/ping danger 3 -60 3");
        host.tick(2);
        BufferedImage frame = host.frame();
        // The rally is drawn at its new place and scale, and the hidden ping leaves its row
        // without the DANGER colour.
        assertTrue(drawn(frame, RALLY, "RALLIEMENT · alice · 9 m", RALLY_RED));
        assertFalse(rowHas(frame, PING, DANGER_RED));

        host.client().method_1507(new VoiceManagerScreen());
        host.run("click 80 176");
        // Reset brings rally back to its defaults, and no element stays hidden in the file.
        host.run("click 762 415");
        assertEquals(new HudPreferences.Setting(0.5F, 0.82F, 1.0F, true), HudPreferences.get(RALLY));
        assertFalse(Files.readString(hudFile).contains("false"));
        host.client().method_1507(null);
    }

    @Test
    void aSavedLayoutIsLoadedBackWithOutOfRangeOrUnreadableValuesMended() throws Exception {
        // In ping, x 7 is clamped to 0.98 and scale 9 to 2.5. The text y falls back to 0.76 and
        // the missing visible becomes true. The absent base gets its defaults.
        Files.writeString(hudFile, """
                {"rally": {"x": 0.2, "y": 0.3, "scale": 1.5, "visible": false},
                 "ping": {"x": 7, "y": "haut", "scale": 9}}""");
        HudPreferences.load();
        assertEquals(new HudPreferences.Setting(0.2F, 0.3F, 1.5F, false), HudPreferences.get(RALLY));
        assertEquals(new HudPreferences.Setting(0.98F, 0.76F, 2.5F, true), HudPreferences.get(PING));
        assertEquals(new HudPreferences.Setting(0.36F, 0.76F, 1.0F, true), HudPreferences.get(BASE));

        // A file that is not JSON puts rally back at its defaults.
        Files.writeString(hudFile, "pas du json");
        HudPreferences.load();
        assertEquals(new HudPreferences.Setting(0.5F, 0.82F, 1.0F, true), HudPreferences.get(RALLY));
    }
}
