// Stand-in for Minecraft 1.21.1 (intermediary names): EntityType, with its spawn group; spawns a plain living mob. See README "Stand-ins".
package net.minecraft;

public final class class_1299<T extends class_1297> {
    private final class_1311 spawnGroup;

    class_1299(class_1311 spawnGroup) {
        this.spawnGroup = spawnGroup;
    }

    public class_1311 method_5891() { return spawnGroup; }

    public String method_5882() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "entity." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_5897() { return class_2561.method_43471(method_5882()); }

    public T method_47821(class_3218 world, class_2338 pos, class_3730 reason) {
        // Always spawns a plain living mob, whatever the type; Minecraft builds the type's own
        // entity class.
        class_1309 mob = new class_1309(this, world);
        mob.setPosition(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_8649(mob);
        @SuppressWarnings("unchecked") T spawned = (T) mob;
        return spawned;
    }

    static class_1299<?> byPath(String path) {
        return class_7923.field_41177.method_10223(class_2960.method_60655("minecraft", path));
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }
}
