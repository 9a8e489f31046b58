/*
 * Boots one Launcher for the whole class over a prepared run folder, with a saved preferences file
 * and a generated WAV file as the microphone. The tests open screens, click fixed pixel positions
 * through host.run and then check the rendered texts, the pixels of the level meter, the reloaded
 * MicrophonePreferences, Simple Voice Chat's properties file and the samples appended to
 * speaker.wav. All tests share the one host, so each closes its screen with "esc" and restores any
 * system property it changes.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.VoicechatClient;

import host.Launcher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A 854×480 window; the microphone reads 1.5 s of a 300 Hz tone, then silence. */
class AudioSetupTest {
    private static final String MIC = "Micro LorreDor (stand-in)";
    private static final String SPEAKER = "Haut-parleur LorreDor (stand-in)";
    private static Launcher host;
    private static Path microphone;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("lorredor-audio");
        Files.createDirectories(dir.resolve("config/lorredor"));
        // The preferences file exists before boot with only onboarding_complete set; every other
        // key falls back to its default when loaded.
        Files.writeString(dir.resolve("config/lorredor/microphone.json"), "{\"onboarding_complete\": true}");
        // Room for 4 s of 16-bit mono at 48 kHz, 384_000 bytes; only the first 72_000 samples, 1.5
        // s, are written and the rest stays zero, giving the silence.
        ByteBuffer audio = ByteBuffer.allocate(48_000 * 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Amplitude 0.3 of full scale; a sine's RMS is 0.3/√2 ≈ 0.21, which the playback check
        // compares against 0.15.
        for (int i = 0; i < 72_000; i++) audio.putShort((short) (Math.sin(2 * Math.PI * 300 * i / 48_000.0) * 0.3 * 32_767));
        microphone = dir.resolve("microphone.wav");
        // The frame count is capacity / 2 = 192_000 because each sample takes two bytes; signed
        // little-endian matches the buffer's byte order.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio.array()), new AudioFormat(48_000F, 16, 1, true, false),
                audio.capacity() / 2), AudioFileFormat.Type.WAVE, microphone.toFile());
        // All three properties are set before Launcher.boot so they are in place when the host
        // starts.
        System.setProperty("lorredor.microphone", microphone.toString());
        System.setProperty("lorredor.runDir", dir.toString());
        System.setProperty("lorredor.window", "854x480");
        host = Launcher.boot();
        host.tick(2);
    }

    private static BufferedImage frame(List<String> texts) {
        BufferedImage image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image, 1);
        // Draws a fresh frame of the current screen each call, so texts and pixels reflect the
        // latest clicks.
        host.client().field_1755.method_25394(context, 0, 0, 0F);
        texts.addAll(context.texts);
        return image;
    }

    private static List<String> texts() {
        List<String> texts = new ArrayList<>();
        frame(texts);
        return texts;
    }

    /** The share of the setup screen's level meter (x 32 to 410, y 89 to 96) that is filled. */
    private static double meter() {
        BufferedImage image = frame(new ArrayList<>());
        int filled = 0;
        // Counts pixels on row 92 that differ from the empty track color; with 378 columns, 200
        // differing pixels give about 0.53.
        for (int x = 32; x < 410; x++) if (image.getRGB(x, 92) != 0xFF26334B) filled++;
        return filled / 378.0;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, then asserts once more so a timeout fails the
        // test.
        for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static short[] speaker() throws Exception {
        byte[] bytes = Files.readAllBytes(host.runDir().resolve("speaker.wav"));
        // Skips a 44-byte WAV header and reads the rest as little-endian 16-bit samples.
        short[] samples = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static long speakerSamples() throws Exception {
        // Zero before the file exists, so a start offset can be taken before the first playback.
        return Files.isRegularFile(host.runDir().resolve("speaker.wav")) ? speaker().length : 0;
    }

    /** RMS (full scale 1) and frequency from zero crossings, of speaker.wav's samples from..to at 48 kHz. */
    private static double[] sound(long from, long to) throws Exception {
        short[] samples = speaker();
        double squares = 0;
        int crossings = 0;
        for (int i = (int) from; i < to; i++) {
            squares += samples[i] / 32_768.0 * (samples[i] / 32_768.0);
            // Each cycle crosses zero twice, so frequency is crossings / 2 over the span in
            // seconds: 48_000 samples of a 300 Hz tone give about 600 crossings and 300 Hz.
            if (i > from && (samples[i - 1] < 0) != (samples[i] < 0)) crossings++;
        }
        return new double[] {Math.sqrt(squares / (to - from)), crossings / 2.0 / ((to - from) / 48_000.0)};
    }

    @Test
    void theDevicesGainAndNoMicrophoneModeAreChosenInBothScreensKeptAndMirroredIntoVoiceChat() throws Exception {
        // Each list holds the default device and the single device of its kind.
        assertEquals(List.of(AudioDeviceManager.DEFAULT_DEVICE, MIC), LorreDorClient.inputDevices());
        assertEquals(List.of(AudioDeviceManager.DEFAULT_DEVICE, SPEAKER), LorreDorClient.outputDevices());
        host.client().method_1507(new VoiceManagerScreen());
        host.run("click 50 134");  // Audio tab
        host.run("click 700 286"); // ENTRÉE ›
        host.run("click 700 309"); // SORTIE ›
        host.run("click 820 423"); // GAIN +
        host.run("click 826 228"); // Accessibilité…
        host.run("click 500 285"); // JE N'AI PAS DE MICROPHONE
        // One "+" from the default 1.0 gives 1.25, shown with a decimal comma.
        assertTrue(texts().containsAll(List.of(MIC, SPEAKER, "1,25×", "SANS MIC")), texts().toString());

        // Reloading from disk shows that the choices were saved, not only held in memory.
        MicrophonePreferences.load();
        assertEquals(List.of(MIC, SPEAKER, 1.25F, true), List.of(MicrophonePreferences.inputDevice(),
                MicrophonePreferences.outputDevice(), MicrophonePreferences.inputGain(), MicrophonePreferences.noMicrophone()));
        Properties voicechat = new Properties();
        try (InputStream input = Files.newInputStream(host.runDir().resolve("config/voicechat/voicechat-client.properties"))) {
            voicechat.load(input);
        }
        assertEquals(List.of(MIC, SPEAKER, "false"), List.of(voicechat.getProperty("microphone"), voicechat.getProperty("speaker"),
                voicechat.getProperty("java_microphone_implementation")));
        assertEquals(MIC, VoicechatClient.CLIENT_CONFIG.microphone.get());

        host.client().method_1507(new LanguageSetupScreen(null, true));
        host.run("click 100 114"); // ‹ ENTRÉE
        host.run("click 40 448");  // Je n'ai pas de microphone
        assertTrue(texts().containsAll(List.of("‹  Système par défaut  ›", "Je n'ai pas de microphone")), texts().toString());
        MicrophonePreferences.load();
        assertEquals(AudioDeviceManager.DEFAULT_DEVICE, MicrophonePreferences.inputDevice());
        assertFalse(MicrophonePreferences.noMicrophone());
        // The default device is mirrored into Simple Voice Chat as an empty string.
        assertEquals("", VoicechatClient.CLIENT_CONFIG.microphone.get(), "the default device is an empty entry");
        host.run("esc");
    }

    @Test
    void theGainStepsByAQuarterWithinHalfToFour() throws Exception {
        host.client().method_1507(new LanguageSetupScreen(null, true));
        // Sixteen clicks exceed the fourteen steps to the top, so the clamp holds 4.00; sixteen
        // "−" clicks likewise stop at 0.50 and one "+" then gives 0.75.
        for (int click = 0; click < 16; click++) host.run("click 400 191"); // +
        assertTrue(texts().contains("GAIN  4,00×"));
        for (int click = 0; click < 16; click++) host.run("click 376 191"); // −
        assertTrue(texts().contains("GAIN  0,50×"));
        host.run("click 400 191");
        assertEquals(0.75F, MicrophonePreferences.inputGain());
        host.run("esc");
    }

    @Test
    void theSetupMeterFollowsTheMicrophoneAndTheTestsPlayTheSpeechAndTheTones() throws Exception {
        host.client().method_1507(new LanguageSetupScreen(null, true));
        // About 0.9 s in, inside the 1.5 s tone; after a further 1.6 s, about 2.5 s, only silence
        // is being read.
        Thread.sleep(900);
        assertTrue(meter() > 0.5, "tone: " + meter());
        Thread.sleep(1600);
        assertTrue(meter() < 0.05, "silence: " + meter());

        // Samples already in speaker.wav are skipped so only this playback is measured.
        long start = speakerSamples();
        host.run("click 120 165"); // ÉCOUTER LE MICRO
        waitFor(() -> texts().contains("Lecture du microphone terminée"));
        double[] played = sound(start, start + 48_000);
        assertTrue(played[0] > 0.15 && Math.abs(played[1] - 300) < 10, "the microphone's tone played back: " + played[0] + " " + played[1]);
        // At least two seconds are played, so the silence after the tone is included.
        assertTrue(speakerSamples() - start >= 2 * 48_000, "the last seconds, silence included");

        start = speakerSamples();
        host.run("click 310 165"); // TEST HAUT-PARLEUR
        waitFor(() -> texts().contains("Sortie audio opérationnelle"));
        // 48_000 samples is one second at 48 kHz; the frequency is read from 0.1 s to 0.9 s to
        // leave out the edges.
        assertEquals(48_000, speakerSamples() - start, 10);
        assertEquals(523, sound(start + 4_800, start + 43_200)[1], 5);
        host.run("esc");

        start = speakerSamples();
        host.client().method_1507(new VoiceManagerScreen());
        host.run("click 50 134");
        host.run("click 500 198"); // TEST HAUT-PARLEUR
        waitFor(() -> texts().contains("Haut-parleurs opérationnels"));
        // 24_000 samples is half a second; the window trims 0.05 s from each end before reading
        // the frequency.
        assertEquals(24_000, speakerSamples() - start, 10);
        assertEquals(440, sound(start + 2_400, start + 21_600)[1], 5);
        host.run("esc");
    }

    @Test
    void withoutAMicrophoneTheProbeSaysSoAndHasNothingToPlay() throws Exception {
        // Restored in the finally block because later tests on the shared host expect the WAV
        // microphone.
        System.setProperty("lorredor.microphone", "none");
        try {
            host.client().method_1507(new LanguageSetupScreen(null, true));
            waitFor(() -> texts().contains("Micro indisponible · aucun format compatible"));
            host.run("click 120 165");
            assertTrue(texts().contains("Parlez quelques secondes avant l'écoute"));
            // Exactly zero means no pixel of the meter row differs from the empty track.
            assertEquals(0.0, meter());
            host.run("esc");
        } finally {
            System.setProperty("lorredor.microphone", microphone.toString());
        }
    }
}
