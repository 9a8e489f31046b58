/*
 * Bridges the mod to the Simple Voice Chat API on both the client and the server. On the client,
 * initialize stores the client API, onClientSound copies each non-empty raw audio frame to
 * whichever sink was last registered, and static helpers read voice chat state or change audio
 * devices through reflection. On the server, the API captured at server start drives syncTeams and
 * syncPlayer. These create or remove one hidden, persistent group per team according to
 * TeamClaimManager's voice mode, and move connected players into their team's group. The team sync
 * methods return early while no server API is held.
 */
package fr.lorredor.voice;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import fr.lorredor.team.TeamClaimManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Simple Voice Chat plugin: forwards client microphone audio to a local sink,
 * exposes client audio settings and keeps team voice groups in sync.
 */
public final class VoixVoiceChatPlugin implements VoicechatPlugin {
    /**
     * Set when the voice chat server starts and cleared when it stops. Each server method reads it
     * once into a local, so a stop that happens during the method cannot null it halfway through.
     */
    private static volatile VoicechatServerApi serverApi;
    private static volatile VoicechatClientApi clientApi;
    /**
     * Becomes true once initialize receives a client API or any client sound event arrives;
     * nothing in this class sets it back to false.
     */
    private static volatile boolean clientAvailable;
    /**
     * Holds at most one sink at a time. setClientAudioSink replaces the previous sink, and
     * clearClientAudioSink removes it only when given the same instance.
     */
    private static volatile Consumer<short[]> clientAudioSink;
    /**
     * Ids of every team group this class has built or synced. clearManagedGroup uses it so that
     * only these groups are left when a player loses a team; any other group stays. Ids are added
     * and never removed.
     */
    private static final Set<UUID> MANAGED_GROUPS = new HashSet<>();

