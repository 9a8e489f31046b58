// Stand-in for Minecraft 1.21.1 (intermediary names): Window, its scaled (GUI) size. See README "Stand-ins".
package net.minecraft;

public final class class_1041 {
    private final int width;
    private final int height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4486() { return width; }
    public int method_4502() { return height; }
}
