// Stand-in for Fabric API: ServerPlayNetworking; payloads travel as bytes to the one modded client and back. See README "Stand-ins".
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Queue<Inbound> INBOUND = new ConcurrentLinkedQueue<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player == ClientPlayNetworking.connectedPlayer() && PayloadTypeRegistry.playS2C().has(id.id())
                && ClientPlayNetworking.hasReceiver(id.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        // A payload for any player other than the one connected client is dropped without an
        // error, while Fabric API sends it over that player's connection.
        if (player != ClientPlayNetworking.connectedPlayer()) return;
        ClientPlayNetworking.receive(payload.method_56479().id(), PayloadTypeRegistry.playS2C().encode(payload, new class_9129(), class_9129::bytes));
    }

    public static boolean hasReceiver(class_2960 id) { return RECEIVERS.containsKey(id); }

    /** Called for bytes the client sent; they are handled on the next server tick. */
    public static void receive(class_3222 player, class_2960 id, byte[] bytes) { INBOUND.add(new Inbound(player, id, bytes)); }

    @SuppressWarnings("unchecked")
    public static void deliver(MinecraftServer server) {
        Inbound inbound;
        while ((inbound = INBOUND.poll()) != null) {
            PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(inbound.id);
            if (handler == null || !server.method_3760().method_14571().contains(inbound.player)) continue;
            class_8710 payload = PayloadTypeRegistry.playC2S().decode(inbound.id, new class_9129(inbound.bytes));
            class_3222 player = inbound.player;
            handler.receive(payload, new Context() {
                @Override public MinecraftServer server() { return server; }
                @Override public class_3222 player() { return player; }
            });
        }
    }

    private record Inbound(class_3222 player, class_2960 id, byte[] bytes) {}

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    /**
     * Only server() and player() are offered; Fabric API's Context also has responseSender().
     */
    public interface Context {
        MinecraftServer server();
        class_3222 player();
    }
}
