// Stand-in for Minecraft 1.21.1 (intermediary names): ParticleTypes the mod spawns; they do nothing here. See README "Stand-ins".
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11214 = new class_2394() {};
    public static final class_2394 field_11207 = new class_2394() {};
    public static final class_2394 field_29644 = new class_2394() {};
    public static final class_2394 field_11215 = new class_2394() {};
    public static final class_2394 field_17909 = new class_2394() {};
    public static final class_2394 field_11220 = new class_2394() {};
    public static final class_2394 field_28479 = new class_2394() {};

    private class_2398() {}
}
