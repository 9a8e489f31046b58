// Stand-in for Minecraft 1.21.1 (intermediary names): MathHelper. See README "Stand-ins".
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int value, int min, int max) { return value < min ? min : Math.min(value, max); }

    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