    @Override
    public String getPluginId() {
        return "lorredor";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Only a client-side API is kept here; the server API arrives later through
        // VoicechatServerStartedEvent.
        if (api instanceof VoicechatClientApi voice) {
            clientApi = voice;
            clientAvailable = true;
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientSoundEvent.class, this::onClientSound, -100);
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        // Clearing the API turns syncTeams, syncPlayer and removeTeamGroup into no-ops until the
        // next start.
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> serverApi = null);
        registration.registerEvent(PlayerConnectedEvent.class, this::onPlayerConnected);
    }

    private void onClientSound(ClientSoundEvent event) {
        clientAvailable = true;
        // The volatile field is read once, so the null check and the call below use the same sink.
        Consumer<short[]> sink = clientAudioSink;
        short[] audio = event.getRawAudio();
        if (sink != null && audio != null && audio.length > 0) {
            // The sink gets its own copy of the array, independent of the event's buffer.
            sink.accept(audio.clone());
        }
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        serverApi = event.getVoicechat();
    }

    private void onPlayerConnected(PlayerConnectedEvent event) {
        Object playerObject = event.getConnection().getPlayer().getPlayer();
        // Acts only when the connection's player is a class_3222 with a non-null method_5682
        // result. The sync is then queued through that object's execute instead of running inline
        // in the event handler.
        if (playerObject instanceof class_3222 player && player.method_5682() != null) {
            player.method_5682().execute(() -> syncPlayer(player));
        }
    }

    public static boolean isClientAvailable() {
        return clientAvailable;
    }

    /**
     * Polls the client API: the microphone counts as ready while voice chat is
     * neither disabled nor disconnected.
     */
    public static boolean isClientMicrophoneReady() {
        VoicechatClientApi api = clientApi;
        if (api == null) {
            return false;
        }
        try {
            return !api.isDisabled() && !api.isDisconnected();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns false when there is no client API or on any exception, so callers cannot tell an
     * unknown state from an unmuted one.
     */
    public static boolean isClientMutedOrDisabled() {
        VoicechatClientApi api = clientApi;
        if (api == null) {
            return false;
        }
        try {
            return api.isMuted() || api.isDisabled();
        } catch (Exception ignored) {
            return false;
        }
    }

    public static String clientAudioDevice(String key) {
        VoicechatClientApi api = clientApi;
        // Only the keys "microphone" and "speaker" are read. Any other key, a missing API or a
        // failure yields the empty string. key must not be null, because equals is called on it.
        if (api == null || !(key.equals("microphone") || key.equals("speaker"))) {
            return "";
        }
        try {
            return api.getClientConfig().getString(key, "");
        } catch (Exception ignored) {
            return "";
        }
    }

    public static List<String> clientMicrophoneDevices() {
        // Device names come from a static method found by reflection. The list is empty if that
        // class or method cannot be reached.
        return deviceList("de.maxhenkel.voicechat.voice.client.microphone.MicrophoneManager", "deviceNames");
    }

    public static List<String> clientSpeakerDevices() {
        return deviceList("de.maxhenkel.voicechat.voice.client.SoundManager", "getAllSpeakers");
    }

    /** Writes the device into Simple Voice Chat's client config via reflection and reloads audio. */
    public static boolean setClientAudioDevice(String key, String value) {
        // Uses the same two-key whitelist as clientAudioDevice. A null key throws here, before the
        // try block can catch it.
        if (!key.equals("microphone") && !key.equals("speaker")) {
            return false;
        }
        try {
            Class<?> clientClass = Class.forName("de.maxhenkel.voicechat.VoicechatClient");
            // The reflection chain reads the static CLIENT_CONFIG, then its public field named
            // after key, then calls ConfigEntry.set with the value, where null becomes the empty
            // string.
            Object clientConfig = clientClass.getField("CLIENT_CONFIG").get(null);
            Object configEntry = clientConfig.getClass().getField(key).get(clientConfig);
            Class<?> entryClass = Class.forName("de.maxhenkel.voicechat.configbuilder.entry.ConfigEntry");
            Object changed = entryClass.getMethod("set", Object.class).invoke(configEntry, value == null ? "" : value);
            // save is invoked on the object that set returned, not on the original entry.
            entryClass.getMethod("save").invoke(changed);
            Class<?> managerClass = Class.forName("de.maxhenkel.voicechat.voice.client.ClientManager");
            // Audio is reloaded only when getClient returns an instance. If it returns null, the
            // config is still saved and the method returns true.
            Object client = managerClass.getMethod("getClient").invoke(null);
            if (client != null) {
                client.getClass().getMethod("reloadAudio").invoke(client);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Keeps non-blank String elements in first-seen order and drops duplicates; for example, ["A",
     * "", "A", "B"] gives ["A", "B"]. A result that is not Iterable gives an empty list, and the
     * returned list is unmodifiable.
     */
    private static List<String> deviceList(String managerClass, String method) {
        try {
            Object result = Class.forName(managerClass).getMethod(method).invoke(null);
            if (!(result instanceof Iterable<?> values)) {
                return List.of();
            }
            List<String> devices = new ArrayList<>();
            for (Object value : values) {
                if (value instanceof String device && !device.isBlank() && !devices.contains(device)) {
                    devices.add(device);
                }
            }
            return List.copyOf(devices);
        } catch (Exception ignored) {
            return List.of();
        }
    }

    public static void setClientAudioSink(Consumer<short[]> sink) {
        clientAudioSink = sink;
    }

    public static void clearClientAudioSink(Consumer<short[]> sink) {
        // The comparison is by identity, so a caller clearing a sink that has since been replaced
        // leaves the newer sink in place.
        if (clientAudioSink == sink) {
            clientAudioSink = null;
        }
    }

    /**
     * Works in two passes. First, each team's group is created, rebuilt or removed to match its
     * voice mode. Then each listed player is placed by syncPlayer.
     */
    public static void syncTeams(MinecraftServer server) {
        VoicechatServerApi api = serverApi;
        if (api == null) {
            return;
        }
        for (class_268 team : server.method_3845().method_1159()) {
            UUID id = groupId(team.method_1197());
            // The id is recorded even for PROXIMITY teams, so members still sitting in a removed
            // group are recognised as being in a managed group.
            MANAGED_GROUPS.add(id);
            String mode = TeamClaimManager.voiceMode(team.method_1197());
            Group existing = api.getGroup(id);
            if (mode.equals("PROXIMITY")) {
                // Proximity mode uses no team group.
                if (existing != null) {
                    api.removeGroup(id);
                }
                continue;
            }
            // Any mode other than PROXIMITY or ISOLATED maps to an OPEN group.
            Group.Type desired = mode.equals("ISOLATED") ? Group.Type.ISOLATED : Group.Type.OPEN;
            // When the type differs, the group is removed, so the null check below rebuilds it
            // with the same id and the new type.
            if (existing != null && existing.getType() != desired) {
                api.removeGroup(id);
            }
            if (api.getGroup(id) == null) {
                buildGroup(api, team.method_1197(), id, desired);
            }
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            syncPlayer(player);
        }
    }

    /**
     * Does nothing without a server API or when the player's connection lacks voice chat. With no
     * team, or in PROXIMITY mode, the player only leaves a managed group. Otherwise the team group
     * is created on demand and assigned if needed.
     */
    private static void syncPlayer(class_3222 player) {
        VoicechatServerApi api = serverApi;
        if (api == null) {
            return;
        }
        VoicechatConnection connection = api.getConnectionOf(player.method_5667());
        if (connection == null || !connection.isInstalled()) {
            return;
        }
        class_268 team = player.method_5781();
        if (team == null) {
            clearManagedGroup(connection);
            return;
        }
        String mode = TeamClaimManager.voiceMode(team.method_1197());
        if (mode.equals("PROXIMITY")) {
            clearManagedGroup(connection);
            return;
        }
        UUID id = groupId(team.method_1197());
        MANAGED_GROUPS.add(id);
        Group group = api.getGroup(id);
        if (group == null) {
            // The group is built here too, so a player can be synced before syncTeams has ever run
            // for the team.
            Group.Type type = mode.equals("ISOLATED") ? Group.Type.ISOLATED : Group.Type.OPEN;
            group = buildGroup(api, team.method_1197(), id, type);
        }
        Group current = connection.getGroup();
        // Compared by id, so a player already in the group is not set again.
        if (current == null || !current.getId().equals(group.getId())) {
            connection.setGroup(group);
        }
    }

    private static void clearManagedGroup(VoicechatConnection connection) {
        Group current = connection.getGroup();
        if (current != null && MANAGED_GROUPS.contains(current.getId())) {
            connection.setGroup(null);
        }
    }

    /**
     * Builds a hidden, persistent group named "Equipe " plus the team name, with the fixed id from
     * groupId so later lookups find it.
     */
    private static Group buildGroup(VoicechatServerApi api, String teamName, UUID id, Group.Type type) {
        return api.groupBuilder()
                .setId(id)
                .setName("Equipe " + teamName)
                .setPersistent(true)
                .setHidden(true)
                .setType(type)
                .build();
    }

    /**
     * Removes the group by the same derived id. A null or blank name and a missing server API are
     * ignored. MANAGED_GROUPS keeps the id afterwards.
     */
    public static void removeTeamGroup(String teamName) {
        VoicechatServerApi api = serverApi;
        if (api == null || teamName == null || teamName.isBlank()) {
            return;
        }
        UUID id = groupId(teamName);
        Group group = api.getGroup(id);
        if (group != null) {
            api.removeGroup(id);
        }
    }

    /**
     * This is a name-based UUID of "lorredor:team:" plus the name in UTF-8. The same team
     * name always yields the same id, also across restarts. Names that differ only in case give
     * different ids.
     */
    private static UUID groupId(String teamName) {
        return UUID.nameUUIDFromBytes(("lorredor:team:" + teamName).getBytes(StandardCharsets.UTF_8));
    }
}
