/*
 * Lists capture and playback device names, opens Java Sound lines on a chosen device, and writes
 * device choices into the voice chat client's properties file. Device lists come from
 * VoixVoiceChatPlugin when it reports any, otherwise from the mixers Java Sound exposes, with
 * DEFAULT_DEVICE first in both cases. DEFAULT_DEVICE maps to an empty config value and to the
 * system's default line. A choice is written both to voicechat/voicechat-client.properties under
 * the config directory and to the plugin's live state, and each write also sets
 * java_microphone_implementation to false.
 */
package fr.lorredor.client;

import fr.lorredor.voice.VoixVoiceChatPlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
final class AudioDeviceManager {
    /**
     * Display label that is also a sentinel: findMixer, selectedVoiceChatDevice and configName
     * treat it as meaning no specific device.
     */
    static final String DEFAULT_DEVICE = "Système par défaut";

    private AudioDeviceManager() {}

    static List<String> inputDevices() {
        return devices(true);
    }

    static List<String> outputDevices() {
        return devices(false);
    }

    /**
     * Returns a list without duplicates, DEFAULT_DEVICE first. Plugin-reported devices win
     * outright: when that list is non-empty, the Java Sound mixers are not consulted at all.
     */
    private static List<String> devices(boolean input) {
        List<String> result = new ArrayList<>();
        result.add(DEFAULT_DEVICE);
        List<String> voiceChatDevices = input
                ? VoixVoiceChatPlugin.clientMicrophoneDevices()
                : VoixVoiceChatPlugin.clientSpeakerDevices();
        if (!voiceChatDevices.isEmpty()) {
            for (String device : voiceChatDevices) {
                if (!result.contains(device)) {
                    result.add(device);
                }
            }
            return result;
        }
        // Fallback: a mixer counts as an input if it offers target (capture) lines and as an
        // output if it offers source (playback) lines, so a mixer offering both appears in both
        // lists.
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                Mixer mixer = AudioSystem.getMixer(info);
                boolean supported = input
                        ? mixer.getTargetLineInfo().length > 0
                        : mixer.getSourceLineInfo().length > 0;
                if (supported && !result.contains(info.getName())) {
                    result.add(info.getName());
                }
            } catch (Exception ignored) {
                // Un mixeur qui refuse l'interrogation est simplement ignoré.
            }
        }
        return result;
    }

    /**
     * Opens the line but does not start it, and the caller owns stopping and closing it. A name
     * matching no mixer falls back to the system default line instead of failing, while a format
     * the device cannot supply throws, which lets callers try the next format.
     */
    static TargetDataLine openInput(AudioFormat format, String selected) throws Exception {
        DataLine.Info lineInfo = new DataLine.Info(TargetDataLine.class, format);
        Mixer.Info mixerInfo = findMixer(selected);
        TargetDataLine line = mixerInfo == null
                ? (TargetDataLine) AudioSystem.getLine(lineInfo)
                : (TargetDataLine) AudioSystem.getMixer(mixerInfo).getLine(lineInfo);
        line.open(format);
        return line;
    }

    /**
     * Same mixer lookup as openInput but for playback, and the caller likewise owns the returned
     * open line.
     */
    static SourceDataLine openOutput(AudioFormat format, String selected) throws Exception {
        DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, format);
        Mixer.Info mixerInfo = findMixer(selected);
        SourceDataLine line = mixerInfo == null
                ? (SourceDataLine) AudioSystem.getLine(lineInfo)
                : (SourceDataLine) AudioSystem.getMixer(mixerInfo).getLine(lineInfo);
        line.open(format);
        return line;
    }

    /**
     * Null, blank or DEFAULT_DEVICE give null, meaning the system default. Matching is exact and
     * the first mixer with that name wins, so a plugin-reported name that no Java Sound mixer
     * carries also gives null.
     */
    private static Mixer.Info findMixer(String name) {
        if (name == null || name.isBlank() || DEFAULT_DEVICE.equals(name)) return null;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(name)) return info;
        }
        return null;
    }

    /**
     * Both sync methods turn null or DEFAULT_DEVICE into an empty string before writing.
     */
    static void syncSimpleVoiceChatInput(String value) {
        updateSimpleVoiceChatConfig("microphone", configName(value));
    }

    static void syncSimpleVoiceChatOutput(String value) {
        updateSimpleVoiceChatConfig("speaker", configName(value));
    }

    static void preferNativeSimpleVoiceChatBackend() {
        // Écrit seulement java_microphone_implementation=false, sans changer de périphérique.
        updateSimpleVoiceChatConfig(null, null);
    }

    static String selectedInputDevice(String fallback) {
        return selectedVoiceChatDevice("microphone", fallback);
    }

    static String selectedOutputDevice(String fallback) {
        return selectedVoiceChatDevice("speaker", fallback);
    }

    /**
     * If the plugin is unavailable the caller's fallback comes back unchanged; if it is available
     * but has no device stored, DEFAULT_DEVICE is returned rather than the fallback.
     */
    private static String selectedVoiceChatDevice(String key, String fallback) {
        if (!VoixVoiceChatPlugin.isClientAvailable()) return fallback;
        String selected = VoixVoiceChatPlugin.clientAudioDevice(key);
        return selected == null || selected.isBlank() ? DEFAULT_DEVICE : selected;
    }

    /**
     * Read-modify-write: existing keys are loaded first so unrelated settings survive the rewrite,
     * and a missing file starts from empty properties. Any exception, on read or write, abandons
     * the whole update silently.
     */
    private static void updateSimpleVoiceChatConfig(String changedKey, String changedValue) {
        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("voicechat").resolve("voicechat-client.properties");
        try {
            Properties properties = new Properties();
            if (Files.isRegularFile(file)) {
                try (InputStream input = Files.newInputStream(file)) {
                    properties.load(input);
                }
            }
            if (changedKey != null) {
                // The file gets an empty string for null, while the plugin below receives the
                // value exactly as passed.
                properties.setProperty(changedKey, changedValue == null ? "" : changedValue);
                // Runs before the file is written, so the live choice changes even if the write
                // below then fails.
                VoixVoiceChatPlugin.setClientAudioDevice(changedKey, changedValue);
            }
            properties.setProperty("java_microphone_implementation", "false");
            // Creates the voicechat folder when it does not exist yet, so the write does not fail
            // on a missing directory.
            Files.createDirectories(file.getParent());
            try (OutputStream output = Files.newOutputStream(file)) {
                properties.store(output, "Choix audio synchronisés par Voice Destroy");
            }
        } catch (Exception ignored) {
            // Ne bloque jamais le jeu si Simple Voice Chat est absent ou si le fichier échoue.
        }
    }

    /**
     * For example DEFAULT_DEVICE and null both become "", and any other name is kept verbatim.
     */
    private static String configName(String value) {
        return value == null || DEFAULT_DEVICE.equals(value) ? "" : value;
    }
}
