// Stand-in for Minecraft 1.21.1 (intermediary names): ClientWorld: the client's view of the world the local player stands in. See README "Stand-ins".
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public final class class_638 extends class_1937 {
    private final class_3218 server;

    public class_638(class_3218 server) {
        super(true);
        this.server = server;
    }

    public class_3218 server() { return server; }
    @Override public class_2680 method_8320(class_2338 pos) { return server.method_8320(pos); }
    @Override public class_2586 method_8321(class_2338 pos) { return server.method_8321(pos); }
    /**
     * This changes nothing and returns false, unlike Minecraft, where the client world sets the
     * state in its chunk.
     */
    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return false; }
    @Override public MinecraftServer method_8503() { return null; }
    @Override public class_5321<class_1937> method_27983() { return server.method_27983(); }
    @Override public class_269 method_8428() { return server.method_8428(); }
    @Override public boolean method_22340(class_2338 pos) { return server.method_22340(pos); }
    @Override public boolean method_8649(class_1297 entity) { return false; }
    @Override public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return server.method_8333(except, box, predicate);
    }
    @Override void removeEntity(class_1297 entity) {}
}
