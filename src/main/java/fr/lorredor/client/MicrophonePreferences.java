/*
 * Holds the client's microphone choices in static fields that are read from a JSON file under
 * Fabric's config directory and rewritten whole whenever one changes. load() must run first: it
 * sets the path, resets every value, reads the saved keys, reconciles both devices through
 * AudioDeviceManager and creates the file if it did not exist. Until then save() writes nothing,
 * so setters called before load only change memory. The device setters also pass the new choice on
 * to AudioDeviceManager after saving.
 */
package fr.lorredor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The client's own microphone and language choices, kept in lorredor/microphone.json. Every
 * setter saves at once. The fields are volatile because the audio threads read them.
 */
@Environment(EnvType.CLIENT)
final class MicrophonePreferences {
    /**
     * Gain range: from 0.5 to 4.0 is fourteen quarter steps.
     */
    private static final float MIN_GAIN = 0.5F;
    private static final float MAX_GAIN = 4.0F;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static volatile boolean noMicrophone;
    private static volatile String primaryLanguage = "";
    private static volatile String secondaryLanguage = "";
    private static volatile String inputDevice = AudioDeviceManager.DEFAULT_DEVICE;
    private static volatile String outputDevice = AudioDeviceManager.DEFAULT_DEVICE;
    private static volatile float inputGain = 1.0F;
    private static volatile boolean onboardingComplete;
    private static volatile boolean managerKeyMigrated;
    /**
     * Null until load() runs; save() checks it.
     */
    private static Path file;

    private MicrophonePreferences() {
    }

    /**
     * A missing or unreadable file leaves the defaults. When Simple Voice Chat is present, its
     * current devices win over the saved ones, since it is the one capturing and playing audio
     * and they may have been changed in its own menu.
     */
    static void load() {
        // Resolves to <config dir>/lorredor/microphone.json.
        file = FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve("microphone.json");
        // Resetting first means keys missing from the file take defaults rather than values left
        // by an earlier load() call.
        resetDefaults();
        try {
            if (Files.isRegularFile(file)) {
                JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                noMicrophone = bool(root, "no_microphone", false);
                primaryLanguage = string(root, "primary_language", "");
                secondaryLanguage = string(root, "secondary_language", "");
                inputDevice = string(root, "input_device", AudioDeviceManager.DEFAULT_DEVICE);
                outputDevice = string(root, "output_device", AudioDeviceManager.DEFAULT_DEVICE);
                // A saved gain outside the range is pulled back in, e.g. 10 becomes 4.0 and 0
                // becomes 0.5; a non-numeric value throws and the catch resets everything.
                inputGain = clampGain(root.has("input_gain") ? root.get("input_gain").getAsFloat() : 1.0F);
                onboardingComplete = bool(root, "onboarding_complete", false);
                managerKeyMigrated = bool(root, "manager_key_migrated", false);
            }
        } catch (Exception ignored) {
            // On any read failure the values already read are discarded too, so the result is
            // either the whole file or only defaults.
            resetDefaults();
        }
        // Runs even after a failed read, with the default devices as the saved ones.
        inputDevice = AudioDeviceManager.selectedInputDevice(inputDevice);
        outputDevice = AudioDeviceManager.selectedOutputDevice(outputDevice);
        // Only a missing file is written here; a malformed existing file is left as it is until a
        // setter saves.
        if (!Files.isRegularFile(file)) save();
    }

    static boolean noMicrophone() {
        return noMicrophone;
    }

    static void setNoMicrophone(boolean value) {
        noMicrophone = value;
        save();
    }

    static String primaryLanguage() {
        return primaryLanguage;
    }

    static void setPrimaryLanguage(String value) {
        primaryLanguage = value == null ? "" : value;
        save();
    }

    static String secondaryLanguage() {
        return secondaryLanguage;
    }

    static void setSecondaryLanguage(String value) {
        secondaryLanguage = value == null ? "" : value;
        save();
    }

    static String inputDevice() {
        return inputDevice;
    }

    /**
     * Also hands the device to Simple Voice Chat, so both capture from the same microphone.
     */
    static void setInputDevice(String value) {
        // A null device falls back to the default device, both in the file and in the sync below.
        inputDevice = value == null ? AudioDeviceManager.DEFAULT_DEVICE : value;
        save();
        AudioDeviceManager.syncSimpleVoiceChatInput(inputDevice);
    }

    static String outputDevice() {
        return outputDevice;
    }

    static void setOutputDevice(String value) {
        outputDevice = value == null ? AudioDeviceManager.DEFAULT_DEVICE : value;
        save();
        AudioDeviceManager.syncSimpleVoiceChatOutput(outputDevice);
    }

    static float inputGain() {
        return inputGain;
    }

    /**
     * Callers step by 0.25 and rely on the clamp here: 4.0 + 0.25 stays 4.0.
     */
    static void setInputGain(float value) {
        inputGain = clampGain(value);
        save();
    }

    static boolean onboardingComplete() {
        return onboardingComplete;
    }

    static void setOnboardingComplete(boolean value) {
        onboardingComplete = value;
        save();
    }

    static boolean managerKeyMigrated() {
        return managerKeyMigrated;
    }

    /**
     * One-way: nothing here clears the flag except resetDefaults during load with no key in the
     * file.
     */
    static void markManagerKeyMigrated() {
        managerKeyMigrated = true;
        save();
    }

    /**
     * Synchronized because LanguagePackManager saves from its worker thread. Before load() sets
     * the path, nothing is written.
     */
    private static synchronized void save() {
        if (file == null) return;
        try {
            // Creates the lorredor folder on the first write.
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("no_microphone", noMicrophone);
            root.addProperty("primary_language", primaryLanguage);
            root.addProperty("secondary_language", secondaryLanguage);
            root.addProperty("input_device", inputDevice);
            root.addProperty("output_device", outputDevice);
            root.addProperty("input_gain", inputGain);
            root.addProperty("onboarding_complete", onboardingComplete);
            root.addProperty("manager_key_migrated", managerKeyMigrated);
            // Replaces the whole file with all eight keys, pretty printed with a trailing newline.
            Files.writeString(file, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // Write failures are silently ignored.
        }
    }

    private static void resetDefaults() {
        noMicrophone = false;
        primaryLanguage = "";
        secondaryLanguage = "";
        inputDevice = AudioDeviceManager.DEFAULT_DEVICE;
        outputDevice = AudioDeviceManager.DEFAULT_DEVICE;
        inputGain = 1.0F;
        onboardingComplete = false;
        managerKeyMigrated = false;
    }

    /**
     * Example: 4.25 becomes min(4.0, 4.25) = 4.0, then max(0.5, 4.0) = 4.0; 0.25 becomes 0.5.
     */
    private static float clampGain(float value) {
        return Math.max(MIN_GAIN, Math.min(MAX_GAIN, value));
    }

    private static boolean bool(JsonObject root, String key, boolean fallback) {
        JsonElement value = root.get(key);
        // A missing key or a JSON null takes the fallback.
        return value == null || value.isJsonNull() ? fallback : value.getAsBoolean();
    }

    private static String string(JsonObject root, String key, String fallback) {
        JsonElement value = root.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }
}
