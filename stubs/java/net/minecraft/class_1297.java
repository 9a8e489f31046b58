// Stand-in for Minecraft 1.21.1 (intermediary names): Entity: type, world, position, id and removal. See README "Stand-ins".
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected UUID uuid = UUID.randomUUID();
    private boolean removed;
    private final class_5819 random = new class_5819();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() { return type; }
    public boolean method_5805() { return !removed; }
    public UUID method_5667() { return uuid; }
    public class_1937 world() { return world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /**
     * Uses a fixed height of 1.8 for every entity, where Minecraft scales the entity type's own
     * height.
     */
    public double method_23323(double heightScale) { return y + 1.8 * heightScale; }
    public float method_36454() { return yaw; }
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public class_1923 method_31476() { return new class_1923(method_24515()); }
    public int method_31478() { return method_24515().method_10264(); }
    public class_5819 method_59922() { return random; }
    /**
     * Always null here; Minecraft returns the scoreboard team this entity belongs to.
     */
    public class_268 method_5781() { return null; }
    public void method_5783(class_3414 sound, float volume, float pitch) {}

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_31472() {
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYaw(float yaw) { this.yaw = yaw; }

    /** One server tick of this entity. */
    public void tick() {}

    @Override public String toString() {
        return type + " " + String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }
}
