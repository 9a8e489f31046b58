// Stand-in for Minecraft 1.21.1 (intermediary names): ActionResult of an interaction. See README "Stand-ins".
package net.minecraft;

public enum class_1269 { field_5812, field_5811, field_5814 }
