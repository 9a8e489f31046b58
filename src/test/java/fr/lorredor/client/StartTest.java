/*
 * Boots a fresh launcher on a temporary run directory seeded with settings and microphone files.
 * It checks that ManagerClientState holds those settings and gives alice management rights. It
 * also checks that after "esc" the VOIX button leads to VoiceManagerScreen.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.network.ManagerSettingsPayload;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_339;
import net.minecraft.class_433;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void afterTheJoinTheClientHoldsTheServerStateAndThePauseMenuOpensTheManager(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/lorredor"));
        // The four values are expected back in order as ManagerSettingsPayload(40, 7, 3, 15).
        Files.writeString(config.resolve("settings.json"),
                "{\"schema_version\": 3, \"entity_radius\": 40, \"hostile_spawn_count\": 7, \"chunk_radius\": 3, \"flags\": 15}");
        Files.writeString(config.resolve("microphone.json"), "{\"onboarding_complete\": true}");
        // Must be set before Launcher.boot so the launcher uses this seeded directory.
        System.setProperty("lorredor.runDir", dir.toString());
        Launcher host = Launcher.boot();
        host.tick(2);

        assertEquals(new ManagerSettingsPayload(40, 7, 3, 15), ManagerClientState.settings());
        assertTrue(ManagerClientState.canManage());
        assertEquals("alice", ManagerClientState.viewerName());

        host.run("esc");
        host.tick(1);
        class_433 pause = assertInstanceOf(class_433.class, host.client().field_1755);
        class_339 voix = Screens.getButtons(pause).stream().filter(button -> button.message().getString().equals("VOIX")).findFirst().orElseThrow();
        // isMouseOver is checked first so that a moved button fails here with a message instead of
        // a click that lands elsewhere.
        assertTrue(voix.isMouseOver(810, 16), "VOIX sits at the pause menu's top right");
        host.run("click 810 16");
        assertInstanceOf(VoiceManagerScreen.class, host.client().field_1755);
    }
}
