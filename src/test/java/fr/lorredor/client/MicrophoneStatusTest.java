/*
 * Checks what the server tells the player in reaction to the client's microphone reports.
 * System.out is mirrored into a shared buffer so printed chat lines can be searched afterwards.
 * Boot writes a French pack and a microphone file in no-microphone mode. The ordered tests then
 * cover the join report, the toggles, the dashboard card, the periodic report and the
 * accessibility option, and finally a reconnect where a mute is reported at once.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorredor.network.MicrophoneStatusPayload;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The server shows what the client reported: a warning 400 ticks after analysis went off, a disarm
 * message when it comes back on. The language pack is a placeholder, so analysis starts, then ends
 * in the mod's error once Vosk refuses the model. The first test runs first: it joins exempt and
 * loads Vosk for the first time, which keeps analysis running for a few ticks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MicrophoneStatusTest {
    /**
     * Written in println and read in chat(), always while holding the buffer's own lock.
     */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    private static Launcher host;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("lorredor-status");
        Path pack = dir.resolve("config/lorredor/language-packs/fr_fr");
        Files.createDirectories(pack.resolve("model/am"));
        Files.writeString(pack.resolve("model/am/final.mdl"), "placeholder");
        Files.writeString(pack.resolve("pack.json"), "{\"id\": \"fr_fr\", \"version\": \"1.0.0\", \"engine\": \"vosk\"}");
        Files.writeString(pack.resolve("dictionary.json"), "{\"language\": \"fr_fr\", \"aliases\": []}");
        Files.writeString(dir.resolve("config/lorredor/microphone.json"),
                "{\"onboarding_complete\": true, \"no_microphone\": true, \"primary_language\": \"fr_fr\"}");
        PrintStream console = System.out;
        // Only println(String) is copied into the buffer; other print methods still reach the real
        // console but are not searchable.
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8) {
            @Override
            public void println(String line) {
                super.println(line);
                synchronized (CONSOLE) {
                    CONSOLE.writeBytes((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        System.setProperty("lorredor.runDir", dir.toString());
        System.setProperty("lorredor.window", "854x480");
        host = Launcher.boot();
        host.tick(2);
    }

    private static List<String> chat(String containing) {
        synchronized (CONSOLE) {
            // Keeps only the player's chat lines that contain the given text.
            return CONSOLE.toString(StandardCharsets.UTF_8).lines()
                    .filter(line -> line.startsWith("[chat alice] ") && line.contains(containing)).toList();
        }
    }

    private static boolean warned() {
        // Scans every message the player has received, so the list must be cleared before checking
        // for a new warning.
        return host.player().messages.stream().anyMatch(message -> message.contains("Active ton microphone"));
    }

    private static String lastMessage() {
        return host.player().messages.getLast();
    }

    @Test
    @Order(1)
    void theClientReportsOnJoinOnEachToggleOnTheNoMicrophoneModeAndEvery100Ticks() throws Exception {
        // 1000 ticks is well past the 400-tick delay, so the absence of a warning shows that the
        // join's report exempted the player.
        host.tick(1000);
        assertFalse(warned(), "the join's report of the no-microphone mode exempts her");

        host.run("key key.lorredor.toggle");
        host.tick(1);
        host.run("key key.lorredor.toggle");
        host.tick(1);
        assertEquals(List.of("[chat alice] [Voix] Analyse des mots activée.", "[chat alice] [Voix] Analyse des mots coupée."),
                chat("Analyse des mots"));
        assertFalse(MicrophonePreferences.noMicrophone(), "turning analysis on ends the no-microphone mode");
        // 420 ticks passes the 400-tick delay after analysis was reported off.
        host.tick(420);
        assertTrue(warned(), "analysis off was reported");

        host.client().method_1507(new VoiceManagerScreen());
        host.run("click 250 120"); // the dashboard's microphone card
        host.tick(1);
        assertTrue(lastMessage().contains("Micro détecté : tous les pièges sont désarmés."), lastMessage());

        // Polls up to 200 times, 50 ms apart, for analysis to stop on the model error. Messages
        // are then cleared so warned() sees only a new warning.
        for (int wait = 0; wait < 200 && LorreDorClient.isRecognitionRunning(); wait++) Thread.sleep(50);
        host.player().messages.clear();
        // 540 ticks covers the 400-tick delay plus more than one 100-tick report period.
        host.tick(540);
        assertTrue(warned(), "the periodic report told the server that analysis stopped");
        assertFalse(chat("[Voix] Flux Simple Voice Chat indisponible : ").isEmpty());

        host.run("click 50 134");  // Audio tab
        host.run("click 826 228"); // Accessibilité…
        host.run("click 500 285"); // JE N'AI PAS DE MICROPHONE
        host.tick(1);
        assertTrue(lastMessage().contains("Mode sans microphone accepté : tous les pièges sont désarmés."), lastMessage());
        host.run("esc");
    }

    @Test
    @Order(2)
    void aMuteChangeIsReportedAtOnceNotAtTheNextPeriodicReport() throws Exception {
        MicrophonePreferences.setNoMicrophone(false);
        host.run("leave alice");
        host.run("join alice"); // a new connection counts its 100 ticks from zero
        host.tick(2);
        // Reports analysis as running, so the mute is the only cause left for a warning.
        ClientPlayNetworking.send(new MicrophoneStatusPayload(true, false)); // as sent while analysis runs
        host.tick(1);
        host.run("voice mute");
        // 399 ticks after the mute there is no warning yet; 22 more ticks, 421 in all, pass the
        // 400-tick delay.
        host.tick(399);
        assertFalse(warned());
        host.tick(22);
        assertTrue(warned(), "muted 400 ticks ago, long before the report at tick 100");
        host.run("voice unmute");
    }
}
