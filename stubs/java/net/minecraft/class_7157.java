// Stand-in for Minecraft 1.21.1 (intermediary names): CommandRegistryAccess handed to command registration. See README "Stand-ins".
package net.minecraft;

public interface class_7157 {
}
