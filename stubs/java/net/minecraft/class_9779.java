// Stand-in for Minecraft 1.21.1 (intermediary names): RenderTickCounter handed to the HUD callback. See README "Stand-ins".
package net.minecraft;

public interface class_9779 {
}
