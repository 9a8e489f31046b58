// Stand-in for Minecraft 1.21.1 (intermediary names): World: blocks, block entities, entities, scoreboard and server of one dimension. See README "Stand-ins".
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> OVERWORLD = key("overworld");
    public static final class_5321<class_1937> NETHER = key("the_nether");
    public final boolean field_9236;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60655("minecraft", "dimension")), class_2960.method_60655("minecraft", path));
    }

    public abstract boolean method_8652(class_2338 pos, class_2680 state, int flags);
    public abstract MinecraftServer method_8503();
    public abstract class_5321<class_1937> method_27983();
    public abstract class_269 method_8428();
    public abstract boolean method_22340(class_2338 pos);
    public abstract boolean method_8649(class_1297 entity);
    public abstract List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate);
    abstract void removeEntity(class_1297 entity);

    /**
     * Fixed overworld bounds for every dimension; Minecraft reads them from the dimension type, so
     * the nether differs.
     */
    public int method_31607() { return -64; }
    public int method_31600() { return 320; }
    public class_5455 method_30349() { return class_5455.INSTANCE; }
    /**
     * Plays no sound here.
     */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {}
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}
}
