// Stand-in for Minecraft 1.21.1 (intermediary names): Items the mod names, looked up in the item registry. See README "Stand-ins".
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8477 = get("diamond");
    public static final class_1792 field_22020 = get("netherite_ingot");
    public static final class_1792 field_8466 = get("ender_chest");
    public static final class_1792 field_38747 = get("recovery_compass");
    public static final class_1792 field_8572 = get("black_banner");
    public static final class_1792 field_8639 = get("firework_rocket");
    public static final class_1792 field_8574 = get("potion");
    public static final class_1792 field_8436 = get("splash_potion");
    public static final class_1792 field_8150 = get("lingering_potion");
    public static final class_1792 field_8087 = get("tipped_arrow");

    private class_1802() {}

    private static class_1792 get(String path) {
        // Looks the items up in the registry instead of registering them, as Minecraft's Items
        // class does.
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", path));
        if (item == null) throw new IllegalStateException("Missing item " + path);
        return item;
    }
}
