// Stand-in for Minecraft 1.21.1 (intermediary names): SpawnGroup of an entity type (monster, creature, ...). See README "Stand-ins".
package net.minecraft;

public enum class_1311 { field_6302, field_6294, field_6303, field_6300, field_17715 }
