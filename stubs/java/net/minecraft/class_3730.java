// Stand-in for Minecraft 1.21.1 (intermediary names): SpawnReason. See README "Stand-ins".
package net.minecraft;

public enum class_3730 { field_16461, field_16462 }
