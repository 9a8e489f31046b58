// Stand-in for Minecraft 1.21.1 (intermediary names): Blocks the mod names, looked up in the block registry. See README "Stand-ins".
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = get("air");
    public static final class_2248 field_10343 = get("cobweb");
    public static final class_2248 field_10443 = get("ender_chest");
    public static final class_2248 field_10327 = get("beacon");
    public static final class_2248 field_10485 = get("enchanting_table");
    public static final class_2248 field_23152 = get("respawn_anchor");

    private class_2246() {}

    private static class_2248 get(String path) {
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", path));
        if (block == null) throw new IllegalStateException("Missing block " + path);
        return block;
    }
}
