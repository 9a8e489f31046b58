// Stand-in for Minecraft 1.21.1 (intermediary names): ChunkStatus. See README "Stand-ins".
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_12803 = new class_2806();

    private class_2806() {}
}
