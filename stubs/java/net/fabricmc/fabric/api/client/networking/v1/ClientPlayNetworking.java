// Stand-in for Fabric API: ClientPlayNetworking, the local client's side of the payload connection. See README "Stand-ins".
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Queue<Map.Entry<class_2960, byte[]>> INBOUND = new ConcurrentLinkedQueue<>();
    private static volatile class_3222 connected;

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        return connected != null && PayloadTypeRegistry.playC2S().has(id.id()) && ServerPlayNetworking.hasReceiver(id.id());
    }

    public static void send(class_8710 payload) {
        class_3222 player = connected;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(player, payload.method_56479().id(), PayloadTypeRegistry.playC2S().encode(payload, new class_9129(), class_9129::bytes));
    }

    /** The server-side player of the local client while it is connected, else null. */
    public static class_3222 connectedPlayer() { return connected; }
    /**
     * Connecting or disconnecting drops any server payloads still queued and not yet delivered.
     */
    public static void connect(class_3222 player) { connected = player; INBOUND.clear(); }
    public static void disconnect() { connected = null; INBOUND.clear(); }
    public static boolean hasReceiver(class_2960 id) { return RECEIVERS.containsKey(id); }
    public static void receive(class_2960 id, byte[] bytes) { INBOUND.add(Map.entry(id, bytes)); }

    @SuppressWarnings("unchecked")
    public static void deliver(class_310 client) {
        Map.Entry<class_2960, byte[]> inbound;
        while ((inbound = INBOUND.poll()) != null) {
            PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(inbound.getKey());
            if (handler == null) continue;
            handler.receive(PayloadTypeRegistry.playS2C().decode(inbound.getKey(), new class_9129(inbound.getValue())), () -> client);
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    /**
     * Only client() is offered; Fabric API's Context also has player() and responseSender().
     */
    public interface Context {
        class_310 client();
    }
}
