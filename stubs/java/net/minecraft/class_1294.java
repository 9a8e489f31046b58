// Stand-in for Minecraft 1.21.1 (intermediary names): StatusEffects the mod applies. See README "Stand-ins".
package net.minecraft;

import java.util.Optional;

public final class class_1294 {
    public static final class_6880<class_1291> field_5909 = effect("slowness");
    public static final class_6880<class_1291> field_38092 = effect("darkness");
    public static final class_6880<class_1291> field_5901 = effect("mining_fatigue");
    public static final class_6880<class_1291> field_5911 = effect("weakness");

    private class_1294() {}

    private static class_6880<class_1291> effect(String name) {
        class_1291 effect = new class_1291(name);
        return new class_6880<>() {
            // Unlike Minecraft, where these registered effects report their registry key, this
            // stub always returns an empty key.
            @Override public Optional<class_5321<class_1291>> method_40230() { return Optional.empty(); }
            @Override public class_1291 value() { return effect; }
            @Override public String toString() { return name; }
        };
    }
}
