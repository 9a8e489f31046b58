// Stand-in for Fabric API: PayloadTypeRegistry, the codec of each payload id in each direction. See README "Stand-ins".
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    /**
     * Only the play registries are offered; Fabric API also has configurationC2S and
     * configurationS2C.
     */
    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }
    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    /**
     * Returns nothing here, while Fabric API's register returns the registered payload type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Payload " + id.id() + " registered twice");
    }

    public boolean has(class_2960 id) { return codecs.containsKey(id); }

    /** Writes the payload with its codec into bytes, as a connection would send it. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload, B buffer, java.util.function.Function<B, byte[]> bytes) {
        class_9139<? super B, class_8710> codec = (class_9139<? super B, class_8710>) codecs.get(payload.method_56479().id());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " is not registered");
        codec.encode(buffer, payload);
        return bytes.apply(buffer);
    }

    public class_8710 decode(class_2960 id, B buffer) { return codecs.get(id).decode(buffer); }
}
