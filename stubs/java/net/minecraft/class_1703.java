// Stand-in for Minecraft 1.21.1 (intermediary names): ScreenHandler, the player's open container; content updates are immediate here. See README "Stand-ins".
package net.minecraft;

public class class_1703 {
    public void method_7623() {}
}
