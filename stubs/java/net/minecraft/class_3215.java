// Stand-in for Minecraft 1.21.1 (intermediary names): ServerChunkManager: a chunk is loaded while a player of its world is within 4 chunks. See README "Stand-ins".
package net.minecraft;

public final class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    public class_2791 method_12121(int x, int z, class_2806 status, boolean create) {
        return create || method_12123(x, z) ? world.chunk(x, z) : null;
    }

    public class_2818 method_21730(int x, int z) {
        return method_12123(x, z) ? world.chunk(x, z) : null;
    }

    public boolean method_12123(int x, int z) { return world.isLoaded(x, z); }
}
