// Stand-in for Minecraft 1.21.1 (intermediary names): InputUtil: keys and key types. See README "Stand-ins".
package net.minecraft;

public final class class_3675 {
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {}

    public record class_306(int code) {
    }

    public enum class_307 { field_1668, field_1671, field_1672 }
}
