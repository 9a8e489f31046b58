// Stand-in for Simple Voice Chat (host side): loads plugins, runs the voice server and client, fires events. See README "Stand-ins".
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.ConfigAccessor;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.config.ClientConfig;
import de.maxhenkel.voicechat.voice.client.ClientManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * What the launcher calls to play the voice chat host. Event handlers run on the caller's thread
 * (ClientSoundEvent on the capture thread), highest priority first, equal priorities in
 * registration order; a handler that throws is reported and the others still run.
 */
public final class VoicechatHost {
    private record Handler(Consumer<Object> consumer, int priority) {}

    private static final List<VoicechatPlugin> PLUGINS = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, List<Handler>> HANDLERS = new ConcurrentHashMap<>();
    private static volatile Server server;
    private static volatile boolean clientRunning;
    private static volatile boolean muted;
    private static volatile boolean disabled;

    private VoicechatHost() {}

    public static void loadPlugins(List<? extends VoicechatPlugin> plugins) {
        EventRegistration registration = new EventRegistration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void registerEvent(Class<T> type, Consumer<T> handler, int priority) {
                List<Handler> list = HANDLERS.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>());
                synchronized (list) {
                    int index = 0;
                    while (index < list.size() && list.get(index).priority() >= priority) {
                        index++;
                    }
                    list.add(index, new Handler((Consumer<Object>) handler, priority));
                }
            }
        };
        for (VoicechatPlugin plugin : plugins) {
            PLUGINS.add(plugin);
            plugin.registerEvents(registration);
        }
    }

    /** Reads the client config under configDir/voicechat, hands the client API to every plugin, starts capture. */
    public static void initializeClient(Path configDir) {
        VoicechatClient.CLIENT_CONFIG = new ClientConfig(configDir.resolve("voicechat").resolve("voicechat-client.properties"));
        clientRunning = true;
        VoicechatClientApi api = new ClientApi();
        for (VoicechatPlugin plugin : PLUGINS) {
            plugin.initialize(api);
        }
        ClientManager.startClient();
    }

    public static void stopClient() {
        clientRunning = false;
        ClientManager.stopClient();
    }

    public static void startServer() {
        Server started = new Server();
        server = started;
        fire(VoicechatServerStartedEvent.class, new VoicechatServerStartedEvent(started));
    }

    public static void stopServer() {
        Server stopped = server;
        if (stopped == null) {
            return;
        }
        fire(VoicechatServerStoppedEvent.class, new VoicechatServerStoppedEvent());
        server = null;
        synchronized (stopped) {
            stopped.groups.clear();
            stopped.connections.clear();
        }
    }

    /** Every connected player has the voice chat installed. */
    public static void playerConnected(UUID playerId, Object player) {
        Server current = server;
        if (current == null) {
            return;
        }
        Connection connection = new Connection(current, player);
        synchronized (current) {
            current.connections.put(playerId, connection);
        }
        fire(PlayerConnectedEvent.class, new PlayerConnectedEvent(connection));
    }

    /**
     * Only drops the connection; a non-persistent group left empty stays registered, unlike Simple
     * Voice Chat, which deletes such a group once its last member leaves.
     */
    public static void playerDisconnected(UUID playerId) {
        Server current = server;
        if (current != null) {
            synchronized (current) {
                current.connections.remove(playerId);
            }
        }
    }

    public static void setMuted(boolean value) {
        muted = value;
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

    public static boolean isMuted() {
        return muted;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    /** One line for the voice server, then one per group: name, type, flags and members by name. */
    public static String describe(Function<UUID, String> names) {
        Server current = server;
        if (current == null) {
            return "Voice server: stopped";
        }
        StringBuilder text = new StringBuilder();
        synchronized (current) {
            text.append("Voice server: ").append(current.groups.size()).append(" group(s)");
            for (GroupImpl group : current.groups.values()) {
                List<String> members = new ArrayList<>();
                current.connections.forEach((id, connection) -> {
                    if (connection.group == group) {
                        members.add(names.apply(id));
                    }
                });
                text.append("\n  ").append(group.name).append(" · ").append(group.type)
                        .append(group.hidden ? " · hidden" : "").append(group.persistent ? " · persistent" : "")
                        .append(" · members: ").append(members.isEmpty() ? "-" : String.join(", ", members));
            }
        }
        return text.toString();
    }

    public static <T> void fire(Class<T> type, T event) {
        for (Handler handler : HANDLERS.getOrDefault(type, List.of())) {
            try {
                handler.consumer().accept(event);
            } catch (RuntimeException exception) {
                System.out.println("[voicechat] " + type.getSimpleName() + " handler failed: " + exception);
            }
        }
    }

    private static final class ClientApi implements VoicechatClientApi {
        @Override
        public boolean isDisabled() {
            return disabled;
        }

        @Override
        public boolean isDisconnected() {
            return !clientRunning || server == null;
        }

        @Override
        public boolean isMuted() {
            return muted;
        }

        @Override
        public ConfigAccessor getClientConfig() {
            return VoicechatClient.CLIENT_CONFIG;
        }
    }

    /** Groups and connections; every access is synchronized on the server. */
    private static final class Server implements VoicechatServerApi {
        private final Map<UUID, GroupImpl> groups = new LinkedHashMap<>();
        private final Map<UUID, Connection> connections = new LinkedHashMap<>();

        @Override
        public synchronized Group getGroup(UUID groupId) {
            return groups.get(groupId);
        }

        @Override
        public synchronized void removeGroup(UUID groupId) {
            GroupImpl removed = groups.remove(groupId);
            for (Connection connection : connections.values()) {
                if (removed != null && connection.group == removed) {
                    connection.group = null;
                }
            }
        }

        @Override
        public synchronized VoicechatConnection getConnectionOf(UUID playerId) {
            return connections.get(playerId);
        }

        @Override
        public Group.Builder groupBuilder() {
            return new Builder(this);
        }
    }

    private record GroupImpl(UUID id, String name, Group.Type type, boolean hidden, boolean persistent) implements Group {
        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Group.Type getType() {
            return type;
        }
    }

    private static final class Builder implements Group.Builder {
        private final Server server;
        private UUID id = UUID.randomUUID();
        private String name = "";
        private Group.Type type = Group.Type.NORMAL;
        private boolean persistent;
        private boolean hidden;

        private Builder(Server server) {
            this.server = server;
        }

        @Override
        public Builder setId(UUID value) {
            id = value;
            return this;
        }

        @Override
        public Builder setName(String value) {
            name = value;
            return this;
        }

        @Override
        public Builder setPersistent(boolean value) {
            persistent = value;
            return this;
        }

        @Override
        public Builder setHidden(boolean value) {
            hidden = value;
            return this;
        }

        @Override
        public Builder setType(Group.Type value) {
            type = value;
            return this;
        }

        /** Registers the group on the server, replacing one with the same id (its members leave it). */
        @Override
        public Group build() {
            GroupImpl group = new GroupImpl(id, name, type, hidden, persistent);
            synchronized (server) {
                server.removeGroup(id);
                server.groups.put(id, group);
            }
            return group;
        }
    }

    private static final class Connection implements VoicechatConnection {
        private final Server server;
        private final Object player;
        private GroupImpl group;

        private Connection(Server server, Object player) {
            this.server = server;
            this.player = player;
        }

        /**
         * Always true here, whereas Simple Voice Chat reports whether that player's client
         * actually has the mod installed.
         */
        @Override
        public boolean isInstalled() {
            return true;
        }

        @Override
        public Group getGroup() {
            synchronized (server) {
                return group;
            }
        }

        /** A group that is not registered on the server leaves the player where they are. */
        @Override
        public void setGroup(Group value) {
            synchronized (server) {
                if (value == null) {
                    group = null;
                } else if (server.groups.get(value.getId()) != null) {
                    group = server.groups.get(value.getId());
                }
            }
        }

        @Override
        public ServerPlayer getPlayer() {
            return () -> player;
        }
    }
}
