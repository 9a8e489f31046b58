// Stand-in for Minecraft 1.21.1 (intermediary names): RegistryKeys, the keys of the registries the mod looks up. See README "Stand-ins".
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1842>> field_41215 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "potion"));
    public static final class_5321<class_2378<class_2582>> field_41252 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "banner_pattern"));

    private class_7924() {}
}
