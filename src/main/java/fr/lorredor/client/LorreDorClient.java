/*
 * Wires up the client side of a voice-recognition mod. On startup it loads preferences, registers
 * two key bindings, a screen button, a HUD renderer and receivers whose payloads update
 * ManagerClientState. One static VoiceRecognitionService and one LanguageItemMatcher are shared by
 * every static helper: reloadVoice replaces the service on join and after language changes, and
 * the disconnect handler stops it and resets the synced state. A per-tick callback handles
 * onboarding, a one-time key migration and key presses, and reports microphone status to the
 * server when the mute state changes and every 100 ticks.
 */
package fr.lorredor.client;

import fr.lorredor.network.AdminStatePayload;
import fr.lorredor.network.DictionarySyncPayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.MicrophoneStatusPayload;
import fr.lorredor.network.TeamChatPayload;
import fr.lorredor.network.TeamPingPayload;
import fr.lorredor.network.TeamStatePayload;
import fr.lorredor.voice.VoixVoiceChatPlugin;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class LorreDorClient implements ClientModInitializer {
    /**
     * Lives for the whole session and is shared across service reloads; reloadVoice rebuilds it
     * and dictionary syncs push custom aliases into it.
     */
    private static final LanguageItemMatcher MATCHER;
    /**
     * Stays null until the first join, so every accessor below falls back to a fixed placeholder
     * until then; later it is replaced, never restarted in place.
     */
    private static VoiceRecognitionService voice;
    static {
        // JNA reads jna.encoding when it initializes, so the property is set here before the
        // matcher or any recognition service is created.
        System.setProperty("jna.encoding", "UTF-8");
        MATCHER = new LanguageItemMatcher();
    }
    /**
     * Counts ticks since the last periodic status send; disconnect resets it so the 100-tick
     * cadence starts over on the next join.
     */
    private int statusTicks;
    /**
     * Limits the onboarding screen to one automatic appearance per game run, even while the
     * preference still reports onboarding as incomplete.
     */
    private boolean onboardingShown;
    /**
     * Holds the mute state from the previous tick so that a change is reported at once instead of
     * waiting for the next periodic send.
     */
    private boolean lastVoiceChatMuted;

    @Override
    public void onInitializeClient() {
        // Preferences are loaded before anything else because the calls below and every callback
        // read them.
        MicrophonePreferences.load();
        HudPreferences.load();
        AudioDeviceManager.preferNativeSimpleVoiceChatBackend();
        LanguagePackManager.initialize();
        class_304 toggle = KeyBindingHelper.registerKeyBinding(new class_304("key.lorredor.toggle", class_3675.class_307.field_1668, 66, "category.lorredor"));
        class_304 manager = KeyBindingHelper.registerKeyBinding(new class_304("key.lorredor.manager", class_3675.class_307.field_1668, -1, "category.lorredor"));

        // Adds a "VOIX" button to the top-right corner of the pause menu
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof class_433)) return;
            // The button's x is width - 68 - 6, floored at 4: a width of 320 gives 246, and a
            // width of 60 gives 4.
            int buttonWidth = 68;
            Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43470("VOIX"), button -> client.method_1507(new VoiceManagerScreen()))
                    .method_46434(Math.max(4, width - buttonWidth - 6), 6, buttonWidth, 20).method_46431());
        });
        HudRenderCallback.EVENT.register((graphics, ticks) ->
                TeamBaseHud.render(graphics));
        ClientPlayNetworking.registerGlobalReceiver(ManagerSettingsPayload.ID, (payload, context) -> context.client().execute(() -> ManagerClientState.updateSettings(payload)));
        // The incoming payload's fields are ignored; receiving one only makes the client reply
        // with its current status.
        ClientPlayNetworking.registerGlobalReceiver(MicrophoneStatusPayload.ID, (payload, context) -> context.client().execute(LorreDorClient::sendMicrophoneStatus));
        ClientPlayNetworking.registerGlobalReceiver(AdminStatePayload.ID, (payload, context) -> context.client().execute(() -> ManagerClientState.updateAdmin(payload.canManage())));
        ClientPlayNetworking.registerGlobalReceiver(DictionarySyncPayload.ID, (payload, context) -> context.client().execute(() -> {
            // The dictionary must be stored before dictionaryEntries is read on the next line, or
            // the matcher would receive the old aliases.
            ManagerClientState.updateDictionary(payload.json());
            MATCHER.setCustomAliases(ManagerClientState.dictionaryEntries(), context.client());
        }));
        ClientPlayNetworking.registerGlobalReceiver(TeamStatePayload.ID, (payload, context) -> context.client().execute(() -> ManagerClientState.updateTeams(payload.json())));
        ClientPlayNetworking.registerGlobalReceiver(TeamChatPayload.ID, (payload, context) -> context.client().execute(() -> ManagerClientState.addTeamMessage(payload.sender(), payload.message())));
        ClientPlayNetworking.registerGlobalReceiver(TeamPingPayload.ID, (payload, context) -> context.client().execute(() -> ManagerClientState.addPing(payload.json())));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reloadVoice(client, true);
            // This only selects the chat message below; the service was already rebuilt with
            // whatever packs are active, possibly none.
            boolean modelReady = !LanguagePackManager.activePacks().isEmpty();
            sendMicrophoneStatus();
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470(MicrophonePreferences.noMicrophone()
                        ? "§7[Voix] Mode sans microphone actif. Modifiez-le dans Échap > VOIX > Audio."
                        : modelReady
                        ? "§d[Voix] §fSimple Voice Chat raccordé. Échap > VOIX ouvre le manager."
                        : "§6[Voix] Installez au moins une langue dans Échap > VOIX > Audio > Langues."), false);
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The service is stopped but not discarded, so the accessors keep answering from it
            // until the next join replaces it.
            if (voice != null) voice.stop();
            statusTicks = 0;
            ManagerClientState.updateAdmin(false);
            // Dictionary and teams are reset to empty JSON arrays rather than null, so later reads
            // parse an empty list.
            ManagerClientState.updateDictionary("[]");
            ManagerClientState.updateTeams("[]");
            ManagerClientState.clearPings();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Onboarding appears only while some screen is open and it is not already a
            // LanguageSetupScreen; that open screen becomes its parent.
            if (!MicrophonePreferences.onboardingComplete() && !onboardingShown
                    && client.field_1755 != null
                    && !(client.field_1755 instanceof LanguageSetupScreen)) {
                onboardingShown = true;
                client.method_1507(new LanguageSetupScreen(client.field_1755, true));
            }
            // One-time unbinding of the manager key, persisted to the options file
            if (!MicrophonePreferences.managerKeyMigrated()) {
                // The binding is set to field_16237 and persisted before the preference is marked,
                // so the migration runs once and survives a restart.
                manager.method_1422(class_3675.field_16237);
                class_304.method_1426();
                client.field_1690.method_1640();
                MicrophonePreferences.markManagerKeyMigrated();
            }
            while (toggle.method_1436()) toggleVoice(client, true);
            while (manager.method_1436()) client.method_1507(new VoiceManagerScreen());
            boolean voiceChatMuted = VoixVoiceChatPlugin.isClientMutedOrDisabled();
            if (voiceChatMuted != lastVoiceChatMuted) {
                lastVoiceChatMuted = voiceChatMuted;
                sendMicrophoneStatus();
            }
            if (++statusTicks >= 100) {
                statusTicks = 0;
                sendMicrophoneStatus();
            }
        });
    }

    /**
     * Unlike isRecognitionRunning, this also requires Simple Voice Chat to be neither muted nor
     * disabled; it is the value reported to the server.
     */
    public static boolean isVoiceRunning() { return voice != null && voice.isRunning() && !VoixVoiceChatPlugin.isClientMutedOrDisabled(); }
    public static boolean isRecognitionRunning() { return voice != null && voice.isRunning(); }
    public static boolean hasRecentMicrophoneAudio() { return voice != null && voice.hasRecentAudio(); }
    public static String captureDescription() { return voice == null ? "En attente de connexion" : voice.captureDescription(); }
    public static float inputLevel() { return voice == null ? 0.0F : voice.inputLevel(); }
    /**
     * With no service, 64 zero levels are returned so callers get a flat history of the usual
     * length.
     */
    public static float[] levelHistory() { return voice == null ? new float[64] : voice.levelHistory(); }
    public static String lastTranscript() { return voice == null ? "Aucune phrase reconnue" : voice.lastTranscript(); }
    public static String audioTestStatus() { return voice == null ? "Microphone indisponible" : voice.audioTestStatus(); }
    public static boolean hasNoMicrophoneExemption() { return MicrophonePreferences.noMicrophone(); }
    public static float inputGain() { return MicrophonePreferences.inputGain(); }
    /**
     * The difference is added to the stored gain; any bound on the result is left to
     * MicrophonePreferences.
     */
    public static void adjustInputGain(float difference) { MicrophonePreferences.setInputGain(MicrophonePreferences.inputGain() + difference); }
    public static List<String> inputDevices() { return AudioDeviceManager.inputDevices(); }
    public static List<String> outputDevices() { return AudioDeviceManager.outputDevices(); }
    public static String inputDevice() { return MicrophonePreferences.inputDevice(); }
    public static String outputDevice() { return MicrophonePreferences.outputDevice(); }
    public static String cycleInputDevice(int direction) {
        String selected = cycle(AudioDeviceManager.inputDevices(), MicrophonePreferences.inputDevice(), direction);
        MicrophonePreferences.setInputDevice(selected);
        return selected;
    }
    public static String cycleOutputDevice(int direction) {
        String selected = cycle(AudioDeviceManager.outputDevices(), MicrophonePreferences.outputDevice(), direction);
        MicrophonePreferences.setOutputDevice(selected);
        return selected;
    }
    public static boolean usesSimpleVoiceChat() { return VoixVoiceChatPlugin.isClientAvailable(); }
    /**
     * Steps through the list with wraparound. For [A, B, C] with current B and direction -1: index
     * 1 gives floorMod(0, 3) = 0, so A. With current C and +1: floorMod(3, 3) = 0, so A. An
     * unknown current counts as index 0, so +1 gives B. An empty list gives DEFAULT_DEVICE.
     */
    private static String cycle(List<String> devices, String current, int direction) {
        if (devices.isEmpty()) return AudioDeviceManager.DEFAULT_DEVICE;
        int index = devices.indexOf(current);
        if (index < 0) index = 0;
        return devices.get(Math.floorMod(index + direction, devices.size()));
    }
    public static void setNoMicrophoneExemption(boolean value) {
        MicrophonePreferences.setNoMicrophone(value);
        // Turning the exemption on stops capture and turning it off starts it again, so the
        // running state follows the preference before the status is sent.
        if (voice != null) { if (value) voice.stop(); else voice.start(); }
        sendMicrophoneStatus();
    }
    public static void playRecentAudio() {
        if (voice != null) voice.playRecentAudio();
    }
    public static void playTestTone() {
        if (voice != null) voice.playTestTone();
    }

    /**
     * Called from the manager screen, so no chat message is shown.
     */
    public static void toggleVoiceFromManager() { toggleVoice(class_310.method_1551(), false); }


    public static void openLanguageSetup(class_437 parent) {
        class_310.method_1551().method_1507(new LanguageSetupScreen(parent, false));
    }
    public static void reloadLanguageConfiguration() {
        class_310 client = class_310.method_1551();
        // Capture restarts only when field_1687 is non-null and no-microphone mode is off;
        // otherwise the service is rebuilt but left stopped.
        reloadVoice(client, client.field_1687 != null && !MicrophonePreferences.noMicrophone());
    }
    public static String primaryLanguage() { return MicrophonePreferences.primaryLanguage(); }
    public static String secondaryLanguage() { return MicrophonePreferences.secondaryLanguage(); }
    /**
     * Uninstalled ids are ignored. When the new primary was the secondary, the old primary moves
     * to secondary if still installed: primary fr with secondary en, then setPrimaryLanguage(en),
     * gives primary en and secondary fr.
     */
    public static void setPrimaryLanguage(String id) {
        if (!LanguagePackManager.isInstalled(id)) return;
        String previousPrimary = MicrophonePreferences.primaryLanguage();
        boolean promotedSecondary = id.equals(MicrophonePreferences.secondaryLanguage());
        MicrophonePreferences.setPrimaryLanguage(id);
        if (promotedSecondary && LanguagePackManager.isInstalled(previousPrimary)) {
            MicrophonePreferences.setSecondaryLanguage(previousPrimary);
        }
        reloadLanguageConfiguration();
    }
    public static void setSecondaryLanguage(String id) {
        // A null or blank id clears the secondary, stored as an empty string; any other id must be
        // an installed pack.
        if (id != null && !id.isBlank() && !LanguagePackManager.isInstalled(id)) return;
        MicrophonePreferences.setSecondaryLanguage(id == null ? "" : id);
        reloadLanguageConfiguration();
    }

    private static void reloadVoice(class_310 client, boolean start) {
        // The old service is stopped before it is replaced, so two services never capture at the
        // same time.
        if (voice != null) voice.stop();
        // The matcher is rebuilt before the new service receives it; the active packs are read
        // once, when the service is created.
        MATCHER.rebuild(client);
        voice = new VoiceRecognitionService(client, MATCHER, LanguagePackManager.activePacks());
        if (start && !MicrophonePreferences.noMicrophone()) voice.start();
    }
    private static void toggleVoice(class_310 client, boolean showChatMessage) {
        if (voice == null) return;
        if (voice.isRunning()) {
            voice.stop();
            if (showChatMessage && client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§7[Voix] Analyse des mots coupée."), false);
            }
        } else {
            // Starting from the key also leaves no-microphone mode, so the preference and the
            // running state agree in the status sent below.
            MicrophonePreferences.setNoMicrophone(false);
            voice.start();
            if (showChatMessage && client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§d[Voix] Analyse des mots activée."), false);
            }
        }
        sendMicrophoneStatus();
    }
    private static void sendMicrophoneStatus() {
        // Nothing is sent unless the server accepts this payload type; the status is then dropped,
        // not queued.
        if (ClientPlayNetworking.canSend(MicrophoneStatusPayload.ID)) {
            ClientPlayNetworking.send(new MicrophoneStatusPayload(isVoiceRunning(), MicrophonePreferences.noMicrophone()));
        }
    }
}
