// Stand-in for Minecraft 1.21.1 (intermediary names): ParticleEffect; particles do nothing here. See README "Stand-ins".
package net.minecraft;

public interface class_2394 {
}
